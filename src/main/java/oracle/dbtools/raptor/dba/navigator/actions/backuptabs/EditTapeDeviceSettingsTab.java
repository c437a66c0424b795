/*
 * Builds the controls of a dialog tab for tape device backup settings and reads the chosen values
 * back. createControls reads parallelism, backup type and library parameters with the
 * getTapeDeviceSettings query under the shared connection lock. It then seeds an integer text box,
 * a two-choice type combo box and a parameters text box. The static getters read the values back
 * by the same keys.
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

public class EditTapeDeviceSettingsTab extends ActionDialogTab {
    // The tape controls use the same lookup keys as the disk device controls
    public static final String TAPE_PARALLELISM = "DISK_PARALLELISM";
    public static final String TAPE_BACKUP_TYPE = "DISK_BACKUP_TYPE";
    public static final String LIB_PARAMS = "DISK_BACKUP_LOCATION";
    /**
     * Localized labels used both as the combo choices and as the values the type tests compare
     * against; unlike the disk tab, no image copy choice exists.
     */
    public static final String BACKUP_SET_TYPE = DbaNavigatorResources.getString("BACKUP_SET_TYPE");
    public static final String COMPRESSED_BACKUP_SET_TYPE = DbaNavigatorResources.getString("COMPRESSED_BACKUP_SET_TYPE");
    /**
     * True only after the no-argument constructor, which keeps the separator and RMAN script
     * processor control at the end.
     */
    private boolean _includeProcessorAction = true;

    public EditTapeDeviceSettingsTab() {
        super(null, null);
    }

    /**
     * Takes its title from TAPE_DEVICE_TAB and leaves the processor controls out.
     */
    public EditTapeDeviceSettingsTab(String id) {
        super(id, DbaNavigatorResources.getString("TAPE_DEVICE_TAB"));
        _includeProcessorAction = false;
    }

    @Override
    public List<ActionControl> createControls(Connection connection) {
        // Defaults kept when the lock is not obtained, the query throws or no rows return:
        // parallelism 0, with null type and parameters.
        int tapeParallelism = 0;
        String tapeBackupType = null;
        String libParams = null;

        if (Connections.getInstance().lock(connection)) {
            ResultSet rs = null;
            try {
                Map<String, String> queryParams = new HashMap<String, String>();
                DBUtil du = DBUtil.getInstance(connection);
                du.setRaiseError(true);
                rs = du.executeOracleQuery(getQuery(connection, "getTapeDeviceSettings"), queryParams);

                if (rs != null) {
                    while (rs.next()) {
                        // The query columns carry TAPE_ names, while the controls store their
                        // values under the disk key names; the last row read wins.
                        tapeParallelism = rs.getInt("TAPE_PARALLELISM");
                        tapeBackupType = rs.getString("TAPE_BACKUP_TYPE");
                        libParams = rs.getString("TAPE_LIBRARY_PARAMS");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }

        TextBoxActionControl tapeParallelismCtl = new TextBoxActionControl(
                TAPE_PARALLELISM,
                DbaNavigatorResources.getString("PARALLELISM_LABEL"),
                Integer.toString(tapeParallelism),
                TextBoxActionControl.getIntegerFormat());

        // Only the plain and compressed backup set labels are offered, with the fetched type as
        // the initial value.
        ComboBoxActionControl tapeBackupTypeCtl = new ComboBoxActionControl(
                TAPE_BACKUP_TYPE,
                DbaNavigatorResources.getString("BACKUP_TYPE_LABEL"),
                new String[]{
                        BACKUP_SET_TYPE,
                        COMPRESSED_BACKUP_SET_TYPE
                },
                tapeBackupType);

        TextBoxActionControl libParamsCtl = new TextBoxActionControl(
                LIB_PARAMS,
                DbaNavigatorResources.getString("BACKUP_LIB_PARAMS_LABEL"),
                libParams);

        List<ActionControl> result = new ArrayList<ActionControl>();
        result.add(tapeParallelismCtl);
        result.add(tapeBackupTypeCtl);
        result.add(libParamsCtl);
        if (_includeProcessorAction) {
            result.add(new SeperatorActionControl());
            result.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman"));
        }
        return result;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a whole number.
     */
    public static int getTapeParallelism(ActionDialog.Lookup lookup) {
        String sValue = lookup.get(TAPE_PARALLELISM);
        return Integer.parseInt(sValue);
    }

    /**
     * True only when the chosen entry equals the localized plain backup set label.
     */
    public static boolean isBackupSetType(ActionDialog.Lookup lookup) {
        String vTapeBackupType = lookup.get(TAPE_BACKUP_TYPE);
        return (vTapeBackupType.equals(BACKUP_SET_TYPE));
    }

    /**
     * True only when the chosen entry equals the localized compressed backup set label.
     */
    public static boolean isCompressedBackupSetType(ActionDialog.Lookup lookup) {
        String vTapeBackupType = lookup.get(TAPE_BACKUP_TYPE);
        return (vTapeBackupType.equals(COMPRESSED_BACKUP_SET_TYPE));
    }

    /**
     * Returns the library parameters text as entered, stored under the disk location key.
     */
    public static String getLibParams(ActionDialog.Lookup lookup) {
        return lookup.get(LIB_PARAMS);
    }
}
