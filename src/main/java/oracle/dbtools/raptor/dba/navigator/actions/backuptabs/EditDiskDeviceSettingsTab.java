/*
 * Builds the controls of a dialog tab for disk device backup settings and reads the chosen values
 * back. createControls runs the getDiskDeviceSettings query under the shared connection lock and
 * keeps the parallelism, backup type and location it returns. These become the initial values of
 * an integer text box, a type combo box and a location text box. The static getters and type tests
 * read the same lookup keys after the dialog is filled in.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backuptabs;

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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditDiskDeviceSettingsTab extends ActionDialogTab {
    public static final String DISK_PARALLELISM = "DISK_PARALLELISM";
    public static final String DISK_BACKUP_TYPE = "DISK_BACKUP_TYPE";
    public static final String DISK_BACKUP_LOCATION = "DISK_BACKUP_LOCATION";
    /**
     * The three backup type constants are localized labels; they serve both as the combo choices
     * and as the values the type tests compare against, so a chosen entry equals one of them.
     */
    public static final String BACKUP_SET_TYPE = DbaNavigatorResources.getString("BACKUP_SET_TYPE");
    public static final String COMPRESSED_BACKUP_SET_TYPE = DbaNavigatorResources.getString("COMPRESSED_BACKUP_SET_TYPE");
    public static final String IMAGE_COPY_TYPE = DbaNavigatorResources.getString("IMAGE_COPY_TYPE");
    /**
     * True only after the no-argument constructor; it adds a separator and an RMAN script
     * processor control at the end of the list.
     */
    private boolean _includeProcessorCtl = true;

    public EditDiskDeviceSettingsTab() {
        super(null, null);
    }

    /**
     * Takes its title from DISK_DEVICE_TAB and leaves the processor controls out.
     */
    public EditDiskDeviceSettingsTab(String id) {
        super(id, DbaNavigatorResources.getString("DISK_DEVICE_TAB"));
        _includeProcessorCtl = false;
    }

    @Override
    public List<ActionControl> createControls(Connection connection) {
        // Defaults kept when the lock is not obtained, the query throws or no rows return:
        // parallelism 0, with null type and location.
        int diskParallelism = 0;
        String diskBackupType = null;
        String diskBackupLocation = null;

        if (Connections.getInstance().lock(connection)) {
            ResultSet rs = null;
            try {

                Map<String, String> queryParams = new HashMap<String, String>();
                DBUtil du = DBUtil.getInstance(connection);
                du.setRaiseError(true);
                rs = du.executeOracleQuery(getQuery(connection, "getDiskDeviceSettings"), queryParams);
                if (rs != null) {
                    // With several rows, the last one supplies the values.
                    while (rs.next()) {
                        diskParallelism = rs.getInt("DISK_PARALLELISM");
                        diskBackupType = rs.getString("DISK_BACKUP_TYPE");
                        diskBackupLocation = rs.getString("DISK_BACKUP_LOCATION");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }

        // Shows the fetched parallelism as text in the integer format, e.g. the default 0 appears
        // as 0.
        TextBoxActionControl parallelism = new TextBoxActionControl(
                DISK_PARALLELISM,
                DbaNavigatorResources.getString("PARALLELISM_LABEL"),
                Integer.toString(diskParallelism),
                TextBoxActionControl.getIntegerFormat());

        // The fetched type is passed as the initial value among the three localized labels.
        ComboBoxActionControl backupTypeCtl = new ComboBoxActionControl(
                DISK_BACKUP_TYPE,
                DbaNavigatorResources.getString("BACKUP_TYPE_LABEL"),
                new String[]{
                        BACKUP_SET_TYPE,
                        COMPRESSED_BACKUP_SET_TYPE,
                        IMAGE_COPY_TYPE
                },
                diskBackupType);

        TextBoxActionControl backupLctnCtl = new TextBoxActionControl(
                DISK_BACKUP_LOCATION,
                DbaNavigatorResources.getString("BACKUP_LOCATION_LABEL"),
                diskBackupLocation);

        List<ActionControl> result = new ArrayList<ActionControl>();
        result.add(parallelism);
        result.add(backupTypeCtl);
        result.add(backupLctnCtl);
        if (_includeProcessorCtl) {
            result.add(new SeperatorActionControl());
            result.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman"));
        }
        return result;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored text is not a whole number, for
     * example an empty field.
     */
    public static int getDiskParallelism(ActionDialog.Lookup lookup) {
        String vParallel = lookup.get(DISK_PARALLELISM);
        return (Integer.parseInt(vParallel));
    }

    /**
     * Exact comparison with the localized label, so it is true only for the plain backup set
     * choice.
     */
    public static boolean isBackupSetType(ActionDialog.Lookup lookup) {
        String vDiskBackupType = lookup.get(DISK_BACKUP_TYPE);
        return (vDiskBackupType.equals(BACKUP_SET_TYPE));
    }

    /**
     * True only when the chosen entry equals the localized compressed backup set label.
     */
    public static boolean isCompressedBackupSetType(ActionDialog.Lookup lookup) {
        String vDiskBackupType = lookup.get(DISK_BACKUP_TYPE);
        return (vDiskBackupType.equals(COMPRESSED_BACKUP_SET_TYPE));
    }

    /**
     * True only when the chosen entry equals the localized image copy label.
     */
    public static boolean isImageCopyType(ActionDialog.Lookup lookup) {
        String vDiskBackupType = lookup.get(DISK_BACKUP_TYPE);
        return (vDiskBackupType.equals(IMAGE_COPY_TYPE));
    }

    public static String getDiskBackupLocation(ActionDialog.Lookup lookup) {
        return lookup.get(DISK_BACKUP_LOCATION);
    }
}
