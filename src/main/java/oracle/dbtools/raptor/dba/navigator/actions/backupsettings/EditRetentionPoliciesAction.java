/*
 * Builds a dialog for the RMAN backup retention policy. createControls reads the current policy,
 * recovery window and redundancy count under the connection lock. It shows them in a combo box and
 * two integer fields, with an RMAN script control below a separator. onChangePolicy enables only
 * the number field that the selected policy uses. It runs once at build time and again on every
 * change to the combo box. getScript turns the selection into one CONFIGURE RETENTION POLICY
 * command, which the RMAN script processor runs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditRetentionPoliciesAction extends ActionDialog {
    // fields
    private static final String RETENTION_POLICY = "RETENTION_POLICY";
    /**
     * Column names and control keys; the three constants below are localized labels instead.
     */
    private static final String RECOVERY_WINDOW_DAYS = "RECOVERY_WINDOW_DAYS";
    private static final String REDUNDANCY_COUNT = "REDUNDANCY_COUNT";
    /**
     * These display strings also serve as the policy values. onChangePolicy and getScript compare
     * the combo box's value against them, so each label is resolved once, when the class loads.
     */
    private static final String RETAIN_ALL = DbaNavigatorResources.getString("RETENTION_POLICY_RETAIN_ALL");
    private static final String RETAIN_FOR_WINDOW = DbaNavigatorResources.getString("RETENTION_POLICY_RETAIN_FOR_WINDOW");
    private static final String RETAIN_REDUNDANT = DbaNavigatorResources.getString("RETENTION_POLICY_RETAIN_REDUNDANT");

    /**
     * The generated text is RMAN syntax, so an RMAN processor runs it rather than a SQL one.
     */
    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new RMANScriptProcessor();
    }
    
    protected String getTitle() {
        return DbaNavigatorResources.getString("EDIT_RETENTION_POLICIES_TITLE");
    }
    
    protected List<ActionControl> createControls(final Connection connection) {
        String retentionPolicy = null;
        // Both counts stay 0 when the lock fails or no row comes back, so the fields then show
        // "0".
        int recoveryWindowDays = 0;
        int redundancyCount = 0;
        
        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;
            try {
                HashMap<String, String> binds = new HashMap<String, String>();
                DBUtil dbutil = DBUtil.getInstance(connection);
                dbutil.setRaiseError(true);
                resultSet = dbutil.executeOracleQuery(getQuery(connection, "getRetentionPolicies"), binds);
                if (resultSet != null) {
                    // The last row read wins; no rows leaves the defaults.
                    while (resultSet.next()) {
                        retentionPolicy = resultSet.getString(RETENTION_POLICY);
                        // getInt returns 0 for a SQL NULL, so a policy that has no window or count
                        // reads as 0.
                        recoveryWindowDays = resultSet.getInt(RECOVERY_WINDOW_DAYS);
                        redundancyCount = resultSet.getInt(REDUNDANCY_COUNT);
                    }
                }
            } catch (SQLException e) {
                // On failure the warning is logged and the dialog opens with the values read so
                // far.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }
        
        final ActionControl retentionPolicyCtl = new ComboBoxActionControl(RETENTION_POLICY, DbaNavigatorResources.getString("RETENTION_POLICY_LABEL"), new String[] { RETAIN_ALL, RETAIN_FOR_WINDOW, RETAIN_REDUNDANT }, retentionPolicy);
        // The integer format restricts the field to whole numbers, and the text is read back with
        // Integer.parseInt in getScript.
        final ActionControl recoveryWindowDaysCtl = new TextBoxActionControl(RECOVERY_WINDOW_DAYS, DbaNavigatorResources.getString("RECOVERY_WINDOW_DAYS_LABEL"), Integer.toString(recoveryWindowDays), TextBoxActionControl.getIntegerFormat());
        final ActionControl redundancyCountCtl = new TextBoxActionControl(REDUNDANCY_COUNT, DbaNavigatorResources.getString("REDUNDANCY_COUNT_LABEL"), Integer.toString(redundancyCount), TextBoxActionControl.getIntegerFormat());
   
        // Sets the initial enabled state for the loaded policy, because the listener below only
        // reacts to later changes.
        onChangePolicy(retentionPolicyCtl, recoveryWindowDaysCtl, redundancyCountCtl);
        
        // Any property change on the combo box re-runs the enable logic, not just a change of
        // selection.
        retentionPolicyCtl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                onChangePolicy(retentionPolicyCtl, recoveryWindowDaysCtl, redundancyCountCtl);
            }
        });
        
        List<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(retentionPolicyCtl);
        actionControls.add(recoveryWindowDaysCtl);
        actionControls.add(redundancyCountCtl);
        actionControls.add(new SeperatorActionControl());
        // The RMAN script control sits after the separator, below the policy fields.
        actionControls.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman"));
        
        return actionControls;
    }
    
    /**
     * RETAIN_ALL disables both number fields, RETAIN_FOR_WINDOW enables only the days field, and
     * RETAIN_REDUNDANT enables only the count field. Any other value leaves both fields as they
     * were.
     */
    private void onChangePolicy(ActionControl retentionPolicyCtl, ActionControl recoveryWindowDaysCtl,
                                    ActionControl redundancyCountCtl) {
        String retentionPolicy = retentionPolicyCtl.getValue().get();
        if (retentionPolicy.equals(RETAIN_ALL)) {
            recoveryWindowDaysCtl.enableUI(false);
            redundancyCountCtl.enableUI(false);
        } else if (retentionPolicy.equals(RETAIN_FOR_WINDOW)) {
            recoveryWindowDaysCtl.enableUI(true);
            redundancyCountCtl.enableUI(false);
        } else if (retentionPolicy.equals(RETAIN_REDUNDANT)) {
            recoveryWindowDaysCtl.enableUI(false);
            redundancyCountCtl.enableUI(true);
        }
    }
   
    /**
     * Both number fields are parsed whatever policy is chosen, so empty or non-numeric text in a
     * disabled field still throws NumberFormatException. A window of 7 gives CONFIGURE RETENTION
     * POLICY TO RECOVERY WINDOW OF 7 DAYS;, a redundancy of 2 gives CONFIGURE RETENTION POLICY TO
     * REDUNDANCY 2;, and RETAIN_ALL gives CONFIGURE RETENTION POLICY TO NONE;.
     */
    protected String getScript(ActionDialog.Values values) {
        StringBuffer sb = new StringBuffer();
        String retentionPolicy = values.get(RETENTION_POLICY);
        int recoveryWindowDays = Integer.parseInt(values.get(RECOVERY_WINDOW_DAYS));
        int redundancyCount = Integer.parseInt(values.get(REDUNDANCY_COUNT));
        
        sb.append("CONFIGURE RETENTION POLICY TO ");
        if (retentionPolicy.equals(RETAIN_ALL)) {
            sb.append("NONE");
        } else if (retentionPolicy.equals(RETAIN_FOR_WINDOW)) {
            sb.append("RECOVERY WINDOW OF ");
            sb.append(recoveryWindowDays);
            sb.append(" DAYS");
        } else if (retentionPolicy.equals(RETAIN_REDUNDANT)) {
            sb.append("REDUNDANCY ");
            sb.append(redundancyCount);
        }
      
        sb.append(";\n");
        
        return sb.toString();
    }
}
