/* Stand-in for the host's contract of an editable grid's cell listener. */
package oracle.dbtools.raptor.controls.grid;

public interface IRaptorGridCellUpdated {
    /** Told of a cell edit; answers what the grid shows instead, or null to keep the value. */
    GridCellUpdateInfo cellUpdated(String connection, RaptorGridRowModel row, int editingRow, int editingColumn,
                                   Object newValue);
}
