/* Stand-in for the host's base display: keeps what the host hands in. */
package oracle.dbtools.raptor.controls.display;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

public abstract class DisplayAdapter implements IDisplay {
    private Connection m_conn;
    private String m_connName;
    private Map<String, Object> m_binds = new HashMap<>();
    private Map<String, Object> m_extValues = new HashMap<>();
    private Toolbar m_toolbar;
    private View m_view;

    @Override
    public void init(Connection conn, String connName, Map<String, Object> binds, Map<String, Object> extValues,
                     Toolbar toolbar) {
        m_conn = conn;
        m_connName = connName;
        m_binds = binds;
        m_extValues = extValues;
        m_toolbar = toolbar;
    }

    public Connection getConnection() {
        return m_conn;
    }

    public String getConnectionName() {
        return m_connName;
    }

    public String getConnName() {
        return m_connName;
    }

    public Map<String, Object> getBindMap() {
        return m_binds;
    }

    public Map<String, Object> getExtValues() {
        return m_extValues;
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }

    public View getView() {
        return m_view;
    }

    @Override
    public void setView(View view) {
        m_view = view;
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }

    @Override
    public void refresh(boolean impl) {
    }

    @Override
    public void addActions(List<ObjectAction> list) {
    }

    @Override
    public boolean isUseEditorScrollPane() {
        return true;
    }

    @Override
    public boolean isUseScrollableUI() {
        return true;
    }
}
