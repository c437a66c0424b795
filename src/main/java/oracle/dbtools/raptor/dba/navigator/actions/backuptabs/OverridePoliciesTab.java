/*
 * Builds the controls of a dialog tab for overriding backup policies and reads the choices back.
 * No database query is made. The two whole-database check boxes are added only when the
 * constructor flag is set; the retention combo box and retention time box are always added. A
 * listener on the combo box ties the time box's enabled state to the chosen entry, and the static
 * getters parse the stored lookup values.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backuptabs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class OverridePoliciesTab extends ActionDialogTab {
    public static final String BACKUP_UNCHANGED_FILES = "BACKUP_UNCHANGED_FILES";
    public static final String OVERRIDE_TABLESPACE_EXCLUSIONS = "OVERRIDE_TABLESPACE_EXCLUSIONS";
    public static final String OVERRIDE_RETENTION_POLICY = "OVERRIDE_RETENTION_POLICY";
    public static final String RETENTION_TIME = "RETENTION_TIME";
    /**
     * Localized labels that serve both as the combo choices and as the values isDoNotOverride and
     * isKeepForPeriod compare with.
     */
    private static final String DO_NOT_OVERRIDE = DbaNavigatorResources.getString("DO_NOT_OVERRIDE");
    private static final String KEEP_FOR_PERIOD = DbaNavigatorResources.getString("KEEP_FOR_PERIOD");
    /**
     * When false, the backup-unchanged-files and tablespace-exclusion check boxes are left out of
     * the tab.
     */
    private boolean _includeWholeDatabasePolicies = true;

    public OverridePoliciesTab(String id, boolean includeWholeDatabasePolicies) {
        super(id, DbaNavigatorResources.getString("OVERRIDE_POLICIES_TAB"));
        _includeWholeDatabasePolicies = includeWholeDatabasePolicies;
    }

    @Override
    public List<ActionControl> createControls(Connection connection) {
        // Stays null when whole-database policies are excluded; the null checks further down then
        // skip it.
        BooleanCheckBoxActionControl backupUnchangedFilesCtl = null;
        if (_includeWholeDatabasePolicies) {
            backupUnchangedFilesCtl = new BooleanCheckBoxActionControl(
                    BACKUP_UNCHANGED_FILES,
                    DbaNavigatorResources.getString("BACKUP_UNCHANGED_FILES_LABEL"),
                    false);
        }

        BooleanCheckBoxActionControl overrideTablespaceCtl = null;
        if (_includeWholeDatabasePolicies) {
            overrideTablespaceCtl = new BooleanCheckBoxActionControl(
                    OVERRIDE_TABLESPACE_EXCLUSIONS,
                    DbaNavigatorResources.getString("OVERRIDE_TABLESPACE_EXCLUSIONS_LABEL"),
                    false);
        }

        // Starts on DO_NOT_OVERRIDE, which matches the time box being disabled below.
        ComboBoxActionControl overrideRetentionCtl = new ComboBoxActionControl(
                OVERRIDE_RETENTION_POLICY,
                DbaNavigatorResources.getString("OVERRIDE_RETENTION_POLICY_LABEL"),
                new String[]{DO_NOT_OVERRIDE, KEEP_FOR_PERIOD},
                DO_NOT_OVERRIDE);

        // Default retention of 31, disabled until the keep period entry is chosen.
        final TextBoxActionControl retentionTimeCtl = new TextBoxActionControl(
                RETENTION_TIME,
                DbaNavigatorResources.getString("RETENTION_TIME_LABEL"),
                "31",
                TextBoxActionControl.getIntegerFormat());
        retentionTimeCtl.enableUI(false);

        // Retention time is only editable when a keep period is chosen
        final ComboBoxActionControl finalOverrideRetentionCtl = overrideRetentionCtl;
        // Reacts to every property change of the combo box by rereading its value, so switching
        // back to DO_NOT_OVERRIDE disables the time box again.
        overrideRetentionCtl.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                boolean enable = finalOverrideRetentionCtl.getValue().get().equals(KEEP_FOR_PERIOD);
                retentionTimeCtl.enableUI(enable);
            }
        });

        // Order in the tab: the optional check boxes first, then the retention combo box and the
        // time box.
        List<ActionControl> ctlList = new ArrayList<ActionControl>();
        if (backupUnchangedFilesCtl != null) {
            ctlList.add(backupUnchangedFilesCtl);
        }
        if (overrideTablespaceCtl != null) {
            ctlList.add(overrideTablespaceCtl);
        }
        ctlList.add(overrideRetentionCtl);
        ctlList.add(retentionTimeCtl);

        return ctlList;
    }

    /**
     * parseBoolean gives false for a null value, so a null lookup value reads as not set.
     */
    public static boolean isBackupUnchangedFiles(ActionDialog.Lookup lookup) {
        return (Boolean.parseBoolean(lookup.get(BACKUP_UNCHANGED_FILES)));
    }

    public static boolean isOverrideTablespaceExclusions(ActionDialog.Lookup lookup) {
        return (Boolean.parseBoolean(lookup.get(OVERRIDE_TABLESPACE_EXCLUSIONS)));
    }

    /**
     * Exact comparison with the localized label; any other entry gives false.
     */
    public static boolean isDoNotOverride(ActionDialog.Lookup lookup) {
        String vOverrideRetentionPolicy = lookup.get(OVERRIDE_RETENTION_POLICY);
        return (vOverrideRetentionPolicy.equals(DO_NOT_OVERRIDE));
    }

    public static boolean isKeepForPeriod(ActionDialog.Lookup lookup) {
        String vOverrideRetentionPolicy = lookup.get(OVERRIDE_RETENTION_POLICY);
        return (vOverrideRetentionPolicy.equals(KEEP_FOR_PERIOD));
    }

    /**
     * Integer.parseInt of the stored text; text that is not an integer throws
     * NumberFormatException.
     */
    public static int getRetentionTime(ActionDialog.Lookup lookup) {
        String vRetentionTime = lookup.get(RETENTION_TIME);
        return (Integer.parseInt(vRetentionTime));
    }
}
