/*
 * Builds the unplug dialog and an anonymous PL/SQL block that unplugs a pluggable database and
 * then drops it. The action's args pick the mode. PDBS fixes the name to the selected object and
 * defaults the XML file to that name plus ".XML". CONTAINER offers a combo of pluggable databases
 * and defaults to "PDB.XML". createControls stores the connection that getScript later uses to
 * read the current state, so it must run first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.FilePathActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class UnplugPdbsAction extends PdbsAction {
    private static final String PDB_NAME = "PdbName";
    private static final String XML_FILE = "XmlFile";
    private static final String HELP_ID = "f1_dba_unplug_pdb_html";
    /**
     * Set in createControls and read in getScript.
     */
    private Connection connection;

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("UNPLUG_PDB_TITLE");
        
    }

    private enum Operation {
        CONTAINER, PDBS
    };

    private Operation getOperation() {
        // The args must be exactly "CONTAINER" or "PDBS", or valueOf throws
        // IllegalArgumentException.
        return Operation.valueOf(getArgs());
    }

    @Override
    protected List<ActionControl> createControls(Connection con) {
        ActionControl pdbName;
        FilePathActionControl xmlFile;
        if (getOperation() == Operation.PDBS) {
            pdbName = new TextBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), getObjectName());
            // In this mode the name comes from the selected object and cannot be changed.
            pdbName.setEditable(false);
            xmlFile = new FilePathActionControl(XML_FILE, DbaNavigatorResources.getString("XML_FILE"), getObjectName() + ".XML", JFileChooser.FILES_ONLY);
        } else {
            // The seed database is left out of the choices.
            final String sql1 = "select name from v$pdbs where name != 'PDB$SEED'";

            pdbName = new SqlComboBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), con, sql1);
            xmlFile = new FilePathActionControl(XML_FILE, DbaNavigatorResources.getString("XML_FILE"), "PDB.XML", JFileChooser.FILES_ONLY);
        }
        connection = con;
        List<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(pdbName);
        controls.add(xmlFile);
        return controls;
    }

    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuilder script = new StringBuilder();

        String t = "    ";
        script.append("BEGIN");
        // The current state is read first and passed, with the target MOUNTED, to toggleState
        // together with the script builder and indent.
        State currentState = getState(connection, values.get(PDB_NAME));
        toggleState(script, values.get(PDB_NAME), currentState, State.MOUNTED, t);
        // The name is double-quoted to keep its exact case, and the file path's quotes are doubled
        // because the statement sits inside a PL/SQL string. E.g. file A.XML yields UNPLUG INTO
        // ''A.XML''', which runs as UNPLUG INTO 'A.XML'.
        script.append("\n" + t + "EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"");
        script.append(values.get(PDB_NAME) + "\"");

        script.append(" UNPLUG INTO ''");
        script.append(values.get(XML_FILE) + "''';");

        // The database is dropped only after the unplug; KEEP DATAFILES leaves its datafiles on
        // disk.
        script.append("\n" + t + "EXECUTE IMMEDIATE 'DROP PLUGGABLE DATABASE \"" + values.get(PDB_NAME) + "\" KEEP DATAFILES';");

        script.append("\nEND;");
        return script.toString();
    }
}
