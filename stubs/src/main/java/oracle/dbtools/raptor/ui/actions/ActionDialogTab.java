/* Stand-in for the host's extra tab of an action dialog: its own controls, read through the dialog's values. */
package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.ui.Utils;

public abstract class ActionDialogTab {
    private final String m_id;
    private final String m_title;

    protected ActionDialogTab(String id, String title) {
        m_id = id;
        m_title = title;
    }

    public String getId() {
        return m_id;
    }

    public String getTitle() {
        return m_title;
    }

    public abstract List<ActionControl> createControls(Connection conn);

    protected String getQuery(Connection conn, String id) {
        return Utils.getQuery(getClass(), conn, id);
    }
}
