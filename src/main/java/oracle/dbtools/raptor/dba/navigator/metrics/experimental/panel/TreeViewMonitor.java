/*
 * Puts a TreeView into a metrics panel and owns the tree's root. onInit gives one shared
 * environment to every declared type node and to the fabricated root, then attaches the root item
 * to the container's TreeView. The data objects this monitor reports are the root value's list,
 * and onStop recursively stops every item.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.panel.AbstractMonitorObject;
import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * A MetricsApplet Panel which embeds a javafx TreeView.
 *
 * The owning datamodel/context for all data is rooted in this object.
 */
@DefaultProperty("nodes")
public class TreeViewMonitor extends AbstractMonitorObject {
    private final RootNode rootNode = new RootNode();
    private final ObservableList<NodeType> types = FXCollections.observableArrayList();
    private TreeView<NodeValue> treeView;
    private List<DataObject> dataObjects;

    public ObservableList<AbstractNode> getNodes() {
        return rootNode.getChildren();
    }

    public ObservableList<NodeType> getTypes() {
        return types;
    }

    @Override
    protected Class<? extends Node> getBindToClass(){return TreeView.class;}

    @Override
    protected List<DataObject> getDataObjects(Context context) {
        return dataObjects;
    }


    @Override
    protected void onInit(Context context) {
        // The type nodes get their environment before the root does, so nodes that look up a type
        // by name can find it once the root's children are built.
        NodeEnviron environ = new NodeEnviron(context, types);
        for (NodeType nt:types){
            AbstractNode node = nt.getNode();
            node.setEnviron(environ);
        }
        rootNode.setEnviron(environ);
        // Expects the container to supply a TreeView, matching getBindToClass.
        treeView = (TreeView<NodeValue>)context.getContainer(TreeView.class);
        // The root is the fabricated "<root>" value, so only its children are visible.
        treeView.setShowRoot(false);
        TreeItem<NodeValue> root = rootNode.getRootItem();
        treeView.setRoot(root);
        // Stores a reference to the live list, so objects added to the root value later are
        // visible here. Before onInit runs this is null.
        dataObjects = root.getValue().getDataObjects();
    }


    /**
     * Stops all items in the tree.
     */
    @Override
    protected void onStop(Context context) {
        // Needs onInit to have set treeView, or this dereferences null.
        TreeItem<NodeValue> root = treeView.getRoot();
        root.getValue().stop(root.getChildren());
    }
}
