/*
 * Builds three controls, two of which can take their starting values from the database. It reads
 * the tape parallelism and library parameters from the first row of the package's getTapeSettings
 * query, then creates a parallelism spinner, a recovery window spinner and a text box for the
 * parameters. getChildControls returns this list as built.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The controls of a tape backup: the number of tape channels, the recovery window that obsolete backups are deleted
 * after, and the media management library's parameters, starting from RMAN's tape settings.
 */
public class TapeBackupControlGroup extends GroupActionControl {
    public static final String TAPE_PARALLELISM = "TAPE_PARALLELISM";
    public static final String RECOVERY_WINDOW = "RECOVERY_WINDOW";
    public static final String TAPE_LIBRARY_PARAMS = "TAPE_LIBRARY_PARAMS";

    private final List<ActionControl> _controls = new ArrayList<ActionControl>();

    public TapeBackupControlGroup(Connection connection) {
        // Fallbacks used when the connection cannot be locked, the query returns no row, or the
        // query fails.
        int parallelism = 1;
        String libraryParams = "";
        if (Connections.getInstance().lock(connection)) {
            ResultSet rs = null;
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                dbUtil.setRaiseError(true);
                rs = dbUtil.executeOracleQuery(getQuery(connection, "getTapeSettings"), new HashMap<String, String>());
                // Reads only the first row; any further rows are ignored.
                if (rs != null && rs.next()) {
                    parallelism = rs.getInt("TAPE_PARALLELISM");
                    // JDBC getString returns null for an SQL NULL, and that null then becomes the
                    // text box's initial value.
                    libraryParams = rs.getString("TAPE_LIBRARY_PARAMS");
                }
            } catch (SQLException ex) {
                // The failure is logged. The fallbacks, or any value already read before the
                // failure, are kept.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(rs);
                // Unlocks only inside the locked branch, after the result set is closed.
                Connections.getInstance().unlock(connection);
            }
        }
        // Starts from the parallelism read from the database, or from 1.
        _controls.add(new SpinnerActionControl(TAPE_PARALLELISM, DbaNavigatorResources.getString("TAPE_PARALLELISM_LABEL"),
                                               parallelism, 1, Integer.MAX_VALUE, 1));
        // The recovery window always starts at 31, whatever the database settings are.
        _controls.add(new SpinnerActionControl(RECOVERY_WINDOW, DbaNavigatorResources.getString("RECOVERY_WINDOW_LABEL"),
                                               31, 1, Integer.MAX_VALUE, 1));
        _controls.add(new TextBoxActionControl(TAPE_LIBRARY_PARAMS,
                                               DbaNavigatorResources.getString("TAPE_LIBRARY_PARAMS_LABEL"), libraryParams));
    }

    public List<ActionControl> getChildControls() {
        return _controls;
    }
}
