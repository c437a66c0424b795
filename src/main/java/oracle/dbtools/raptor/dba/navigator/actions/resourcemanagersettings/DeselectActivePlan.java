/*
 * Shows the instance's current resource manager plan in a single read-only box and produces the
 * statement that clears it. createControls reads the plan through the "getActivePlan" query while
 * holding the connection lock. getScript ignores whatever the dialog collected and always emits
 * the same ALTER SYSTEM statement.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagersettings;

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
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class DeselectActivePlan extends ActionDialog{

    /**
     * Key under which the read-only plan box is registered.
     */
    private static final String CURRENTLYACTIVE = "CurrentlyActive"; //$NON-NLS-1$  
    

    @Override
    protected String getTitle() {
       return DbaNavigatorResources.getString("DESELECT_ACTIVE_PLAN_TITLE");
    }

    @Override
    protected List<ActionControl> createControls(Connection connection) {
        
        // query data
        String activePlan = "";
        // Empty parameter map, since the active-plan query takes no bind values.
        HashMap parms = new HashMap();
        // The query runs only if the lock is obtained; otherwise activePlan stays "" and the box
        // opens blank.
        if (Connections.getInstance().lock(connection)){
            ResultSet rs = null;
            try {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                dbUtil.setRaiseError(true);
                String sql = getQuery(connection, "getActivePlan"); //$NON-NLS-1$
                rs = dbUtil.executeOracleQuery(sql, parms);
                if (rs!=null){
                    // Each row overwrites activePlan, so the last row wins and no rows leave it
                    // empty.
                    while (rs.next()){
                        activePlan = rs.getString("ACTIVE_PLAN"); //$NON-NLS-1$
                    }
                }
            } catch (SQLException e) {
                // A failed query is logged with its top stack frame as the message, and the dialog
                // still opens with whatever value was read.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                // Runs on success and failure alike, so the result set is closed and the lock
                // released before the controls are built.
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }
        
        ActionControl currentlyActivePlan = new TextBoxActionControl(CURRENTLYACTIVE, DbaNavigatorResources.getString("CURRENTLY_ACTIVE_LABEL"), activePlan);
        currentlyActivePlan.setEditable(false);
        
        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(currentlyActivePlan);
    
        return controls;
    }

    @Override
    protected String getScript(Values values) {
        // Setting RESOURCE_MANAGER_PLAN to an empty string leaves no plan active; the dialog's
        // values play no part.
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER SYSTEM SET");
        sb.append("\nRESOURCE_MANAGER_PLAN = ''");
        return sb.toString();
    }
}
