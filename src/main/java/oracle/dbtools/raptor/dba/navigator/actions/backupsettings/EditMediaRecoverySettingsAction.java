/*
 * Builds a dialog for the database's archive log file name format and minimal supplemental
 * logging. createControls runs the named query "getMediaRecoverySettings" under the connection
 * lock and prefills a text box and a checkbox with its results. getScript turns the values the
 * dialog hands back into an ALTER SYSTEM statement and an ALTER DATABASE statement. The same key
 * strings name the query columns, the controls and the values read in getScript, so all three must
 * stay in step.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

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
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditMediaRecoverySettingsAction extends ActionDialog {
    // fields
    private static final String LOG_ARCHIVE_FORMAT = "LOG_ARCHIVE_FORMAT";
    /**
     * Used both as the result column name and as the control key whose value getScript reads back.
     */
    private static final String SUPPLEMENTAL_LOG_DATA_MIN = "SUPPLEMENTAL_LOG_DATA_MIN";
    
    protected String getTitle() {
        return DbaNavigatorResources.getString("EDIT_MEDIA_RECOVERY_SETTINGS_TITLE");
    }
    
    protected List<ActionControl> createControls(final Connection connection) {
        String logArchFormat = null;
        boolean suppLogDataMinEnabled = false;
        
        // If the lock is not obtained, the query is skipped and the controls open with their
        // defaults: no format text and an unchecked box.
        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;
            try {
                HashMap<String, String> binds = new HashMap<String, String>();
                DBUtil dbutil = DBUtil.getInstance(connection);
                dbutil.setRaiseError(true);
                // The empty map means the query takes no bind variables.
                resultSet = dbutil.executeOracleQuery(getQuery(connection, "getMediaRecoverySettings"), binds);
                if (resultSet != null) {
                    // Each row overwrites the previous one, so the last row wins, and no rows
                    // leaves the defaults in place.
                    while (resultSet.next()) {
                        logArchFormat = resultSet.getString(LOG_ARCHIVE_FORMAT);
                        // The box starts checked only when the column is exactly "YES"; any other
                        // value leaves it unchecked.
                        suppLogDataMinEnabled = resultSet.getString(
                                SUPPLEMENTAL_LOG_DATA_MIN).equals("YES");
                    }
                }
            } catch (SQLException e) {
                // A failed query is logged with its first stack frame as the message, and the
                // dialog still opens with whatever values were read before the failure.
                Logger.getLogger (this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                // The result set is closed before the lock is released, and both happen whether or
                // not the query threw.
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }
        
        ActionControl logArchFormatControl = new TextBoxActionControl(LOG_ARCHIVE_FORMAT, DbaNavigatorResources.getString("LOG_ARCHIVE_FORMAT_LABEL"), logArchFormat);
        ActionControl suppLogDataMinControl = new BooleanCheckBoxActionControl(SUPPLEMENTAL_LOG_DATA_MIN, DbaNavigatorResources.getString("SUPPLEMENTAL_LOG_DATA_MIN_LABEL"), suppLogDataMinEnabled);
        
        List<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(logArchFormatControl);
        actionControls.add(suppLogDataMinControl);
        
        return actionControls;
    }
   
    /**
     * For format text "arc_%s.log" with the box checked, the result is ALTER SYSTEM SET
     * log_archive_format = "arc_%s.log" SCOPE=SPFILE; followed by ALTER DATABASE ADD SUPPLEMENTAL
     * LOG DATA;.
     */
    protected String getScript(ActionDialog.Values values) {
        StringBuffer sb = new StringBuffer();
        String logArchFormat = values.get(LOG_ARCHIVE_FORMAT);
        // parseBoolean yields true only for "true" in any case; null or any other text yields
        // false and selects the DROP branch.
        boolean suppLogDataMinEnabled = Boolean.parseBoolean(values.get(SUPPLEMENTAL_LOG_DATA_MIN));
        
        sb.append("ALTER SYSTEM SET log_archive_format = \"");
        sb.append(logArchFormat);
        // SCOPE=SPFILE writes the setting to the server parameter file, so it applies from the
        // next instance startup.
        sb.append("\" SCOPE=SPFILE;\n");
      
        // One of ADD or DROP is always emitted, so the script restates the logging choice even
        // when the box was not changed.
        if (suppLogDataMinEnabled) {
            sb.append("ALTER DATABASE ADD SUPPLEMENTAL LOG DATA;\n");
        } else {
            sb.append("ALTER DATABASE DROP SUPPLEMENTAL LOG DATA;\n");
        }
        
        return sb.toString();
    }
}
