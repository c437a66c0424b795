/*
 * Builds a dialog that adds a data or temp file to a tablespace or changes an existing one, and
 * turns the entered values into ALTER statements. The mode comes from the dialog arguments:
 * CREATE_NEW starts from fixed defaults, while CREATE_LIKE and EDIT first read an existing file's
 * settings to prefill the controls. createControls also fills a map of each tablespace's temporary
 * flag, which getScript reads to choose TEMPFILE or DATAFILE, so createControls must run before
 * getScript.
 */
package oracle.dbtools.raptor.dba.navigator.actions.datafiles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Compound Dialog for Creating or Modifying data files.
 *
 */
public class CreateEditAction extends ActionDialog 
{
	private static final String FILE_NAME = "FileName";
	private static final String DIRECTORY = "FileDirectory";
	private static final String TABLESPACE = "Tablespace";
	private static final String FILE_SIZE = "FileSize";
	private static final String REUSE = "Reuse";
	private static final String AUTO_EXTEND = "AutoExtend";
	private static final String INCREMENT = "Increment";
	private static final String UNLIMITED_MAX_SIZE = "UnlimitedMaxSize";
	private static final String MAX_SIZE = "MaxSize";
    
    /**
     * Maps tablespace name to whether its TEMP column was YES; filled in createControls and looked
     * up with the selected tablespace in getScript.
     */
    private final Map<String,Boolean> tempTablespaceMap = new HashMap<String,Boolean>();
	
    @Override
    protected String getTitle(){
    	String title = null;
        
        if (getOperation() == Operation.EDIT) { 
            title = DbaNavigatorResources.getString("EDIT_DATAFILE_TITLE");
 		} else {
 			title = DbaNavigatorResources.getString("CREATE_DATAFILE_TITLE");
 		}
 		
 		return title;
    }
	/**
	 * This operation is enabled for creating or modifying a datafile.
	 */
	private static enum Operation {CREATE_NEW, CREATE_LIKE, EDIT};
	
	/**
	 * The operation depends on what is passed in as the args.
	 */
	private Operation getOperation() {
		// The arguments must be exactly CREATE_NEW, CREATE_LIKE or EDIT; any other string makes
		// valueOf throw IllegalArgumentException.
		return Operation.valueOf(getArgs());
	}
	
