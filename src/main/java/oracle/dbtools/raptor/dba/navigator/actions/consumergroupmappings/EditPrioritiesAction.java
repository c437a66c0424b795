/*
 * Dialog for reordering the priorities of consumer group mapping attributes. Attribute names from
 * the getMappingPriorities query, minus EXPLICIT, fill a selection control. The generated block
 * pins EXPLICIT at priority 1 and numbers the rest from 2 upward, in the order the user leaves
 * them.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroupmappings;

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
import oracle.dbtools.raptor.ui.controls.SelectionActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Action to edit the consumer group mapping priorities
 **/
public class EditPrioritiesAction extends ActionDialog 
{
  private static final String SELECTIONS = "SELECTIONS";
  
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_MAPPING_PRIORITIES");
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    // Begin query configuration
    //
    SelectionActionControl selectionCtl = new SelectionActionControl(SELECTIONS,
                                                                     null,
                                                                     2,
                                                                     getInitialItems(conn));
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(selectionCtl);
    
    return controls;
  }

  /**
   * Returns the attribute names in row order, skipping EXPLICIT. A refused lock yields an empty
   * list, and a read failure yields the rows read so far, with the error logged.
   */
  protected List<String> getInitialItems(Connection conn)
  {
    List<String> initialSelections = new ArrayList<String>();
    if (Connections.getInstance().lock(conn))
    {
      ResultSet resultSet = null;
      try
      {
        HashMap<String, Object> binds = new HashMap<String, Object>();
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true);
        
        resultSet = dbUtil.executeOracleQuery(getQuery(conn, "getMappingPriorities"), binds);
        
        if (resultSet != null) 
        { 
          while (resultSet.next()) 
          {
            // EXPLICIT is left out because getScript always writes it first with priority 1;
            // listing it here would emit it twice.
            if (!"EXPLICIT".equals(resultSet.getString("ATTRIBUTE"))) initialSelections.add(resultSet.getString("ATTRIBUTE")); 
          } 
        }
      }
      catch (SQLException sqle)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, 
                                                   sqle.getStackTrace()[0].toString(), sqle);
      }
      finally
      {
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(conn);
      }
    }

    return initialSelections;
  }   

  protected String getScript(Values values)
  {
    StringBuffer scriptBuff = new StringBuffer();
    List<String> selections = values.getList(SELECTIONS, "SELECTED_ITEMS");

    scriptBuff.append("BEGIN\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    // Each attribute is written as a named argument, name => priority, so the selection strings
    // must match the procedure's parameter names.
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING_PRI(");
    scriptBuff.append("\n        EXPLICIT => 1");
    
    for (int i = 0; i < selections.size(); i++)
    {
      // Example: selections [ORACLE_USER, SERVICE_NAME] produce EXPLICIT => 1, ORACLE_USER => 2,
      // SERVICE_NAME => 3.
      int priority = i + 2; // EXPLICIT => 1
      scriptBuff.append(",\n        ");
      scriptBuff.append(selections.get(i));
      scriptBuff.append(" => ");
      scriptBuff.append(priority);
    }
    
    scriptBuff.append(");\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
    scriptBuff.append("END;");

    return scriptBuff.toString();
  }
  
}
