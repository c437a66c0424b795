/* Stand-in for the host's contract of an editable grid's update class: it saves the edited rows. */
package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.javatools.db.DBException;

public interface IRaptorGridUpdate {
    /** Saves the rows; the statements run and their errors go to the log. Answers the number of errors. */
    int updateRows(String connection, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress,
                   List<String> commandLog) throws SQLException, DBException, ExecutionException;

    void setGridInfo(EditableGridInfo info);
}
