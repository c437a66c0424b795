/* Stand-in for the host's set of queries of an XML <queries> node: the first <query>'s <sql> serves every connection. */
package oracle.dbtools.raptor.query;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.xml.parser.v2.XMLNode;

public class ObjectQueries {
    private Query m_query;

    public ObjectQueries(XMLNode node) {
        NodeList list = ((Element) node).getElementsByTagName("sql");
        if (list.getLength() > 0) {
            m_query = new Query(null, list.item(0).getTextContent().trim());
        }
    }

    public Query getQuery(ConnectionIdentifier id) {
        return m_query;
    }
}
