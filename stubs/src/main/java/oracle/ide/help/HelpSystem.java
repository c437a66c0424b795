/* Stand-in for the IDE's help system: components carry a topic id; showing help names the topic (no help content ships). */
package oracle.ide.help;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import oracle.ide.Ide;

public class HelpSystem {
    private static final String TOPIC = "help.topic";
    private static final HelpSystem INSTANCE = new HelpSystem();

    public static HelpSystem getHelpSystem() {
        return INSTANCE;
    }

    public void registerTopic(JComponent component, String topic) {
        component.putClientProperty(TOPIC, topic);
    }

    public void showHelp(JComponent component) {
        showHelp(new HelpInfo((String) component.getClientProperty(TOPIC)));
    }

    public void showHelp(HelpInfo info) {
        JOptionPane.showMessageDialog(Ide.getMainWindow(), "Help topic: " + info.getTopic(), "Help",
                                      JOptionPane.INFORMATION_MESSAGE);
    }
}
