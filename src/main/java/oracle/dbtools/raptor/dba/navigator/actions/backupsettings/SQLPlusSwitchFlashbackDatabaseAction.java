/*
 * Builds a dialog that turns Flashback Database on or off through SQL*Plus. createControls reads
 * the FLASHBACK_ON column with the named query "getFlashbackOn" under the connection lock and
 * prefills one checkbox. getScript writes a restart script that applies the choice while the
 * database is mounted. The anonymous processor builds the matching ALTER DATABASE FLASHBACK
 * statement from the context parameter under the same key.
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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.SQLPLUSScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class SQLPlusSwitchFlashbackDatabaseAction extends ActionDialog {
    // fields
    private static final String FLASHBACK_ON = "FLASHBACK_ON";
    
    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new SQLPLUSScriptProcessor(this) {

            @Override
            protected String getMountCommand(ScriptProcessorContext context) {
                // This is the statement getScript writes after STARTUP MOUNT, taken from the
                // processor context instead of Values and without a semicolon. parseBoolean treats
                // anything but "true", in any case, as OFF.
                return "ALTER DATABASE FLASHBACK " +
                        (Boolean.parseBoolean(context.getParameter(FLASHBACK_ON)) ? "ON" : "OFF");
            }
        };
    }
    
    protected String getTitle() {
        return DbaNavigatorResources.getString("SWITCH_FLASHBACK_DATABASE_TITLE");
    }
    
    protected List<ActionControl> createControls(final Connection connection) {
        boolean flashbackOn = false;
        
        // When the lock is not obtained the box starts unchecked.
        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;
            try {
                HashMap<String, String> binds = new HashMap<String, String>();
                DBUtil dbutil = DBUtil.getInstance(connection);
                dbutil.setRaiseError(true);
                resultSet = dbutil.executeOracleQuery(getQuery(connection, "getFlashbackOn"), binds);
                if (resultSet != null) {
                    while (resultSet.next()) {
                        // Any value other than exactly "NO" counts as on, and the last row read
                        // wins.
                        flashbackOn = !resultSet.getString(
                                FLASHBACK_ON).equals("NO");
                    }
                }
            } catch (SQLException e) {
                // Logged as a warning; the dialog still opens with the value read so far.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }
        
        ActionControl flashbackOnControl = new BooleanCheckBoxActionControl(FLASHBACK_ON, 
                DbaNavigatorResources.getString("ENABLE_FLASHBACK_DATABASE_LABEL"), flashbackOn);
        
        List<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(flashbackOnControl);
        
        return actionControls;
    }
   
    /**
     * The order is shutdown, reconnect as SYSDBA after the shutdown ends the session, mount,
     * switch flashback, then open, so the change is made while the database is mounted and not
     * open. With the box checked, the fourth line is ALTER DATABASE FLASHBACK ON;.
     */
    protected String getScript(ActionDialog.Values values) {
        StringBuffer sb = new StringBuffer();
        boolean flashbackOn = Boolean.parseBoolean(values.get(FLASHBACK_ON));
      
        sb.append("SHUTDOWN IMMEDIATE\n");
        sb.append("CONNECT / AS SYSDBA\n");
        sb.append("STARTUP MOUNT\n");
        sb.append("ALTER DATABASE FLASHBACK ");
        if (flashbackOn) {
            sb.append("ON;\n");
        } else {
            sb.append("OFF;\n");
        }
        sb.append("ALTER DATABASE OPEN;\n");
        // EXIT closes the SQL*Plus session after the database has been reopened.
        sb.append("EXIT\n");
        
        return sb.toString();
    }
}
