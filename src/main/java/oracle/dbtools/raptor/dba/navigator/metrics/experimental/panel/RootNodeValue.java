package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

/**
 * The root of the tree.
 */
class RootNodeValue extends NodeValue {

    /**
     * Marker values are null, so StringNode children directly under the root get null marker
     * values.
     */
    RootNodeValue(AbstractNode treeNode){
        super(treeNode, null, "<root>", null);
    }
}
