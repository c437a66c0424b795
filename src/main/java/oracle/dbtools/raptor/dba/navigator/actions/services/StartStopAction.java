/*
 * Builds the dialog for starting or stopping a database service and generates the DBMS_SERVICE
 * call for it. The dialog argument picks START or STOP, which sets the title, filters the instance
 * list and chooses the procedure. createControls fills the instance combo box and records, for
 * each label, the PL/SQL argument it stands for. getScript later reads the chosen label back
 * through that map, so createControls must run first on the same dialog object.
 */
package oracle.dbtools.raptor.dba.navigator.actions.services;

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
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class StartStopAction extends ObjectOperationDialog {
    private enum Operation { START, STOP };
    private static final String INSTANCE = "Instance";
    /**
     * Per-dialog map from each displayed instance label to the literal second argument of
     * START_SERVICE or STOP_SERVICE: a package constant, NULL, or a quoted instance name.
     */
    private final Map<String, String> instanceNameMap = new HashMap<String, String>();

    @Override
    protected String getTitle() {
        String title;
        if (getOperation() == Operation.START) {
            title = DbaNavigatorResources.getString("START_SERVICE_TITLE");
        }
        else {
            title = DbaNavigatorResources.getString("STOP_SERVICE_TITLE");
        }
        return title;
    }
    
    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("SERVICE_NAME_LABEL");
    }
    
    @Override
    protected List<ActionControl> createControls(Connection conn) {
        boolean isStart = (getOperation() == Operation.START);
        
        // Create a list with label strings for the combo-box.
        List<String> labels = new ArrayList<String>();
        
        // Put the "ALL_INSTANCES" option first.
        String label = DbaNavigatorResources.getString("ALL_INSTANCES_LABEL");
        labels.add(label);
        instanceNameMap.put(label, "DBMS_SERVICE.ALL_INSTANCES");
        
        // Put the "Current Instance" option second.
        label = DbaNavigatorResources.getString("CURRENT_INSTANCE_LABEL");
        labels.add(label);
        // Maps to an unquoted NULL, the argument used for the current instance.
        instanceNameMap.put(label, "NULL");
        
        // The two fixed entries are always present. Instances are added only if the lock is
        // granted, and the lock is released in the finally block.
        if (Connections.getInstance().lock(conn)) {
            ResultSet rs = null;
            try {
                HashMap<String,String> bindVars = new HashMap<String,String>();
                bindVars.put("NAME", getObjectName());
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(true);
                rs = dbUtil.executeOracleQuery(getQuery(conn, "getServiceInstances"), bindVars);
                if (rs != null) {
                    while (rs.next()) {
                        String instName = rs.getString("INSTANCE_NAME");
                        int instNum = rs.getInt("INST_ID");
                        // STARTED is compared to YES exactly; any other text counts as not
                        // started.
                        boolean started = rs.getString("STARTED").equals("YES");
                        
                        // If we're starting this service, only add stopped instances.  If we're stopping it, only add running instances.
                        if (isStart != started) {
                            // Example: instance orcl2 with INST_ID 2 appears as orcl2 (2) and maps
                            // to 'orcl2'. A repeated label replaces the earlier map entry.
                            label = instName + " (" + instNum + ")";
                            labels.add(label);
                            instanceNameMap.put(label, "'" + instName + "'");                            
                        }
                    }                    
                }
            }
            catch (SQLException se) {
                // On failure the error is logged, and the combo keeps the fixed entries plus any
                // instances read before the error.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, se.getStackTrace()[0].toString(), se);
            }
            finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            } 
        }
        
        String[] instanceNames = new String[labels.size()];
        labels.toArray(instanceNames);
        
        // Get the super controls to add the instance combo box to.
        List<ActionControl> controls = super.createControls(conn);
        
        // The instance combo box comes after the base dialog's controls. It starts on the
        // all-instances entry, which is always at index 0.
        controls.add(new ComboBoxActionControl(INSTANCE, DbaNavigatorResources.getString("INSTANCE_LABEL"), instanceNames, instanceNames[0]));
        
        return controls;
    }
    
    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuilder stringBuilder = new StringBuilder();
        String label = values.get(INSTANCE);
        
        // If no instance was selected, don't generate any script.
        if (label != null && !label.isEmpty()) {
            String instance = instanceNameMap.get(label);
            
            boolean isStart = (getOperation() == Operation.START);
            
            stringBuilder.append("BEGIN\n");
            if (isStart) {
                // The instance text is appended unquoted because each map value already carries
                // its own quotes or is a bare keyword. For example, the all-instances choice gives
                // START_SERVICE('svc', DBMS_SERVICE.ALL_INSTANCES).
                stringBuilder.append("    DBMS_SERVICE.START_SERVICE('").append(getObjectName()).append("', ").append(instance).append(");\n");
            }
            else {
                stringBuilder.append("    DBMS_SERVICE.STOP_SERVICE('").append(getObjectName()).append("', ").append(instance).append(");\n");
            }
            stringBuilder.append("END;\n");
        }
        return stringBuilder.toString();
    }

    
    private Operation getOperation() {
        // The argument must be exactly START or STOP; otherwise valueOf throws
        // IllegalArgumentException.
        return Operation.valueOf(getArgs());
    }

}
