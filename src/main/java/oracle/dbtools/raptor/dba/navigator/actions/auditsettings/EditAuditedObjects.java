package oracle.dbtools.raptor.dba.navigator.actions.auditsettings;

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
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SelectionActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A dialog that allows a user to add and remove audit specifications for
 * objects.
 * 
 */
public class EditAuditedObjects extends ActionDialog {
	// Control names
	private static final String OBJECT_TYPES = "OBJECT_TYPES";
	private static final String SCHEMAS = "SCHEMAS";
	private static final String OBJECTS = "OBJECTS";
	private static final String EXEC_CONDS = "EXEC_CONDS";
	private static final String GRANULARITIES = "GRANULARITIES";
	private static final String SELECTIONS = "SELECTIONS";

	// Controls
	private ComboBoxActionControl _objectTypesCtl;
	private ComboBoxActionControl _schemasCtl;
	private ComboBoxActionControl _objectsCtl;
	private ComboBoxActionControl _execCondsCtl;
	private ComboBoxActionControl _granularitiesCtl;
	private SelectionActionControl _selectionCtl;
	
	/**
	 * Contains the initial set of statements.
	 */
	private ArrayList<String> _initialValues;

	public static enum ObjectType {
		/**
		 * Declaration order is the order shown in the object type list.
		 */
		DIRECTORY, FUNCTION, LIBRARY, MATERIALIZED_VIEW, OBJECT_TYPE, PACKAGE, PROCEDURE, SEQUENCE, TABLE, VIEW;
		
		/**
		 * Parses the name displayed in GUI into an object type.
		 * @param value The value in string format.
		 * @return The parsed value.
		 */
		public static ObjectType parseDisplayName(String value) {
			// This is the inverse of getDisplayName: "MATERIALIZED VIEW" becomes
			// MATERIALIZED_VIEW. A name that matches no constant throws IllegalArgumentException
			// from valueOf.
			return ObjectType.valueOf(value.replace(' ', '_'));
		}

		/**
		 * Returns the name to be displayed in GUI for this object type.
		 * @return The displayed name.
		 */
		public String getDisplayName() {
			return toString().replace('_', ' ');
		}

		/**
		 * Returns the statements that can be audited for this type of object.
		 * @return Statement The statements.
		 */
		public Statement[] getStatements() {
			// Every constant needs a case here. A constant without one returns null, and
			// getSourceItems would then fail on statements.length.
			Statement[] statements = null;

			switch (this) {
			case DIRECTORY:
				statements = new Statement[] { Statement.AUDIT, Statement.GRANT, Statement.READ };
				break;
			case FUNCTION:
			case PACKAGE:
			case PROCEDURE:
				statements = new Statement[] { Statement.AUDIT, Statement.EXECUTE, Statement.GRANT };
				break;
			case LIBRARY:
				statements = new Statement[] { Statement.EXECUTE, Statement.GRANT };
				break;
			case MATERIALIZED_VIEW:
				statements = new Statement[] { Statement.ALTER, Statement.AUDIT, Statement.COMMENT, Statement.DELETE,
						Statement.INDEX, Statement.INSERT, Statement.LOCK, Statement.SELECT, Statement.UPDATE };
				break;
			case OBJECT_TYPE:
				statements = new Statement[] { Statement.ALTER, Statement.AUDIT, Statement.GRANT };
				break;
			case SEQUENCE:
				statements = new Statement[] { Statement.ALTER, Statement.AUDIT, Statement.GRANT, Statement.SELECT };
				break;
			case TABLE:
				statements = new Statement[] { Statement.ALTER, Statement.AUDIT, Statement.COMMENT, Statement.DELETE,
						Statement.FLASHBACK, Statement.GRANT, Statement.INDEX, Statement.INSERT, Statement.LOCK,
						Statement.RENAME, Statement.SELECT, Statement.UPDATE };
				break;
			case VIEW:
				statements = new Statement[] { Statement.AUDIT, Statement.COMMENT, Statement.DELETE, Statement.FLASHBACK,
						Statement.GRANT, Statement.INSERT, Statement.LOCK, Statement.RENAME, Statement.SELECT,
						Statement.UPDATE };
				break;
			default:
				break;
			}

			return statements;
		}