    /**
     * Create the controls for the Datafile Dialog.
     * @return List<ActionControl>
     */
	protected List<ActionControl> createControls(Connection connection) {
		Operation operation = getOperation();
		String objectPath = getObjectName();
		
		String fileName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
		String directory = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT") + "/";
		String tablespace = null;
		// Defaults used for CREATE_NEW or when the lookup finds nothing: sizes here are in
		// kilobytes and are multiplied by 1024 when the controls are built, so 100 becomes 102400
		// and the maximum of 1000 becomes 1024000.
		long fileSize = 100;
		boolean autoExtend = false;
		long maxFileSize = fileSize * 10;
		long increment = 100;
        boolean isOffline = false;

		// Only CREATE_LIKE and EDIT read the existing file; if the connection lock is not obtained
		// or the query throws, the failure is logged and the defaults above are kept.
		if (operation != Operation.CREATE_NEW) {
			String query = null;
			if (Connections.getInstance().lock(connection)) {
				ResultSet resultSet = null;
				try {                    
					HashMap<String, String> map = new HashMap<String, String>(3);
					map.put("FILEPATH", objectPath);

					DBUtil dbUtil = DBUtil.getInstance(connection);
					dbUtil.setRaiseError(true);

					query = getQuery(connection, "getDataFile");
					resultSet = dbUtil.executeOracleQuery(query, map);
					if (resultSet != null) {
						// Every row overwrites the fields, so with several matching rows the last
						// one wins; with none, the defaults stay.
						while (resultSet.next()) {
							String path = resultSet.getString("FILE_NAME");
							// The path is split after its last forward slash, or after its last
							// backslash if it has none: '/u01/data/users01.dbf' gives directory
							// '/u01/data/' and name 'users01.dbf'; a path with neither separator
							// gives an empty directory.
							int index = path.lastIndexOf('/');
							if (index < 0) {
								index = path.lastIndexOf('\\');
							}
							index = (index < 0) ? 0 : index + 1;
							directory = path.substring(0, index);
							// CREATE_LIKE copies only the directory and settings and keeps the
							// prompt text as the file name, so a new name must be entered.
							if (operation == Operation.EDIT) {
								fileName = path.substring(index);
							}
							tablespace = resultSet.getString("TABLESPACE_NAME");
							// Byte counts are truncated to whole kilobytes and multiplied back
							// later, so 1,000,000 bytes becomes 976 here and 999,424 in the size
							// control.
							fileSize = resultSet.getLong("BYTES") / 1024;
							autoExtend = "YES".equals(resultSet.getString("AUTOEXTENSIBLE"));
							maxFileSize = resultSet.getLong("MAXBYTES") / 1024;
							increment = resultSet.getLong("INCREMENTBYTES") / 1024;
                            isOffline = resultSet.getString("FILE_OFFLINE").equals("YES");
						}
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(	Level.WARNING, 	ex.getStackTrace()[0].toString(), ex);
				} finally {
					DBUtil.closeResultSet(resultSet);
					Connections.getInstance().unlock(connection);
				}
			}
		}
        
        // An offline file found by the lookup can be neither edited nor copied: the user sees an
        // error dialog and the exception stops the controls from being built.
        if (isOffline) {
            MessageDialog.error(Ide.getMainWindow(),
                DbaNavigatorResources.getString("CANNOT_EDIT_OFFLINE_FILE"),
                DbaNavigatorResources.getString("ERROR_TITLE"), null);
            throw new RuntimeException("Cannot edit an offline file nor use it as a template");
        }     
        
        // This lookup runs for every operation because getScript needs the temporary flag of
        // whichever tablespace ends up selected; if it does not run, the map stays empty.
        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;
            try {                    
                HashMap<String, String> map = new HashMap<String, String>(3);
                DBUtil dbUtil = DBUtil.getInstance(connection);                   
                dbUtil.setRaiseError(true);
                String query = getQuery(connection, "getTablespaces");
                resultSet = dbUtil.executeOracleQuery(query, map);
                if (resultSet != null) {
                    while (resultSet.next()) {
                        String tablespaceName = resultSet.getString("TABLESPACE_NAME");
                        boolean isTemp = (resultSet.getString("TEMP").equals("YES"));
                        tempTablespaceMap.put( tablespaceName, isTemp );
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }     
		
		ActionControl fileNameControl = new TextBoxActionControl(FILE_NAME, 
			DbaNavigatorResources.getString("FILE_NAME_LABEL"), fileName);
		ActionControl directoryControl = new TextBoxActionControl(DIRECTORY,
            DbaNavigatorResources.getString("DIRECTORY_LABEL"), directory);
		ActionControl tablespaceControl = new SqlComboBoxActionControl(TABLESPACE,
			DbaNavigatorResources.getString("TABLESPACE_LABEL"),
			connection, getQuery(connection, "getTablespaceNames"), tablespace);
		FileSizeActionControl sizeControl = new FileSizeActionControl(FILE_SIZE,
			DbaNavigatorResources.getString("FILE_SIZE_LABEL"), fileSize * 1024);
		BooleanCheckBoxActionControl reuseControl = new BooleanCheckBoxActionControl(
				REUSE, DbaNavigatorResources.getString("REUSE_LABEL"), false);
		ActionControl autoExtendControl = new BooleanCheckBoxActionControl(
				AUTO_EXTEND, DbaNavigatorResources.getString("AUTO_EXTEND_LABEL"), autoExtend);
		ActionControl incrementControl = new FileSizeActionControl(INCREMENT,
			DbaNavigatorResources.getString("INCREMENT_LABEL"), increment * 1024);
		BooleanCheckBoxActionControl unlimitedMaxSizeControl = new BooleanCheckBoxActionControl(
			UNLIMITED_MAX_SIZE, DbaNavigatorResources.getString("UNLIMITED_MAX_SIZE_LABEL"),
			operation == Operation.CREATE_NEW); // initialize to true if creating new file
		ActionControl maxSizeControl = new FileSizeActionControl(MAX_SIZE,
			DbaNavigatorResources.getString("MAX_SIZE_LABEL"), maxFileSize * 1024);
		
		// Editing cannot move a file or change its tablespace, so these three fields are locked;
		// getScript still reads them to name the file.
		if (operation == Operation.EDIT) {
			//Make these fields read only.
			fileNameControl.setEditable( false );
			directoryControl.setEditable( false );
			tablespaceControl.setEditable( false );
		}
		//Enable controls based on Auto Extend.
		incrementControl.enableUI(autoExtend);
		// Unlimited starts enabled only for a new file with Auto Extend on, and Max Size only for
		// a prefilled dialog, since a new file starts with Unlimited checked.
		unlimitedMaxSizeControl.enableUI(autoExtend && (operation == Operation.CREATE_NEW));
		maxSizeControl.enableUI(autoExtend && operation != Operation.CREATE_NEW);
		
		//Add listeners/handlers for nested controls
		autoExtendControl.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Toggling Auto Extend enables or disables all three dependent controls together
				// without consulting the Unlimited box; the listener captures these locals, so
				// they must stay effectively final.
				boolean autoExtend = Boolean.parseBoolean(autoExtendControl.getValue().get());
				incrementControl.enableUI(autoExtend);
				unlimitedMaxSizeControl.enableUI(autoExtend);
				maxSizeControl.enableUI(autoExtend);
			}
		});
		
		//Max Size depends on Unlimited flag
		unlimitedMaxSizeControl.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A checked Unlimited box disables Max Size, because getScript then writes MAXSIZE
				// UNLIMITED and ignores that control.
				boolean maxSizeEnabled = !Boolean.parseBoolean(unlimitedMaxSizeControl.getValue().get());
				maxSizeControl.enableUI(maxSizeEnabled);	
			}
		});
			
		List<ActionControl> actionControls = new ArrayList<ActionControl>();
		actionControls.add(fileNameControl);
		actionControls.add(directoryControl);
		actionControls.add(tablespaceControl);
		actionControls.add(sizeControl);
		// Reuse is left out when editing because getScript writes REUSE only when adding a file.
		if (operation != Operation.EDIT) {
			actionControls.add(reuseControl);
		}
		actionControls.add(autoExtendControl);
		actionControls.add(incrementControl);
		actionControls.add(unlimitedMaxSizeControl);
		actionControls.add(maxSizeControl);
		return actionControls;
	}
	
	/**
	 * This method will return the script. It will interpolate the data 
     * from the dialog into the sql statement.
	 * @param values The control values as a name/value pairs.
	 * @return The sql string. 
	 */
	protected String getScript(ActionDialog.Values values) {
		StringBuffer statement = new StringBuffer();
		// Creating adds a file to the chosen tablespace, for example ALTER TABLESPACE "USERS" ADD
		// DATAFILE '/u01/data/users02.dbf' SIZE and the size clause.
		if (getOperation() != Operation.EDIT) {
            statement.append("ALTER TABLESPACE \"");
            statement.append(values.get(TABLESPACE));
			if ( tempTablespaceMap.get(values.get(TABLESPACE)).booleanValue() ) {
              statement.append("\"\nADD TEMPFILE '");
            } else {
              statement.append("\"\nADD DATAFILE '");
            }  
            // Directory and name are joined directly, which relies on the directory ending in a
            // separator, as the prompt default and any directory split from an existing path do.
            statement.append(values.get(DIRECTORY));
            statement.append(values.get(FILE_NAME));
            statement.append("'");
            statement.append("\nSIZE ");
            statement.append(values.get(FILE_SIZE, "SizeClause"));
            if (Boolean.parseBoolean(values.get(REUSE))) {
            	statement.append("\nREUSE");
            }
		} else { // edit == true
		  // Editing produces two statements separated by a semicolon: the first resizes the file
		  // and the second names it again so the auto-extend clause below attaches to it.
		  if ( tempTablespaceMap.get(values.get(TABLESPACE)).booleanValue() ) {
                statement.append("ALTER DATABASE TEMPFILE '");
          } else {
                statement.append("ALTER DATABASE DATAFILE '");
          }
		  statement.append(values.get(DIRECTORY));
		  statement.append(values.get(FILE_NAME));
		  statement.append("'\nRESIZE ");
		  statement.append(values.get(FILE_SIZE, "SizeClause"));
		  statement.append(";\n");
          
          if ( tempTablespaceMap.get(values.get(TABLESPACE)).booleanValue() ) {
                statement.append("ALTER DATABASE TEMPFILE '");
          } else {
                statement.append("ALTER DATABASE DATAFILE '");
          }  
          statement.append(values.get(DIRECTORY));
          statement.append(values.get(FILE_NAME));
          statement.append("'");
		}
		// The auto-extend clause goes on whichever statement was built last, the ADD when creating
		// or the second ALTER DATABASE when editing; when the box is off only AUTOEXTEND OFF is
		// written.
		if (Boolean.parseBoolean(values.get(AUTO_EXTEND))) {
			statement.append("\nAUTOEXTEND ON NEXT ");
			statement.append(values.get(INCREMENT, "SizeClause"));
			statement.append(" \nMAXSIZE ");
			if (Boolean.parseBoolean(values.get(UNLIMITED_MAX_SIZE))) {
				statement.append("UNLIMITED");
			} else {
				statement.append(values.get(MAX_SIZE, "SizeClause"));
			}
		} else {
			statement.append("\nAUTOEXTEND OFF");
		}
		return statement.toString();
	}
}
