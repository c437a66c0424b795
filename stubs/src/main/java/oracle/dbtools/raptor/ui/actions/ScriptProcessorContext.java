/*
 * Stand-in for what a script processor is given: the script, its connection, the dialog it runs from and the values
 * of the dialog's controls.
 */
package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class ScriptProcessorContext {
    private final String m_script;
    private final String m_connName;
    private final Component m_parent;
    private final Map<String, Object> m_parameters;

    public ScriptProcessorContext(String script, String connName, Component parent, Map<String, Object> parameters) {
        m_script = script;
        m_connName = connName;
        m_parent = parent;
        m_parameters = parameters;
    }

    public String getScript() {
        return m_script;
    }

    public String getConnectionName() {
        return m_connName;
    }

    public Connection getConnection() throws DBException {
        return Connections.getInstance().getConnection(m_connName);
    }

    public Properties getConnectionProperties() {
        return Connections.getInstance().getConnectionInfo(m_connName);
    }

    public Component getParent() {
        return m_parent;
    }

    /** A value of the dialog's controls by id (a part of one as id/part). */
    public String getParameter(String name) {
        Object value = m_parameters.get(name);
        return value == null ? null : value.toString();
    }
}
