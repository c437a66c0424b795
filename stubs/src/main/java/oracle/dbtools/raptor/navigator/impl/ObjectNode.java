/*
 * Stand-in for the host's node of a named database object: one row of its folder's query. Its properties are
 * the row's columns; the folders under it are those its type defines.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorDefinition;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Element;
import oracle.ide.net.URLFactory;

public class ObjectNode extends DatabaseNode {
    private ObjectFactory m_factory;
    private String m_type;
    private String m_folderType;
    private String m_name;
    private String m_label;
    private ObjectNode m_parent;
    private Map<String, Object> m_properties = new HashMap<>();

    /** A long display text for an object URL: its path without the protocol. */
    public static String getDefaultLongDisplay(URL url, String suffix) {
        String text = url.getFile();
        return suffix == null ? text : text + suffix;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The objects of the folder: the rows of its type's query, bound to the object the folder is under. */
    static List<Element> list(DatabaseNavigatorElementFactory.TypeFolder folder) {
        DBFolderInstance fi = folder.getFolderInstance();
        ObjectFactory factory = fi.getFactory();
        NavigatorDefinition.TypeDef type = factory.getDefinition().getType(fi.getType());
        ObjectNode parent = folder.getParentObject();
        Map<String, Object> binds = folder.getBinds();
        List<Element> nodes = new ArrayList<>();
        if (type.query == null) {
            return nodes;
        }
        Connection conn = factory.getConnection();
        Connections.getInstance().lock(conn);
        DBUtil util = DBUtil.getInstance(conn);
        ResultSet rs = null;
        try {
            rs = util.executeQuery(type.query, binds);
            if (rs == null) {
                throw new IllegalStateException(util.getLastException().getMessage());
            }
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                ObjectNode node = new ObjectNode();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    node.m_properties.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getString(i));
                }
                node.m_factory = factory;
                node.m_type = type.name;
                node.m_folderType = fi.getType();
                node.m_parent = parent;
                node.m_name = (String) node.m_properties.get("NAME");
                Object label = node.m_properties.get("LABEL");
                node.m_label = label != null ? label.toString() : node.m_name;
                node.setURL(parent == null
                    ? URLFactory.replacePathPart(folder.getURL(), folder.getURL().getPath() + "/" + encode(node.m_name))
                    : URLFactory.replaceRefPart(parent.getURL(), encode(type.name) + "/" + encode(node.m_name)));
                nodes.add(node);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
        }
        return nodes;
    }

    public String getType() {
        return m_type;
    }

    private NavigatorDefinition.TypeDef getTypeDef() {
        return m_factory.getDefinition().getType(m_type);
    }

    @Override
    public String getShortLabel() {
        return m_label;
    }

    @Override
    public boolean mayHaveChildren() {
        return m_factory != null && !getTypeDef().folders.isEmpty();
    }

    @Override
    public Iterator<Element> getChildren() {
        List<Element> folders = new ArrayList<>();
        for (NavigatorDefinition.FolderDef f : getTypeDef().folders) {
            DBFolderInstance fi = m_factory.createFolderInstance(f.type, new DatabaseFolder(f.label));
            folders.add(new DatabaseNavigatorElementFactory.TypeFolder(URLFactory.replaceRefPart(getURL(), encode(f.type)),
                                                                      fi, this));
        }
        return folders.iterator();
    }

    public ObjectFactory getFactory() {
        return m_factory;
    }

    /** What opening the node shows (its type's viewer), or null. */
    public NavigatorDefinition.ViewerDef getViewer() {
        return m_factory == null ? null : getTypeDef().viewer;
    }

    /** The binds of queries under this node (and of its viewer): its properties and its name as OBJECT_NAME. */
    public Map<String, Object> getBinds() {
        Map<String, Object> binds = new HashMap<>(m_properties);
        binds.put("OBJECT_NAME", m_name);
        return binds;
    }

    /** The action framework's view of this node. */
    public DBObject toDBObject() {
        return new DBObject(m_factory.getConnectionName(), m_factory.getSchema(), m_type, m_folderType,
                            m_parent == null ? m_name : m_parent.m_name, m_parent == null ? null : m_name, m_label,
                            new HashMap<>(m_properties));
    }
}
