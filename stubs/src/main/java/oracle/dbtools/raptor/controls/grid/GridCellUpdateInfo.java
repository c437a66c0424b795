/* Stand-in for the host's answer to a cell edit: the value the grid shows instead of the one typed. */
package oracle.dbtools.raptor.controls.grid;

public class GridCellUpdateInfo {
    private final Object m_value;

    public GridCellUpdateInfo(Object value) {
        m_value = value;
    }

    public Object getValue() {
        return m_value;
    }
}
