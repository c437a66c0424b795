/*
 * Builds the controls of a dialog tab for the number of copies made in tape backup sets and reads
 * them back. createControls reads the datafile and archive log copy counts with the
 * getTapeBackupSetSettings query under the shared connection lock. It shows them in two integer
 * text boxes. The static getters parse the values stored under the same lookup keys.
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
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditTapeBackupSetSettingsTab extends ActionDialogTab {
    public static final String DATAFILE_COPIES = "DATAFILE_COPIES";
    public static final String ARCHIVELOG_COPIES = "ARCHIVELOG_COPIES";
    /**
     * Stays true only after the no-argument constructor, which adds a separator and an RMAN script
     * processor control after the two text boxes.
     */
    private boolean _includeProcessorAction = true;

    public EditTapeBackupSetSettingsTab() {
        super(null, null);
    }

    /**
     * Takes its title from TAPE_BACKUP_SET_TAB and drops the processor controls.
     */
    public EditTapeBackupSetSettingsTab(String id) {
        super(id, DbaNavigatorResources.getString("TAPE_BACKUP_SET_TAB"));
        _includeProcessorAction = false;
    }

    @Override
    public List<ActionControl> createControls(Connection connection) {
        // Both counts start at 0, which the text boxes show when the lock is not obtained, the
        // query throws or no row returns.
        int dataFileCopies = 0;
        int archiveLogCopies = 0;

        if (Connections.getInstance().lock(connection)) {
            ResultSet rs = null;
            try {
                Map<String, String> queryParams = new HashMap<String, String>();
                DBUtil du = DBUtil.getInstance(connection);
                du.setRaiseError(true);
                rs = du.executeOracleQuery(getQuery(connection, "getTapeBackupSetSettings"), queryParams);
                if (rs != null) {
                    // If several rows return, the last row read supplies the values.
                    while (rs.next()) {
                        dataFileCopies = rs.getInt("DATAFILE_COPIES");
                        archiveLogCopies = rs.getInt("ARCHIVELOG_COPIES");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                // Unlocks in finally, so the connection lock is released even after a logged
                // SQLException.
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }

        // Both counts are shown as integer-formatted text, e.g. 0 becomes 0.
        TextBoxActionControl dataFileCopiesCtl = new TextBoxActionControl(
                DATAFILE_COPIES,
                DbaNavigatorResources.getString("DATAFILE_COPIES_LABEL"),
                Integer.toString(dataFileCopies),
                TextBoxActionControl.getIntegerFormat());

        TextBoxActionControl archiveLogCopiesCtl = new TextBoxActionControl(
                ARCHIVELOG_COPIES,
                DbaNavigatorResources.getString("ARCHIVELOG_COPIES_LABEL"),
                Integer.toString(archiveLogCopies),
                TextBoxActionControl.getIntegerFormat());

        List<ActionControl> result = new ArrayList<ActionControl>();
        result.add(dataFileCopiesCtl);
        result.add(archiveLogCopiesCtl);
        if (_includeProcessorAction) {
            result.add(new SeperatorActionControl());
            result.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman"));
        }
        return result;
    }

    /**
     * Parses the text under DATAFILE_COPIES; text that is not an integer throws
     * NumberFormatException.
     */
    public static int getDatafileCopies(ActionDialog.Lookup lookup) {
        String sValue = lookup.get(DATAFILE_COPIES);
        return (Integer.parseInt(sValue));
    }

    /**
     * Parses the text under ARCHIVELOG_COPIES in the same way, with the same NumberFormatException
     * on non-integer text.
     */
    public static int getArchiveLogCopies(ActionDialog.Lookup lookup) {
        String sValue = lookup.get(ARCHIVELOG_COPIES);
        return (Integer.parseInt(sValue));
    }
}
