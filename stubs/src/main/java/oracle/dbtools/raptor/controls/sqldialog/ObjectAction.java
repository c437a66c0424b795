/* Stand-in for the host's object action offered by a display. */
package oracle.dbtools.raptor.controls.sqldialog;

public class ObjectAction {
    private final String m_label;

    public ObjectAction(String label) {
        m_label = label;
    }

    public String getLabel() {
        return m_label;
    }
}
