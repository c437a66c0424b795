/*
 * Tracks whether the session has shard DDL disabled and whether tablespace sets can be created.
 * Subclasses use it to wrap generated SQL in enable and disable statements, and to stop early when
 * the feature is not available. loadShardedDDLStatus must run before appendPreSql and
 * appendPostSql, because both read the flag it sets.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * implements common methods for actions that apply to tablespace sets including
 * checking the shard DDL status
 * 
 */
public abstract class AbstractTablespaceSetAction extends ActionDialog {
	/**
	 * Set only by loadShardedDDLStatus; while it is false, both append methods add nothing.
	 */
	private boolean shardDDLDisabled = false;
	

    protected void appendPreSql(StringBuilder sb) {
    	if (shardDDLDisabled) {
    		sb.append("ALTER SESSION ENABLE SHARD DDL;\n");
    	}
    }
    
    protected void appendPostSql(StringBuilder sb) {
    	if (shardDDLDisabled) {
    		// Starts with a semicolon so it ends whatever statement the caller appended after the
    		// appendPreSql text.
    		sb.append(";\nALTER SESSION DISABLE SHARD DDL");
    	}
    }
	
	protected void loadShardedDDLStatus(Connection conn) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int shardedDDLCanCreateTsSets = 0;
		
        try {
            stmt = conn.prepareCall(getQuery(conn, "getShardedDDLStatus"));
            
            rs = stmt.executeQuery();
            // If several rows come back, the last row decides both values.
            while (rs.next()) {
            	shardDDLDisabled = rs.getString(1).equals("DISABLED");
            	shardedDDLCanCreateTsSets = rs.getInt("CAN_CREATE_TSSETS");
            }
        } catch (Exception ex) {
            // status stays unknown; treated as not supported below
        } finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception ex) {}
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ex) {}
        }
        
        // Zero also results when the query throws or returns no rows, so any failure is reported
        // as not supported; the thrown exception then ends the caller's action.
        if (shardedDDLCanCreateTsSets == 0) {
			MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString(
					"TABLESPACE_SETS_NOT_SUPPORTED"), DbaNavigatorResources.getString(
							"ERROR_TITLE"), null);   
			throw new RuntimeException("tablespace sets not supported");
			
        }
        
	}

}
