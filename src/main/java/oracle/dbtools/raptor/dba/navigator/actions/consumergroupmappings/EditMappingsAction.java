/*
 * Dialog that remaps a set of attribute values to one consumer group. A combo box lists the
 * groups. A selection control shows the values already mapped to the chosen group as selected and
 * the attribute's other values as available, and both lists are refetched whenever the group
 * changes. Loading the selected values also records them in _initialValues; getScript uses that
 * list to unmap each of them first and then map every value left selected to the chosen group.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroupmappings;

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
 * Action to edit the consumer group mapping of user-selected groups
 * to list of one or more User/Serv/Module/Mod/Act values
 **/
public class EditMappingsAction extends ActionDialog 
{
  private static final String GROUP      = "GROUP";
  private static final String SELECTIONS = "SELECTIONS";
  
  private ComboBoxActionControl _groupsCtl;
  private SelectionActionControl _selectionCtl;
  /**
   * Holds the last list loaded by getInitialItems and is replaced on every load; getScript
   * produces an empty string while it is still null.
   */
  private ArrayList<String> _initialValues;

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_COMSUMER_GROUP_MAPPINGS");
  }
  
  protected List<ActionControl> createControls(final Connection conn)
  {
    // Begin query configuration
    //
    _groupsCtl = new ComboBoxActionControl(GROUP,
                                            DbaNavigatorResources.getString("CONSUMER_GROUP_NAME"),
                                            toStringArray(getConsumerGroups(conn)));
    // _groupsCtl must already be assigned here, because getInitialItems reads its current value to
    // bind the group.
    _selectionCtl = new SelectionActionControl(SELECTIONS,
                                               DbaNavigatorResources.getString("MAPPING_ATTRIB_VALUES"),
                                               1,
                                               getInitialItems(conn),
                                               getSourceItems(conn)); 
    
    _groupsCtl.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event)
      {
        // getSourceItems calls getInitialItems again internally, so each refresh queries the
        // current mappings twice and _initialValues ends with the second result.
        _selectionCtl.resetListContents(getInitialItems(conn), getSourceItems(conn));
      }
    });
    
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(_groupsCtl);
    controls.add(_selectionCtl);
    
    return controls;
  }

  private String[] toStringArray(List<String> list)
  {
    String[] array = new String[list.size()];
    list.toArray(array);
    return array;
  }
  
  /**
   * Queries group names only if the connection lock is obtained. A refused lock yields an empty
   * list, and a failed read yields whatever rows were read before the failure, logged with its top
   * stack frame as the message.
   */
  protected List<String> getConsumerGroups(Connection conn)
  {
    List<String> groups = new ArrayList<String>();
    if (Connections.getInstance().lock(conn))
    {
      ResultSet resultSet = null;
      try
      {
        HashMap<String, Object> binds = new HashMap<String, Object>();
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true); 
        
        resultSet = dbUtil.executeOracleQuery(getQuery(conn, "getConsumerGroups"), binds);
        
        if (resultSet != null) 
        { 
          while (resultSet.next()) 
          {
            groups.add(resultSet.getString("CONSUMER_GROUP")); 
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
        // Closing the result set and releasing the lock in finally keeps both from leaking when a
        // row fails to read.
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(conn);
      }
    }

    return groups;
  }

  /** 
   *  The source of target items.  Excludes initial selections
   */
  protected List<String> getSourceItems(Connection conn)
  {
    List<String> items = new ArrayList<String>();
    if (Connections.getInstance().lock(conn))
    {
      ResultSet resultSet = null;
      try
      {
        HashMap<String, Object> binds = new HashMap<String, Object>();        
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true);
        
        resultSet = dbUtil.executeOracleQuery
          (getQuery(conn, SessionAttrib.valueOf(getObjectName()).getValuesQueryName()), binds);
        
        if (resultSet != null)
        {
          while (resultSet.next()) { items.add(resultSet.getString("VALUE")); }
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
    // Values already mapped to the current group are removed, so no value shows in both lists.
    // Example: values A, B, C with B mapped leave A and C available. This reruns the initial-items
    // query and overwrites _initialValues.
    items.removeAll(getInitialItems(conn));
    
    return items;
  }

  /** The initial selections */
  protected List<String> getInitialItems(Connection conn)
  {
    // Read before locking: the combo box's current value decides whose mappings are loaded.
    String initialGroup = _groupsCtl.getValue().get();
    ArrayList<String> initialSelections = new ArrayList<String>();
    
    if (Connections.getInstance().lock(conn))
    {
      ResultSet resultSet = null;
      try
      {
        HashMap<String, Object> binds = new HashMap<String, Object>();
        binds.put("ATTRIBNAME", getObjectName());
        binds.put("CONSUMERGROUP", initialGroup);
        
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true);
        
        resultSet = dbUtil.executeOracleQuery(getQuery(conn, "getAttribValues"), binds);
        
        if (resultSet != null)
        {
          while (resultSet.next()) { initialSelections.add(resultSet.getString("VALUE")); }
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
    // Stored so getScript knows which mappings existed when the lists were last loaded.
    _initialValues = initialSelections;
    return initialSelections;
  }   

  protected String getScript(Values values)
  {
    StringBuffer scriptBuff = new StringBuffer();

    List<String> selections = values.getList(SELECTIONS, "SELECTED_ITEMS");
    
    if (_initialValues != null)
    {
      scriptBuff.append("BEGIN\n");
      scriptBuff.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
      scriptBuff.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    
      // remove old settings
      for (String s : _initialValues)
      {
        // NULL as the group removes the existing mapping for each previously selected value, so
        // values the user deselected end up unmapped.
        scriptBuff.append("    DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING(");
        scriptBuff.append("\n        '");
        scriptBuff.append(getObjectName());
        scriptBuff.append("',\n        '");
        scriptBuff.append(s);
        scriptBuff.append("',\n        NULL);\n");
      }  

      // set new mappings
      String group = values.get(GROUP);
      // Every value still selected is then mapped to the chosen group, including ones just
      // unmapped above, and one pending area submits both steps together. Example: initial A, B
      // with selections B, C unmaps A and B, then maps B and C.
      for (String s : selections)
      {
        scriptBuff.append("    DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING(");
        scriptBuff.append("\n        '");
        scriptBuff.append(getObjectName());
        scriptBuff.append("',\n        '");
        scriptBuff.append(s);
        scriptBuff.append("',\n        '");
        scriptBuff.append(group);
        scriptBuff.append("');\n");
      }
        
      scriptBuff.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
      scriptBuff.append("END;");
    }
     
    return scriptBuff.toString();
  }

}
