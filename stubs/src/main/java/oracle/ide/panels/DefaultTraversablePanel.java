/* Stand-in for the IDE's preferences page: a panel that loads its values on entry and stores them on exit. */
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
    private String m_helpId;

    public void setHelpID(String helpId) {
        m_helpId = helpId;
    }

    public String getHelpID() {
        return m_helpId;
    }

    public void onEntry(TraversableContext context) {
    }

    public void onExit(TraversableContext context) throws TraversalException {
    }
}
