/* Stand-in for the IDE's preferences page: a panel that loads its values on entry and stores them on exit. */
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
    /** The page's help topic; the stand-in has no help. */
    public void setHelpID(String helpId) {
    }

    public void onEntry(TraversableContext context) {
    }

    public void onExit(TraversableContext context) throws TraversalException {
    }
}
