/*
 * Builds a dialog that switches the database between ARCHIVELOG and NOARCHIVELOG mode through
 * SQL*Plus. createControls reads the current LOG_MODE with the named query "getArchiveLogMode"
 * under the connection lock and prefills one checkbox. getScript writes a shutdown, restart and
 * mode-change script from that box. The anonymous processor builds the same ALTER DATABASE
 * statement on its own from the context parameter under the same key, so the two spellings must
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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.SQLPLUSScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class SQLPlusSwitchArchiveLogModeAction extends ActionDialog {
    // fields
    private static final String ARCHIVELOG_MODE_ENABLED = "ARCHIVELOG_MODE_ENABLED";
    
    /**
     * getMountCommand returns the statement that getScript places after STARTUP MOUNT, built from
     * the processor context's parameter rather than from Values, and without the trailing
     * semicolon.
     */
    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new SQLPLUSScriptProcessor(this) {

            @Override
            protected String getMountCommand(ScriptProcessorContext context) {
                return "ALTER DATABASE " +
                        (Boolean.parseBoolean(context.getParameter(ARCHIVELOG_MODE_ENABLED)) ?
                                "ARCHIVELOG" : "NOARCHIVELOG");
            }
        };
    }
    
    protected String getTitle() {
        return DbaNavigatorResources.getString("SWITCH_ARCHIVE_LOG_MODE_TITLE");
    }
    
    protected List<ActionControl> createControls(final Connection connection) {
        boolean archiveLogModeEnabled = false;
        
        // If the lock is not obtained, the box starts unchecked.
        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;
            try {
                HashMap<String, String> binds = new HashMap<String, String>();
                DBUtil dbutil = DBUtil.getInstance(connection);
                dbutil.setRaiseError(true);
                resultSet = dbutil.executeOracleQuery(getQuery(connection, "getArchiveLogMode"), binds);
                if (resultSet != null) {
                    while (resultSet.next()) {
                        // Any mode other than exactly "NOARCHIVELOG" counts as enabled, and the
                        // last row read wins.
                        archiveLogModeEnabled = !resultSet.getString("LOG_MODE").equals("NOARCHIVELOG");
                    }
                }
            } catch (SQLException e) {
                // The failure is logged, and the dialog still opens, unchecked unless a row was
                // already read.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }
        
        ActionControl archivelogModeControl = new BooleanCheckBoxActionControl(ARCHIVELOG_MODE_ENABLED, 
                DbaNavigatorResources.getString("ENABLE_ARCHIVELOG_MODE_LABEL"), archiveLogModeEnabled);
        
        List<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(archivelogModeControl);
        
        return actionControls;
    }
   
    /**
     * The steps follow the order the mode change needs. The instance is shut down, the session
     * reconnects as SYSDBA because the shutdown ends it, and the database is mounted but not
     * opened. The log mode is changed, and only then is the database opened. With the box
     * unchecked, the fourth line is ALTER DATABASE NOARCHIVELOG;.
     */
    protected String getScript(ActionDialog.Values values) {
        StringBuffer sb = new StringBuffer();
        boolean archiveLogModeEnabled = Boolean.parseBoolean(values.get(ARCHIVELOG_MODE_ENABLED));
      
        sb.append("SHUTDOWN IMMEDIATE\n");
        sb.append("CONNECT / AS SYSDBA\n");
        sb.append("STARTUP MOUNT\n");
        sb.append("ALTER DATABASE ");
        if (archiveLogModeEnabled) {
            sb.append("ARCHIVELOG;\n");
        } else {
            sb.append("NOARCHIVELOG;\n");
        }
        sb.append("ALTER DATABASE OPEN;\n");
        // EXIT ends the SQL*Plus session once the database is open again.
        sb.append("EXIT\n");
        
        return sb.toString();
    }
}
