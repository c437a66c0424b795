/*
 * Dialog action that builds a CREATE PLUGGABLE DATABASE ... AS APPLICATION CONTAINER statement
 * from five controls: name, admin user, admin password, file name conversion and storage. The name
 * field also drives the file name conversion control, both when it is created and on each change,
 * so its rules follow PDB$SEED and the current name.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.PasswordActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class CreateAppRootAction extends ActionDialog {
	/**
	 * Keys shared by createControls and getScript; each control's value is read back under the
	 * same key.
	 */
	private static final String PDB_NAME = "PdbName";
	private static final String ADMIN_NAME = "AdminName";
	private static final String ADMIN_PASS = "AdminPass";
	private static final String FILE_CONVERT_TYPE = "FileConvertType";
	private static final String PDB_STORAGE = "PDBStorage";

	/**
	 * Help topic id returned to the dialog framework.
	 */
	private final static String HELP_ID = "f1_dba_create_approot_html";

    @Override
	protected String getHelpId() {
		return HELP_ID;
	}

    @Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("CREATE_APPROOT");
    }

    @Override
	protected List<ActionControl> createControls(final Connection conn) {
    	
		TextBoxActionControl pdbName		= new TextBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), "NEW_PDB");
		TextBoxActionControl adminName		= new TextBoxActionControl(ADMIN_NAME, DbaNavigatorResources.getString("ADMIN_NAME"), "Admin");
		PasswordActionControl adminPass		= new PasswordActionControl(ADMIN_PASS, DbaNavigatorResources.getString("ADMIN_PASS"));
		// Seeded with the name field's initial value, "NEW_PDB", so its conversion rules exist
		// before the user edits the name.
		final FileNameConvertControl fileNameConvert = new FileNameConvertControl(FILE_CONVERT_TYPE, 
				DbaNavigatorResources.getString("FILE_NAME_CONVERT_LABEL"), conn, Boolean.TRUE, pdbName.getValue().get());
		PdbStorageControl storage	= new PdbStorageControl(PDB_STORAGE,  DbaNavigatorResources.getString("STORAGE_LABEL"));

		// Every property change on the name field rebuilds the conversion rules from PDB$SEED with
		// the current name.
		pdbName.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				fileNameConvert.resetSourcePdbName(conn, "PDB$SEED", pdbName.getValue().get());
			}
		});
		
		List<ActionControl> list = new ArrayList<ActionControl>();
		list.add(pdbName);
		list.add(adminName);
		list.add(adminPass);
		list.add(fileNameConvert);
		list.add(storage);
        return list;
      }
	
    @Override
	protected String getScript(Values values) {
    	// Builds one statement, e.g. CREATE PLUGGABLE DATABASE "NEW_PDB" AS APPLICATION CONTAINER
    	// ADMIN USER "Admin" IDENTIFIED BY "pw", then the file name convert and storage clauses.
    	StringBuffer sb = new StringBuffer();
        // Empty indent passed to both clause helpers so their text continues the same statement.
        String indent = "";
        
        sb.append("CREATE PLUGGABLE DATABASE ");
        
        // Double quotes make Oracle keep the name's exact case rather than folding it to upper
        // case.
        sb.append("\"");
        sb.append(values.get(PDB_NAME));
        sb.append("\"");

        sb.append(" AS APPLICATION CONTAINER ");

        sb.append("ADMIN USER ");
        
        sb.append("\"");
        sb.append(values.get(ADMIN_NAME));
        sb.append("\"");
        
        sb.append(" IDENTIFIED BY ");
        sb.append("\"");
        sb.append(values.get(ADMIN_PASS));
        sb.append("\"");
        
        // now catch the file name convert rules
        sb.append(FileNameConvertControl.getFileNameConvertClause(FILE_CONVERT_TYPE, values, Boolean.FALSE, Boolean.FALSE, indent));
        
        // storage clause
        sb.append(PdbStorageControl.getStorageClause(PDB_STORAGE, values, indent));

        // Ends the script with a newline after the last clause.
        sb.append("\n");
		return sb.toString();
	}

}
