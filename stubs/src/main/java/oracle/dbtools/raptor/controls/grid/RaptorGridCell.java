/* Stand-in for the host's grid cell: the value it shows. */
package oracle.dbtools.raptor.controls.grid;

public class RaptorGridCell {
    private final Object m_data;

    public RaptorGridCell(Object data) {
        m_data = data;
    }

    public Object getCellData() {
        return m_data;
    }
}
