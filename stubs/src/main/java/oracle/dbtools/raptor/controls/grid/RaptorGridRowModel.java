/* Stand-in for the host's grid row: its cells, in column order. */
package oracle.dbtools.raptor.controls.grid;

import java.util.List;

public class RaptorGridRowModel {
    private final List<RaptorGridCell> m_row;

    public RaptorGridRowModel(List<RaptorGridCell> row) {
        m_row = row;
    }

    public List<RaptorGridCell> getRow() {
        return m_row;
    }
}
