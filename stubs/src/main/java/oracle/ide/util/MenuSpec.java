/* Stand-in for the IDE's menu specification of an editor. */
package oracle.ide.util;

public class MenuSpec {
    private final String m_label;
    private final String m_mnemonic;

    public MenuSpec(String label, String mnemonic) {
        m_label = label;
        m_mnemonic = mnemonic;
    }

    public String getLabel() {
        return m_label;
    }

    public String getMnemonic() {
        return m_mnemonic;
    }
}
