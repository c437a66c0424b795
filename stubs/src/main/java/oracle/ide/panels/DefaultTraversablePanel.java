/* Stand-in for the IDE's wizard page: a panel that the wizard tells when it is entered and left. */
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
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
