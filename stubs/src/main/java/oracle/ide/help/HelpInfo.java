/* Stand-in for the IDE's help reference: a help topic id. */
package oracle.ide.help;

public class HelpInfo {
    private final String m_topic;

    public HelpInfo(String topic) {
        m_topic = topic;
    }

    public String getTopic() {
        return m_topic;
    }
}
