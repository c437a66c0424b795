/*
 * Builds a dialog that turns Flashback Database on or off and passes the resulting script to an
 * RMANScriptProcessor. createControls reads the current flashback state through the connection to
 * preset a checkbox, then adds a separator and an RMAN processing control. getScript reads the
 * checkbox value back under the shared FLASHBACK_ON key and turns it into a restart script that
 * shuts down, mounts, switches flashback and reopens.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class SwitchFlashbackDatabaseAction extends ActionDialog {

    /**
     * Key shared by the checkbox in createControls and the lookup in getScript; if they differ,
     * getScript reads a missing value and always writes FLASHBACK OFF.
     */
    private static final String FLASHBACK_ON = "FLASHBACK_ON"; // NOI18N

    public SwitchFlashbackDatabaseAction() {
    }

    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new RMANScriptProcessor(this);
    }

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("SWITCH_FLASHBACK_DATABASE_TITLE");
    }

    @Override
    protected List<ActionControl> createControls(Connection connection) {
        List<ActionControl> controls;

        boolean flashbackOnActivated = false;
        ResultSet rs = null;
        // The query runs only while the connection lock is held; if the lock cannot be taken, the
        // checkbox starts unchecked.
        if (Connections.getInstance().lock(connection)) {
            try {
                Map<String, Object> binds = new HashMap<String, Object>();
                final DBUtil dbu = DBUtil.getInstance(connection);
                dbu.setRaiseError(true);

                rs = dbu.executeOracleQuery(getQuery(connection, "getFlashbackOn"), binds); // NOI18N
                if (rs != null) {
                    while (rs.next()) {
                        // Each row overwrites the flag, so the last row decides; any FLASHBACK_ON
                        // value other than NO counts as enabled.
                        flashbackOnActivated = rs.getString("FLASHBACK_ON").equals("NO") ? false : true; // NOI18N
                    }
                }
            } catch (SQLException ex) {
                // A failed query is only logged, leaving the flag false, so the dialog still
                // opens.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                // Closing and unlocking in finally releases the connection even when the query
                // throws.
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }

        // The checkbox starts at the current state, so submitting it unchanged still produces a
        // full restart that re-applies the same setting.
        BooleanCheckBoxActionControl flashbackOn = new BooleanCheckBoxActionControl(FLASHBACK_ON, DbaNavigatorResources.getString("ENABLE_FLASHBACK_DATABASE_LABEL"), flashbackOnActivated);
        controls = new ArrayList<ActionControl>();
        controls.add(flashbackOn);
        
        controls.add(new SeperatorActionControl());       

        controls.add(new RMANScriptProcessorActionControl(connection,"sqldev.rman", false));  // NOI18N

        return controls;
    }

    @Override
    protected String getScript(Values controlValues) {
        StringBuffer script = new StringBuffer();

        // parseBoolean gives true only for "true" in any case; a missing value gives false, which
        // selects OFF.
        boolean active = Boolean.parseBoolean(controlValues.get(FLASHBACK_ON));
        
        RMANScriptProcessorActionControl.getJobName(controlValues);

        // the flashback switch needs the database mounted but not open
        script.append("SHUTDOWN IMMEDIATE;\n");
        script.append("STARTUP MOUNT;\n");
        // The statement runs through RMAN's SQL command in double quotes; a checked box yields SQL
        // "ALTER DATABASE FLASHBACK ON";.
        script.append("SQL \"ALTER DATABASE FLASHBACK ");
        if (active) {
            script.append("ON");
        } else {
            script.append("OFF");
        }
        script.append("\";\n"); // NOI18N
        script.append("ALTER DATABASE OPEN;\n");

        return script.toString();
    }
}
