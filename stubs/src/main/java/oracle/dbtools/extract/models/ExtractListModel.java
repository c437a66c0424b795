/*
 * Stand-in for the host's model of what an extract or a database copy takes: the source and destination
 * connections, the objects chosen by URL, the schemas and tablespaces whose tables it lists, the DDL types, the
 * global where clause, which objects' DDL and which objects' rows are taken (with their column lists and where
 * clauses), the data format, and the properties that the wizards keep in it by key.
 * startProcess() lists the tables of the schemas and tablespaces from the source's DBA_TABLES.
 * The lists by kind: 0 all the chosen objects, 8 those whose rows are taken (DATA); each list may be narrowed by a
 * filter: 100 those chosen for their DDL (META), 108 those chosen for their DDL or their rows.
 */
package oracle.dbtools.extract.models;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class ExtractListModel {
    public static final int DATA = 8;
    public static final int META = 100;
    public static final int META_OR_DATA = 108;
    private final Map<String, ExtractObject> m_objects = new LinkedHashMap<>();
    private List<ExtractObject> m_dataObjects = new ArrayList<>();
    private List<ExtractObject> m_metaObjects = new ArrayList<>();
    private final Map<String, Object> m_properties = new HashMap<>();
    private ExtractDataFormat m_dataFormat;
    private String[] m_schemas;
    private String[] m_tablespaces;
    private boolean m_ddlEnabled = true;
    private boolean m_dataEnabled = true;
    private String m_sourceConnName;
    private String m_destConnName;
    private String m_globalWhere;
    private DDLTypes m_ddlTypes = new DDLTypes();
    private DDLFormat m_ddlFormat = new DDLFormat();

    public void setProperty(String key, Object value) {
        m_properties.put(key, value);
    }

    public Object getPropertyValue(String key) {
        return m_properties.get(key);
    }

    public void setDataFormat(ExtractDataFormat format) {
        m_dataFormat = format;
    }

    public ExtractDataFormat getDataFormat() {
        return m_dataFormat;
    }

    public void setSchemas(String[] schemas) {
        m_schemas = schemas;
    }

    public String[] getSchemas() {
        return m_schemas;
    }

    public String[] getTablespaces() {
        return m_tablespaces;
    }

    public void setTablespaces(String[] tablespaces) {
        m_tablespaces = tablespaces;
    }

    public void isDDLEnabled(boolean enabled) {
        m_ddlEnabled = enabled;
    }

    public void isDataEnabled(boolean enabled) {
        m_dataEnabled = enabled;
    }

    public void setSourceConnName(String name) {
        m_sourceConnName = name;
    }

    public String getSourceConnName() {
        return m_sourceConnName;
    }

    public void setDestConnName(String name) {
        m_destConnName = name;
    }

    public String getDestConnName() {
        return m_destConnName;
    }

    public Connection getSourceConn() {
        return connection(m_sourceConnName);
    }

    public Connection getDestConn() {
        return connection(m_destConnName);
    }

    private static Connection connection(String name) {
        try {
            return Connections.getInstance().getConnection(name);
        } catch (DBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void setGlobalWhere(String where) {
        m_globalWhere = where;
    }

    public String getGlobalWhere() {
        return m_globalWhere;
    }

    public void setDDLTypes(DDLTypes types) {
        m_ddlTypes = types;
    }

    public DDLTypes getDDLTypes() {
        return m_ddlTypes;
    }

    public DDLFormat getDDLFormat() {
        return m_ddlFormat;
    }

    public void setDDLFormat(DDLFormat format) {
        m_ddlFormat = format;
    }

    /** Chooses the objects of the URLs for both their DDL and their data. */
    public void setSelectExtractBoth(List<URL> urls) {
        for (URL url : urls) {
            if (!m_objects.containsKey(url.toString())) {
                ExtractObject object = new ExtractObject(url);
                m_objects.put(url.toString(), object);
                m_dataObjects.add(object);
            }
        }
    }

    /** The chosen object of the URL, or null. */
    public ExtractObject getExtractObject(URL url) {
        return m_objects.get(url.toString());
    }

    /** Chooses the objects whose rows are taken. */
    public void setSelectExtractData(List<ExtractObject> objects) {
        m_dataObjects = new ArrayList<>(objects);
    }

    public List<ExtractObject> getSelectExtractData() {
        return m_dataObjects;
    }

    /** Takes no object's rows. */
    public void clearSelectExtractData() {
        m_dataObjects = new ArrayList<>();
    }

    /** Chooses the objects of the URLs, and no others, for their DDL. */
    public void setSelectExtractMetaData(List<URL> urls) {
        m_metaObjects = new ArrayList<>();
        for (URL url : urls) {
            m_metaObjects.add(m_objects.computeIfAbsent(url.toString(), u -> new ExtractObject(url)));
        }
    }

    /** The object that the URL names. */
    public BasicDBObject getDBObject(URL url) {
        return new ExtractObject(url).getDBObject();
    }

    /** The list of the kind: all the chosen objects (0), or those whose rows are taken (DATA). */
    public List<ExtractObject> getList(int kind) {
        List<ExtractObject> list = new ArrayList<>(m_dataObjects);
        if (kind != DATA) {
            list = new ArrayList<>(m_objects.values());
            m_dataObjects.stream().filter(o -> !m_objects.containsValue(o)).forEach(list::add);
        }
        return list;
    }

    /** The list of the kind, narrowed by the filter (META or META_OR_DATA; any other leaves it whole). */
    public List<ExtractObject> getList(int kind, int filter) {
        List<ExtractObject> list = getList(kind);
        if (filter == META || filter == META_OR_DATA) {
            List<ExtractObject> chosen = new ArrayList<>(m_metaObjects);
            if (filter == META_OR_DATA) {
                chosen.addAll(m_dataObjects);
            }
            list.retainAll(chosen);
        }
        return list;
    }

    public List<ExtractObject> getList(int kind, int[] filters) {
        List<ExtractObject> list = getList(kind);
        for (int filter : filters) {
            list.retainAll(getList(kind, filter));
        }
        return list;
    }

    /** The URLs of getList(kind, filters). */
    public List<URL> getListURLs(int kind, int[] filters) {
        List<URL> urls = new ArrayList<>();
        getList(kind, filters).forEach(o -> urls.add(o.getUrl()));
        return urls;
    }

    /** The chosen objects, in the order chosen. */
    public List<ExtractObject> getList() {
        return new ArrayList<>(m_objects.values());
    }

    /**
     * Adds the source's tables of the schemas (all schemas when only tablespaces are given) and of the tablespaces,
     * for both DDL and data, unless the DDL types leave tables out (no type enabled at all means no choice).
     */
    public void startProcess() {
        if (m_schemas == null && m_tablespaces == null
            || m_ddlTypes.isAnyEnabled() && !m_ddlTypes.getTypeState("TABLE")) {
            return;
        }
        List<URL> tables = new ArrayList<>();
        try (Statement s = getSourceConn().createStatement();
             ResultSet rs = s.executeQuery("SELECT OWNER, TABLE_NAME, TABLESPACE_NAME FROM DBA_TABLES ORDER BY OWNER, TABLE_NAME")) {
            while (rs.next()) {
                if ((m_schemas == null || Arrays.asList(m_schemas).contains(rs.getString(1)))
                    && (m_tablespaces == null || Arrays.asList(m_tablespaces).contains(rs.getString(3)))) {
                    URL type = DBURLFormatHelper.getURL("sqldev.nav", m_sourceConnName, "", rs.getString(1), "TABLE");
                    tables.add(DBURLFormatHelper.getURL(type, rs.getString(2)));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        setSelectExtractBoth(tables);
    }

    /** Makes sure the destination can be reached before anything is copied to it. */
    public void reconcileDestFromSource() {
        getDestConn();
    }
}
