/* Stand-in for the host's extract summary: its tree renderer shows the labels (text and icon) that nodes hold. */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ExtractWizSummaryPanel extends JPanel {
    public static class NodeRenderer extends DefaultTreeCellRenderer {
        public NodeRenderer(ExtractWizSummaryPanel summary) {
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean focus) {
            Object user = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
            Component c = super.getTreeCellRendererComponent(tree, user instanceof JLabel ? ((JLabel) user).getText() : value,
                                                             selected, expanded, leaf, row, focus);
            if (user instanceof JLabel && ((JLabel) user).getIcon() != null) {
                setIcon(((JLabel) user).getIcon());
            }
            return c;
        }
    }
}
