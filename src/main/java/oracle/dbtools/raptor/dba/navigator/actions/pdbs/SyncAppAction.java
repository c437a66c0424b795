/*
 * Defines a dialog action whose one control is a text box holding the selected pluggable
 * database's name. It returns a three-statement script: switch the session into that container,
 * synchronize all applications there, then switch back to CDB$ROOT.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class SyncAppAction extends PdbsAction {
    private static final String PDB_NAME = "PdbName";
    private static final String HELP_ID = "f1_dba_sync_app_html";

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("SYNC_APP_TITLE");
    }

    @Override
    protected List<ActionControl> createControls(Connection con) {
        // The box is prefilled with the object name, but getScript does not read its value; it
        // takes the name from getDBObject().
        ActionControl pdbName = new TextBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), getObjectName());
        List<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(pdbName);
        return controls;
    }

    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuilder script = new StringBuilder();
        // The container name is appended without quotes.
        script.append("ALTER SESSION SET CONTAINER = " + getDBObject().getObjectName() + ";\n");
        script.append("ALTER PLUGGABLE DATABASE APPLICATION ALL SYNC;\n");
        // The last statement returns the session to the root so later work in the same session
        // does not run inside the pluggable database.
        script.append("ALTER SESSION SET CONTAINER = CDB$ROOT;\n");
        return script.toString();
    }
}
