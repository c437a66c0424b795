/*
 * Stand-in for the host's model of what an extract or a database copy takes: the source and destination
 * connections, the objects chosen by URL, the schemas and tablespaces whose tables it lists, the DDL types, the
 * global where clause, and which objects' rows are taken (with their column lists and where clauses).
 * startProcess() lists the tables of the schemas and tablespaces from the source's DBA_TABLES.
 */
package oracle.dbtools.extract.models;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class ExtractListModel {
    private final Map<String, ExtractObject> m_objects = new LinkedHashMap<>();
    private List<ExtractObject> m_dataObjects = new ArrayList<>();
    private String[] m_schemas;
    private String[] m_tablespaces;
    private boolean m_ddlEnabled = true;
    private boolean m_dataEnabled = true;
    private String m_sourceConnName;
    private String m_destConnName;
    private String m_globalWhere;
    private DDLTypes m_ddlTypes = new DDLTypes();
    private DDLFormat m_ddlFormat = new DDLFormat();

    public void setSchemas(String[] schemas) {
        m_schemas = schemas;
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
