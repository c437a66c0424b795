/* Stand-in for the IDE's wizard or preferences page: a panel that the wizard or dialog tells when it is entered and left. */
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
    /** The page's help topic; the stand-in has no help. */
    public void setHelpID(String helpId) {
    }

    public void onEntry(TraversableContext context) {
    }

    /** Leaving the page; a TraversalException keeps the wizard on it. */
    public void onExit(TraversableContext context) throws TraversalException {
    }

    /** The name of the state that Next goes to from this page; null for the one the wizard's builder gave it. */
    public Object getExitTransition() {
        return null;
    }
}
