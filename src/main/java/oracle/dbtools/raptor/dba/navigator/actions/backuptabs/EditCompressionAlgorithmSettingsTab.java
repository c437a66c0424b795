/*
 * Builds the controls of a dialog tab for backup compression settings and reads the chosen values
 * back. createControls first collects the release choices from the JDBC metadata. It then gets the
 * algorithm names and the current settings, running each query under the shared connection lock,
 * which a finally block releases. The current values become the initial values of two combo boxes
 * and a check box. The static getters read the same keys from a dialog lookup once the dialog
 * holds values.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backuptabs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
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
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditCompressionAlgorithmSettingsTab extends ActionDialogTab {
    /**
     * Lookup key for the algorithm combo box and getCompressionAlgorithm; the settings query
     * column read below has the same text.
     */
    public static final String COMPRESSION_ALGORITHM = "COMPRESSION_ALGORITHM";
    public static final String ALGORITHM_RELEASE = "ALGORITHM_RELEASE";
    public static final String OPTIMIZE_FOR_LOAD = "OPTIMIZE_FOR_LOAD";
    /**
     * Stays true only after the no-argument constructor; createControls then appends a separator
     * and an RMAN script processor control after the three settings controls.
     */
    private boolean _includeProcessorAction = true;

    /**
     * Leaves id and title null and keeps the processor controls in the tab.
     */
    public EditCompressionAlgorithmSettingsTab() {
        super(null, null);
    }

    /**
     * Takes its title from the COMPRESSION_TAB resource and leaves the processor controls out.
     */
    public EditCompressionAlgorithmSettingsTab(String id) {
        super(id, DbaNavigatorResources.getString("COMPRESSION_TAB"));
        _includeProcessorAction = false;
    }

    @Override
    public List<ActionControl> createControls(Connection connection) {
        // DEFAULT is always the first release choice, so the combo still has an entry when the
        // metadata call throws.
        List<String> releaseValues = new ArrayList<String>();
        releaseValues.add("DEFAULT");
        try {
            DatabaseMetaData dbmd = connection.getMetaData();
            int majorVersion = dbmd.getDatabaseMajorVersion();
            int minorVersion = dbmd.getDatabaseMinorVersion();
            // Builds a five-part release from the server version, e.g. major 19 and minor 3 give
            // 19.3.0.0.0.
            releaseValues.add(Integer.toString(majorVersion) + "." + minorVersion + ".0.0.0");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }

        String[] options = new String[releaseValues.size()];
        releaseValues.toArray(options);

        // Stays empty on an 11 or later database when the lock is not obtained or the query
        // throws, leaving the algorithm combo without choices.
        String[] algOps = new String[0];
        // From major version 11 the names come from the getCompressionAlgorithmNames query; older
        // databases are offered only BASIC.
        if (DbaUtil.getDatabaseMajorVersion(connection) >= 11) {
            if (Connections.getInstance().lock(connection)) {
                ResultSet rs = null;
                try {
                    Map<String, String> queryParams = new HashMap<String, String>();
                    DBUtil du = DBUtil.getInstance(connection);
                    du.setRaiseError(true);
                    rs = du.executeOracleQuery(getQuery(connection, "getCompressionAlgorithmNames"), queryParams);
                    List<String> cAlgOps = new ArrayList<String>();
                    if (rs != null) {
                        while (rs.next()) {
                            cAlgOps.add(rs.getString("ALGORITHM_NAME"));
                        }
                    }
                    algOps = new String[cAlgOps.size()];
                    cAlgOps.toArray(algOps);
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                } finally {
                    // Runs on success and failure alike, closing the result set before the lock is
                    // released.
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(connection);
                }
            }
        } else {
            algOps = new String[]{"BASIC"};
        }

        // Initial values kept when the settings query is skipped, throws or returns no rows: null
        // name and release, and an unchecked box.
        String algName = null;
        String algRelease = null;
        boolean optLoad = false;

        if (Connections.getInstance().lock(connection)) {
            ResultSet rs = null;
            try {

                Map<String, String> queryParams = new HashMap<String, String>();
                DBUtil du = DBUtil.getInstance(connection);
                du.setRaiseError(true);
                rs = du.executeOracleQuery(getQuery(connection, "getCompressionAlgorithmSettings"), queryParams);
                if (rs != null) {
                    // If several rows come back, the last row's values are kept.
                    while (rs.next()) {
                        algName = rs.getString("COMPRESSION_ALGORITHM");
                        algRelease = rs.getString("ALGORITHM_RELEASE");
                        String optRead = rs.getString("OPTIMIZE_FOR_LOAD");
                        // Only the exact upper-case text TRUE checks the box; lower-case true or
                        // any other text leaves it false.
                        optLoad = (optRead.equals("TRUE")) ? true : false;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }

        ComboBoxActionControl compAlgorithm = new ComboBoxActionControl(COMPRESSION_ALGORITHM,
                DbaNavigatorResources.getString("BACKUP_ALGORITHM_NAME_LABEL"),
                algOps,
                algName);

        ComboBoxActionControl algRelControl = new ComboBoxActionControl(ALGORITHM_RELEASE,
                DbaNavigatorResources.getString("BACKUP_RELEASE_LABEL"),
                options,
                algRelease);

        BooleanCheckBoxActionControl optimizeForCtl = new BooleanCheckBoxActionControl(OPTIMIZE_FOR_LOAD,
                DbaNavigatorResources.getString("OPTIMIZE_FOR_LOAD_LABEL"),
                optLoad);

        // The three settings controls always come first, in this order.
        List<ActionControl> result = new ArrayList<ActionControl>();
        result.add(compAlgorithm);
        result.add(algRelControl);
        result.add(optimizeForCtl);
        if (_includeProcessorAction) {
            result.add(new SeperatorActionControl());
            result.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman"));
        }
        return result;
    }

    public static String getCompressionAlgorithm(ActionDialog.Lookup lookup) {
        return lookup.get(COMPRESSION_ALGORITHM);
    }

    public static String getAlgorithmRelease(ActionDialog.Lookup lookup) {
        return lookup.get(ALGORITHM_RELEASE);
    }

    /**
     * Boolean.parseBoolean accepts true in any letter case and gives false for null or any other
     * text.
     */
    public static boolean isOptimizeForLoad(ActionDialog.Lookup lookup) {
        String value = lookup.get(OPTIMIZE_FOR_LOAD);
        return (Boolean.parseBoolean(value));}
}
