/*
 * Stand-in for the host's summary of an extract list model: tree nodes of its source connection, of the objects whose
 * rows it takes (each with its where clause) and of the objects whose DDL it takes.
 */
package oracle.dbtools.raptor.extract.models;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.utils.Connections;

public class ExtractListModelHelper {
    private final ExtractListModel m_model;

    public ExtractListModelHelper(ExtractListModel model) {
        m_model = model;
    }

    public DefaultMutableTreeNode getConnectionsNode() {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("Connections");
        node.add(new DefaultMutableTreeNode("Source: " + Connections.getDisplayName(m_model.getSourceConnName())));
        return node;
    }

    /** The objects whose rows are taken, "OWNER.NAME [WHERE ...]"; null when there are none. */
    public DefaultMutableTreeNode getDataNode() {
        return node("Data", m_model.getList(ExtractListModel.DATA), true);
    }

    /** The objects whose DDL is taken; null when there are none. */
    public DefaultMutableTreeNode getMetaNode() {
        return node("Objects", m_model.getList(0, ExtractListModel.META), false);
    }

    private static DefaultMutableTreeNode node(String label, List<ExtractObject> objects, boolean where) {
        if (objects.isEmpty()) {
            return null;
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
        for (ExtractObject o : objects) {
            String text = o.getSchema() + "." + o.getName();
            node.add(new DefaultMutableTreeNode(where && o.getWhere() != null ? text + " " + o.getWhere() : text));
        }
        return node;
    }
}
