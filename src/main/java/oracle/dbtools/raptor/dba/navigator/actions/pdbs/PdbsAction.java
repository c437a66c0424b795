/*
 * Base dialog for pluggable database actions: it reads a PDB's current open mode from the database
 * and writes the ALTER PLUGGABLE DATABASE steps needed to move the PDB to another mode. getState
 * runs a query while holding the shared connection lock and maps the row to a State. toggleState
 * compares that state with a target and appends EXECUTE IMMEDIATE lines to a PL/SQL script that
 * the subclass supplies.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.utils.Connections;

public abstract class PdbsAction extends ActionDialog
{
  /**
   * Each State carries the ALTER PLUGGABLE DATABASE command text that puts a PDB into it: MOUNTED
   * maps to a close and MIGRATE to an upgrade.
   */
  protected enum State
  {
    MOUNTED ("CLOSE IMMEDIATE"),
    READ_WRITE ("OPEN READ WRITE"),
    READ_ONLY ("OPEN READ ONLY"),
    READ_WRITE_RESTRICTED ("OPEN READ WRITE RESTRICTED"),
    READ_ONLY_RESTRICTED ("OPEN READ ONLY RESTRICTED"),
    MIGRATE ("UPGRADE");
    
    private final String command;
    
    State(String cmd)
    {
      this.command = cmd;
    }
    
    protected String getCommand()
    {
      return command;
    }
  };
  
  /**
   * Returns MOUNTED when the lock cannot be taken, the query fails or returns no row. The query
   * text comes from getQuery under "getPdbState" with the name bound as NAME, and if several rows
   * come back, the last one wins.
   */
  protected State getState(Connection conn, String pdbname)
  {
    State currentState = State.MOUNTED;
    
    if( Connections.getInstance().lock(conn) )
    {
      String queryStatus = null;
      String queryRestricted = null;
      Map<String, String> bindMap = new HashMap<String, String>();
      bindMap.put("NAME", pdbname);
      DBUtil db = DBUtil.getInstance(conn);
      db.setRaiseError(true);
      ResultSet pdb = null;
      try
      {
        pdb = db.executeOracleQuery(getQuery(conn, "getPdbState"), bindMap);
        if( pdb != null )
        {
          while( pdb.next() )
          {
            queryStatus = pdb.getString("OPEN_MODE");
            queryRestricted = pdb.getString("RESTRICTED");
          }
        }
      }
      catch( SQLException exc )
      {
        // The message logged is the top stack frame; the state stays at its MOUNTED default.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, exc.getStackTrace()[0].toString(), exc);
      }
      finally
      {
        DBUtil.closeResultSet(pdb);
        // The lock is released in finally, so a failed query never leaves the connection locked.
        Connections.getInstance().unlock(conn);
      }

      if( queryStatus != null )
      {
        // Map the open mode and restriction flag to a state
        switch( queryStatus )
        {
        case "MOUNTED":
          currentState = State.MOUNTED;
          break;
        case "READ WRITE":
          if( !"YES".equals(queryRestricted) )
          {
            currentState = State.READ_WRITE;
          }
          else
          {
            currentState = State.READ_WRITE_RESTRICTED;
          }
          break;
        case "READ ONLY":
          if( !"YES".equals(queryRestricted) )
          {
            currentState = State.READ_ONLY;
          }
          else
          {
            currentState = State.READ_ONLY_RESTRICTED;
          }
          break;
        // Any open mode other than the three above maps to MIGRATE.
        default:
          currentState = State.MIGRATE;
          break;
        }
      }
    }
    
    return currentState;
  }

  
  /**
   * Writes nothing if either state is MIGRATE or the two states are equal. Going from one open
   * mode to another closes the PDB first; for example, READ_ONLY to READ_WRITE gives a CLOSE
   * IMMEDIATE line and then an OPEN READ WRITE line, while MOUNTED to READ_WRITE gives only the
   * open line.
   */
  protected void toggleState(StringBuilder script, String pdb, State current, State wanted, String indent)
  {
    if( !(current == State.MIGRATE || wanted == State.MIGRATE) )
    {
      if( current != wanted )
      {
        if( current != State.MOUNTED && wanted != State.MOUNTED )
        {
          addStateChange(script, pdb, State.MOUNTED, indent);
        }
        addStateChange(script, pdb, wanted, indent);
      }
    }
  }

  /**
   * The name is double-quoted so its case is kept. For example, "P1" with READ_ONLY gives EXECUTE
   * IMMEDIATE 'ALTER PLUGGABLE DATABASE "P1" OPEN READ ONLY INSTANCES=ALL';
   */
  private void addStateChange(StringBuilder script, String pdb, State newState, String indent)
  {
    script.append("\n"+indent);
    script.append("EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE ");
    script.append("\"" + pdb + "\"");
    script.append(' ');
    script.append(newState.getCommand());
    script.append(" INSTANCES=ALL';");
  }
}
