/* Stand-in for the host's object action offered by a display. */
package oracle.dbtools.raptor.controls.sqldialog;

public class ObjectAction {
    private final String m_label;
    private boolean m_reloadParent;

    public ObjectAction() {
        this(null);
    }

    public ObjectAction(String label) {
        m_label = label;
    }

    /** Whether the folder the object is in reloads after the action (the stand-in's navigator always reloads it). */
    public void setReloadParent(boolean reloadParent) {
        m_reloadParent = reloadParent;
    }

    public String getLabel() {
        return m_label;
    }
}
