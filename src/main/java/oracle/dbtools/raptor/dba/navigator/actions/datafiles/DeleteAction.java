/*
 * Builds a dialog that drops one data or temp file from its tablespace. createControls keeps the
 * parent's controls and also looks up the file's tablespace and whether it is temporary; getScript
 * builds the DROP statement from those two fields, so it depends on createControls having run
 * first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.datafiles;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.dbtools.raptor.utils.Connections;

public class DeleteAction extends ObjectOperationDialog 
{
    /**
     * Tablespace and temporary flag of the file named by getObjectName, set only by the lookup in
     * createControls; they stay null and false if the lock is not obtained, the query fails or no
     * row matches.
     */
    private String _tablespace;
    private boolean isTemp;

	protected String getTitle() {
		return DbaNavigatorResources.getString("DELETE_DATAFILE_LABEL");
	}
    
    /**
     * This label is displayed above the object name.
     * @return String
     */
    protected String getObjectLabel(){
        return DbaNavigatorResources.getString("FILE_NAME_LABEL");
    }
	
    @Override
    protected List<ActionControl> createControls(Connection connection) {
        // The parent's controls are returned unchanged; the override only adds the lookup below.
        List<ActionControl> list = super.createControls(connection);

        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;
            try {                    
                HashMap<String, String> map = new HashMap<String, String>(3);
                map.put("FILEPATH", getObjectName());

                DBUtil dbUtil = DBUtil.getInstance(connection);                   
                dbUtil.setRaiseError(true);
                String query = getQuery(connection, "getTablespace");
                resultSet = dbUtil.executeOracleQuery(query, map);
                if (resultSet != null) {
                    // With several rows the last one sets both fields.
                    while (resultSet.next()) {
                        _tablespace = resultSet.getString("TABLESPACE_NAME");
                        isTemp = (resultSet.getString("TEMP").equals("YES"));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }
        
        return list;
    }
    
  
    /**
     * This method will return the sql statement that drops the
     * data file from its tablespace.
     * @param values The control values as a name/value pairs.
     */
    protected String getScript( ActionDialog.Values values ) {
        StringBuffer statement = new StringBuffer();
        statement.append("ALTER TABLESPACE ");
        statement.append(_tablespace);
        // For example, a temporary file in TEMP gives ALTER TABLESPACE TEMP, then on a new line
        // DROP TEMPFILE and the quoted path from getObjectName.
        if ( isTemp ) {
          statement.append("\nDROP TEMPFILE '");
        } else {
          statement.append("\nDROP DATAFILE '");
        }
        statement.append(getObjectName());
        statement.append("'");
        return statement.toString();
    }

}
