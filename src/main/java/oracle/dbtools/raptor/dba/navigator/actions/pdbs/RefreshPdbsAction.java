/*
 * Dialog that builds a PL/SQL block to refresh a PDB. The block closes the PDB if it is open,
 * switches into the PDB, refreshes it, switches back to the container that was current when the
 * dialog opened, and reopens the PDB read only. createControls records the connection, the object
 * name and the current container name, and getScript uses all three, so createControls must run
 * first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class RefreshPdbsAction extends PdbsAction
{
  private static final String PDB_NAME = "PdbName";

  private static final String HELP_ID = "f1_dba_refresh_pdb_html";
  
  private String objName;
  private String conName;
  private Connection connection; 
  
  @Override
  protected String getHelpId()
  {
    return HELP_ID;
  }

  @Override
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("REFRESH_PDBS");
  }

  @Override
  protected List<ActionControl> createControls(Connection conn)
  {
    // Kept for getScript: the connection for the state query, and conName for the session switch
    // after the refresh.
    connection = conn;
    objName = getDBObject().getObjectName();
    DBUtil dbUtil = DBUtil.getInstance(conn);
    conName = dbUtil.executeReturnOneCol("select SYS_CONTEXT('USERENV', 'CON_NAME') NAME FROM DUAL");

    // The name box shows the selected object's name and cannot be edited.
    ActionControl pdbName = new TextBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), getObjectName());
    pdbName.setEditable(false);
    List<ActionControl> children = new ArrayList<ActionControl>();
    children.add(pdbName);
    return children;
  }

  @Override
  protected String getScript(Values values)
  {
    StringBuilder script = new StringBuilder();
    String indent = "    ";
    PdbsAction.State currentState;

    script.append("BEGIN");
    
    // The state is read when the script is built. With MOUNTED as the target, an open PDB gets a
    // CLOSE IMMEDIATE line and a mounted one gets none.
    currentState = getState(connection, values.get(PDB_NAME));
    toggleState(script, values.get(PDB_NAME), currentState, PdbsAction.State.MOUNTED, indent);
    
    // The refresh runs from inside the PDB's own container, and the session returns to conName
    // before the reopen line.
    script.append("\n"+indent+"EXECUTE IMMEDIATE 'ALTER SESSION SET CONTAINER = " + objName + "';");

    script.append("\n"+indent+"EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE " + objName + " REFRESH';");

    script.append("\n"+indent+"EXECUTE IMMEDIATE 'ALTER SESSION SET CONTAINER = " + conName + "';");
    
    script.append("\n"+indent+"EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"" + objName + "\" OPEN READ ONLY INSTANCES=ALL';");

    script.append("\nEND;");
    return script.toString();
  }
}