		/**
		 * Returns the query name, which identifies the query which returns the
		 * name of objects of this type.
		 * 
		 * @return The query name.
		 */
		public String getQueryName() {
			// Every constant needs a case here too. A null query name is passed on to getQuery.
			String queryName = null;

			switch (this) {
			case DIRECTORY:
				queryName = "getDirectories";
				break;
			case FUNCTION:
				queryName = "getFunctions";
				break;
			case PACKAGE:
				queryName = "getPackages";
				break;
			case PROCEDURE:
				queryName = "getProcedures";
				break;
			case LIBRARY:
				queryName = "getLibraries";
				break;
			case MATERIALIZED_VIEW:
				queryName = "getMaterializedViews";
				break;
			case OBJECT_TYPE:
				queryName = "getObjectTypes";
				break;
			case SEQUENCE:
				queryName = "getSequences";
				break;
			case TABLE:
				queryName = "getTables";
				break;
			case VIEW:
				queryName = "getViews";
				break;
			default:
				break;
			}

			return queryName;
		}
	}
	
	/**
	 * The statements that can be audited on objects.
	 */
	public static enum Statement {
		ALTER,
		AUDIT,	
		COMMENT,
		DELETE,
		EXECUTE,
		FLASHBACK,
		GRANT,
		INDEX,
		INSERT,
		LOCK,
		READ,
		RENAME,
	    SELECT,
	    UPDATE
	  }
 
	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("EDIT_AUDITED_OBJECTS_TITLE"); //$NON-NLS-1$
	}

	@Override
	protected List<ActionControl> createControls(final Connection connection) {
		_objectTypesCtl = new ComboBoxActionControl(OBJECT_TYPES, DbaNavigatorResources.getString("OBJECT_TYPE_LABEL"),  //$NON-NLS-1$
				toStringArray(getObjectTypes()));
		_schemasCtl = new ComboBoxActionControl(SCHEMAS, DbaNavigatorResources.getString("SCHEMA_LABEL"),  //$NON-NLS-1$
				toStringArray(getSchemas(connection)));
		// Controls are built in dependency order. The object list reads the type and schema
		// values, and the selection control comes last because getInitialItems reads all five
		// combo values.
		_objectsCtl = new ComboBoxActionControl(OBJECTS, DbaNavigatorResources.getString("OBJECT_NAME_LABEL"),  //$NON-NLS-1$
				toStringArray(getObjects(connection, _objectTypesCtl.getValue().get(), 
						_schemasCtl.getValue().get())));
		_execCondsCtl = new ComboBoxActionControl(EXEC_CONDS, DbaNavigatorResources.getString("EXEC_COND_LABEL"),  //$NON-NLS-1$
				toStringArray(getExecConditions()));
		_granularitiesCtl = new ComboBoxActionControl(GRANULARITIES, 
				DbaNavigatorResources.getString("DML_AUDIT_GRANULARITY_LABEL"),  //$NON-NLS-1$
				toStringArray(getGranularities()));
		_selectionCtl = new SelectionActionControl(SELECTIONS, DbaNavigatorResources.getString("STATEMENTS_LABEL"),  //$NON-NLS-1$
				getInitialItems(connection), getSourceItems(connection));
		
		_objectTypesCtl.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The object list is reset before the selection lists, because getInitialItems
				// reads the object value.
				_objectsCtl.reset(toStringArray(
						getObjects(connection, _objectTypesCtl.getValue().get(), _schemasCtl.getValue().get())));
				_selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(  
						connection));
			}
		});
		
		_schemasCtl.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				_objectsCtl.reset(toStringArray(
						getObjects(connection, _objectTypesCtl.getValue().get(), _schemasCtl.getValue().get())));
				_selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(  
						connection));
			}
		});
		
		_objectsCtl.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Changes here only refresh the statement lists when an object is selected. Type
				// and schema changes always refresh them.
				if(_objectsCtl.getNumSelections() > 0) {
					_selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(  
							connection));
				}
			}
		});
		
		_execCondsCtl.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(_objectsCtl.getNumSelections() > 0) {
					_selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(  
							connection));
				}
			}
		});
		
		_granularitiesCtl.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(_objectsCtl.getNumSelections() > 0) {
					_selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(  
							connection));
				}
			}
		});
		
		// This order is the order in which the controls are returned.
		ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(_objectTypesCtl);
		controls.add(_schemasCtl);
		controls.add(_objectsCtl);
		controls.add(_execCondsCtl);
		controls.add(_granularitiesCtl);
		controls.add(_selectionCtl);

		return controls;
	}

	/**
	 * Converts a List to a String[] of the same contents.
	 * @param list The List whose contents are to be converted.
	 * @return String[] A String[] containing the contents of the List.
	 */
	private String[] toStringArray(List<String> list) {
		// An array of exactly list.size() is filled in place by toArray.
		String[] array = new String[list.size()];
		list.toArray(array);
		return array;
	}

	/**
	 * Returns the supported object types.
	 * 
	 * @return The object types.
	 */
	private List<String> getObjectTypes() {
		ArrayList<String> objectTypes = new ArrayList<String>();
		ObjectType[] array = ObjectType.values();
		
		for(ObjectType objectType : array) {
			objectTypes.add(objectType.getDisplayName());
		}
		
		return objectTypes;
	}

	/**
	 * Returns the supported execution conditions.
	 * 
	 * @return The execution conditions.
	 */
	private List<String> getExecConditions() {
		ArrayList<String> execConditions = new ArrayList<String>();
		execConditions.add(DbaNavigatorResources.getString("SUCCESS_OR_FAILURE_ITEM"));
		execConditions.add(DbaNavigatorResources.getString("SUCCESS_ITEM"));
		execConditions.add(DbaNavigatorResources.getString("FAILURE_ITEM"));
		
		return execConditions;
	}

	/**
	 * Returns the supported granularities.
	 * 
	 * @return The granularities.
	 */
	private List<String> getGranularities() {
		ArrayList<String> granularities = new ArrayList<String>();
		granularities.add(DbaNavigatorResources.getString("BY_SESSION_ITEM"));
		granularities.add(DbaNavigatorResources.getString("BY_ACCESS_ITEM"));
		
		return granularities;
	}

	/**
	 * Returns the schemas that exist in the database.
	 * 
	 * @param connection The database connection.
	 * @return The schemas.
	 */
	private List<String> getSchemas(Connection connection) {
		ArrayList<String> schemas = new ArrayList<String>();

		// If the connection cannot be locked, no query runs and an empty list is returned. The
		// unlock in finally runs only after a successful lock.
		if(Connections.getInstance().lock(connection)) {
			ResultSet rs = null;
			
			try {
				HashMap<String, String> binds = new HashMap<String, String>();
				DBUtil dbUtil = DBUtil.getInstance(connection);
				dbUtil.setRaiseError(true);
				rs = dbUtil.executeOracleQuery(getQuery(connection, "getSchemas"), binds);
				if(null != rs) {
					while(rs.next()) {
						schemas.add(rs.getString("USERNAME"));
					}
				}
			}
			catch(SQLException exception) {
				// The first stack frame serves as the log message. The failure leaves whatever
				// rows were already read in the list.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, 
						exception.getStackTrace()[0].toString(), exception);
			}
			finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}

		return schemas;
	}

	/**
	 * Returns the names of objects of a given type owned by a given user.
	 * 
	 * @param connection The database connection.
	 * @param objectTypeName The display name of the object type.
	 * @param ownerName The owner of the object.
	 * @return The names of the objects.
	 */
	private List<String> getObjects(Connection connection, String objectTypeName, String ownerName) {
		ArrayList<String> objects = new ArrayList<String>();

		// As in getSchemas, a failed lock yields an empty list. The owner is bound as OWNER.
		if(Connections.getInstance().lock(connection)) {
			ResultSet rs = null;
			
			try {
				String queryName = ObjectType.parseDisplayName(objectTypeName).getQueryName();
				HashMap<String, String> binds = new HashMap<String, String>();

				binds.put("OWNER", ownerName);
				DBUtil dbUtil = DBUtil.getInstance(connection);
				dbUtil.setRaiseError(true);
				rs = dbUtil.executeOracleQuery(getQuery(connection, queryName), binds);
				if(null != rs) {
					while(rs.next()) {
						objects.add(rs.getString("NAME"));
					}
				}
			}
			catch(SQLException exception) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, 
						exception.getStackTrace()[0].toString(), exception);
			}
			finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}

		return objects;
	}

	/**
	 * Returns the source items for the selection control.
	 * 
	 * @param connection The database connection.
	 * @return The source items.
	 */
	private List<String> getSourceItems(Connection connection) {
		// Only statements valid for the selected object type are offered.
		Statement[] statements = ObjectType.parseDisplayName(_objectTypesCtl.getValue().get()).getStatements();
		ArrayList<String> sources = new ArrayList<String>(statements.length);

		for(Statement statement : statements) {
			sources.add(statement.toString());
		}
		
		// This drops statements that are already audited, so a statement never appears in both the
		// source and the selected list. It also re-runs the query and replaces _initialValues.
		sources.removeAll(getInitialItems(connection));

		return sources;
	}

	/**
	 * Returns the selected items for the selection control.
	 * 
	 * @param connection The database connection.
	 * @return The selected items.
	 */
	private List<String> getInitialItems(Connection connection) {
		String objectTypeName = _objectTypesCtl.getValue().get();
		String ownerName = _schemasCtl.getValue().get();
		String name = _objectsCtl.getValue().get();
		String execConditionName = _execCondsCtl.getValue().get();
		String granularityName = _granularitiesCtl.getValue().get();
		ArrayList<String> selections = new ArrayList<String>();
		boolean isSuccess = false;
		boolean isFailure = false;
		String audit = null;

		// Determine which conditions must be met for containing audit statements
		if(execConditionName.equals(DbaNavigatorResources.getString("SUCCESS_OR_FAILURE_ITEM"))) {
			isSuccess = true;
			isFailure = true;
		}
		else if(execConditionName.equals(DbaNavigatorResources.getString("SUCCESS_ITEM"))) {
			isSuccess = true;
		}
		else if(execConditionName.equals(DbaNavigatorResources.getString("FAILURE_ITEM"))) {
			isFailure = true;
		}

		// Determine audit flags for containing statements based on audit granularity
		if(granularityName.equals(DbaNavigatorResources.getString("BY_SESSION_ITEM"))) {
			// The flag has the form "<success>/<failure>", with S for by session, A for by access
			// and - for not audited. For example, SUCCESS_ITEM with BY_SESSION_ITEM gives "S/-",
			// and SUCCESS_OR_FAILURE_ITEM with BY_ACCESS_ITEM gives "A/A". A statement counts as
			// initially selected only when its column holds exactly this value.
			audit = (isSuccess ? "S/" : "-/") + (isFailure ? "S" : '-');
		}
		else if(granularityName.equals(DbaNavigatorResources.getString("BY_ACCESS_ITEM"))) {
			audit = (isSuccess ? "A/" : "-/") + (isFailure ? "A" : '-');
		}

		// If the lock fails, no flags are read and the selection stays empty, but it still becomes
		// _initialValues.
		if(Connections.getInstance().lock(connection)) {
			ResultSet rs = null;
			try {
				HashMap<String, String> binds = new HashMap<String, String>();
				binds.put("OWNER", ownerName);
				binds.put("OBJECT", name);
				// The object type is bound by its display name, with spaces, not by the constant
				// name.
				binds.put("OBJECT_TYPE", objectTypeName);
				DBUtil dbUtil = DBUtil.getInstance(connection);
				dbUtil.setRaiseError(true);
				rs = dbUtil.executeOracleQuery(getQuery(connection, "getObjectAuditFlags"), binds);
				if(null != rs) {
					// Each row appends its matches, so more than one row can give duplicate
					// entries.
					while(rs.next()) {
						// Add audit statements based on current audit flag values for the object
						addInitialItemIfMatches(rs, "AUDIT_ALTER", audit, Statement.ALTER, selections);
						addInitialItemIfMatches(rs, "AUDIT_AUDIT", audit, Statement.AUDIT, selections);
						addInitialItemIfMatches(rs, "AUDIT_COMMENT", audit, Statement.COMMENT, selections);
						addInitialItemIfMatches(rs, "AUDIT_DELETE", audit, Statement.DELETE, selections);
						addInitialItemIfMatches(rs, "AUDIT_EXECUTE", audit, Statement.EXECUTE, selections);
						addInitialItemIfMatches(rs, "AUDIT_FLASHBACK", audit, Statement.FLASHBACK, selections);
						addInitialItemIfMatches(rs, "AUDIT_GRANT", audit, Statement.GRANT, selections);
						addInitialItemIfMatches(rs, "AUDIT_INDEX", audit, Statement.INDEX, selections);
						addInitialItemIfMatches(rs, "AUDIT_INSERT", audit, Statement.INSERT, selections);
						addInitialItemIfMatches(rs, "AUDIT_LOCK", audit, Statement.LOCK, selections);
						addInitialItemIfMatches(rs, "AUDIT_READ", audit, Statement.READ, selections);
						addInitialItemIfMatches(rs, "AUDIT_RENAME", audit, Statement.RENAME, selections);
						addInitialItemIfMatches(rs, "AUDIT_SELECT", audit, Statement.SELECT, selections);
						addInitialItemIfMatches(rs, "AUDIT_UPDATE", audit, Statement.UPDATE, selections);
					}
				}
			}
			catch(SQLException exception) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, 
						exception.getStackTrace()[0].toString(), exception);
			}
			finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}

		// Save the initial statements for later comparison at script generation time
		_initialValues = selections;

		// Every call replaces _initialValues, so getScript always compares against the most recent
		// load for the current type, schema, object, condition and granularity.
		return selections;
	}

	/**
	 * Adds an initial item to a list if the audit flag matches the value
	 * indicated.
	 * @param rs The ResultSet.
	 * @param column The name of the column containing the audit flag.
	 * @param matchingValue The value to match.
	 * @param selection The value to add if it matches the column value.
	 * @param selections The list of selections to which the value will be added.
	 * @throws SQLException
	 */
	private void addInitialItemIfMatches(ResultSet rs, String column, String matchingValue, Statement selection, 
			ArrayList<String> selections) throws SQLException {
		String columnValue = rs.getString(column);
		
		// matchingValue must not be null, so audit needs a granularity that matched one of the two
		// resource items. A null column value simply does not match.
		if(matchingValue.equals(columnValue)) {
			selections.add(selection.toString());
		}
	}

	/**
	 * Returns the SQL statements required to apply the audit changes.
	 * 
	 * @param values The Values relevant to the action.
	 * @return The SQL statements as a String instance.
	 */
	@Override
	protected String getScript(ActionDialog.Values values) {
		StringBuffer buffer = new StringBuffer();
		List<String> selections = values.getList(SELECTIONS, "SELECTED_ITEMS");

		// Only generate a script once the initial statements have been loaded.
		if(null != _initialValues) {
			boolean first = true;

			// Generate script fragment for statements to be omitted.
			for(String selection : _initialValues) {
				if(!selections.contains(selection)) {
					if(first) {
						// NOAUDIT is emitted before AUDIT. For example, initial [SELECT, UPDATE]
						// and selected [SELECT, INSERT] give "NOAUDIT UPDATE ON ..." and then
						// "AUDIT INSERT ON ... BY ...". If nothing changed, the script is empty.
						buffer.append("NOAUDIT\n    ");
						first = false;
					}
					else {
						buffer.append(",\n    ");
					}
	
					buffer.append(selection);
				}
			}

			String ownerName = values.get(SCHEMAS);
			String name = values.get(OBJECTS);

			// Finish generating script fragment for statements to be omitted
			if(!first) {
				// NOAUDIT gets only the ON clause, with no BY or WHENEVER clause.
				addObject(buffer, ownerName, name);
				buffer.append(";\n");
			}

			first = true;
			
			// Generate script fragment for statements to be included.
			for(String selection : selections) {
				// Only statements that are newly selected are audited. Statements kept from the
				// initial set produce no output.
				if(!_initialValues.contains(selection)) {
					if(first) {
						buffer.append("AUDIT\n    ");
						first = false;
					}
					else {
						buffer.append(",\n    ");
					}
	
					buffer.append(selection);
				}
			}

			if(!first) {
				addObject(buffer, ownerName, name);

				String granularityName = values.get(GRANULARITIES);
				String execConditionName = values.get(EXEC_CONDS);
	
				// Append audit granularity parameter to script fragment
				if(granularityName.equals(DbaNavigatorResources.getString("BY_SESSION_ITEM"))) {
					buffer.append("\nBY SESSION");
				}
				else {
					buffer.append("\nBY ACCESS");
				}
	
				// Append execution condition parameter to script fragment
				if(execConditionName.equals(DbaNavigatorResources.getString("SUCCESS_ITEM"))) {
					buffer.append("\nWHENEVER SUCCESSFUL");
				}
				else if(execConditionName.equals(DbaNavigatorResources.getString("FAILURE_ITEM"))) {
					buffer.append("\nWHENEVER NOT SUCCESSFUL");
				}

				buffer.append(";\n");
			}
		}

		return buffer.toString();
	}

	/**
	 * Adds an "ON <owner>.<object>" segment to the script buffer.
	 * @param buffer The script buffer.
	 * @param ownerName The name of the object owner.
	 * @param name The name of the object.
	 */
	private void addObject(StringBuffer buffer, String ownerName, String name) {
		// Directories are named without an owner, so ownerName is ignored here. Both names are
		// double-quoted, which keeps their case as given.
		if (ObjectType.DIRECTORY.getDisplayName().equals(_objectTypesCtl.getValue().get())) {
			buffer.append("\nON DIRECTORY \"").append(name).append("\"");
			return;
		}
		buffer.append("\nON \"");
		buffer.append(ownerName);
		buffer.append("\".\"");
		buffer.append(name);
		buffer.append("\"");
	}

}
