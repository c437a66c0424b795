/*
 * Stand-in for the host's query files: <queries><query id="..."><sql><![CDATA[ ... ]]></sql></query></queries>,
 * read once per resource. Named binds are written :NAME.
 */
package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.MetaResource;

public class QueryXMLSupport {
    private static final Map<URL, QueryXMLSupport> s_files = new HashMap<>();
    private final Map<String, Query> m_queries = new HashMap<>();

    private QueryXMLSupport(URL url) {
        if (url == null) {
            return;
        }
        try (InputStream in = url.openStream()) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("query");
            for (int i = 0; i < list.getLength(); i++) {
                Element q = (Element) list.item(i);
                NodeList sql = q.getElementsByTagName("sql");
                m_queries.put(q.getAttribute("id"), new Query(q.getAttribute("id"), sql.item(0).getTextContent().trim()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read queries from " + url, e);
        }
    }

    public static synchronized QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        return getQueryXMLSupport(resource.toURL());
    }

    public static synchronized QueryXMLSupport getQueryXMLSupport(URL url) {
        return s_files.computeIfAbsent(url, QueryXMLSupport::new);
    }

    /** The query of the id for the named connection, or null when the file has none. */
    public Query getQuery(String id, String connectionName) {
        return m_queries.get(id);
    }

    /** The query of the id, or null when the file has none. */
    public Query getQuery(String id, Connection conn) {
        return m_queries.get(id);
    }
}
