/* Stand-in for the host's extra tab of an action dialog: its own controls, read through the dialog's values. */
package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.ui.Utils;

public abstract class ActionDialogTab {
    private final String m_id;
    private final String m_title;
    /** The controls the dialog created for the tab. */
    List<ActionControl> m_controls;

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

    public void enableUI(boolean enabled) {
        if (m_controls != null) {
            for (ActionControl c : m_controls) {
                c.enableUI(enabled);
            }
        }
    }

    /** Puts the tab's values back to what they were; the stand-in keeps them, as they are read only while enabled. */
    public void reset() {
    }

    protected String getQuery(Connection conn, String id) {
        return Utils.getQuery(getClass(), conn, id);
    }
}
