/* Stand-in for the host's XML helper: finds a child element by a /-separated path of names. */
package oracle.dbtools.raptor.utils;

import org.w3c.dom.Node;

public final class XMLHelper {
    private XMLHelper() {
    }

    public static Node getChildNode(Node parent, String path) {
        Node current = parent;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            Node found = null;
            for (Node c = current.getFirstChild(); c != null && found == null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) {
                    found = c;
                }
            }
            if (found == null) {
                return null;
            }
            current = found;
        }
        return current;
    }
}
