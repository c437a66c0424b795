/*
 * Dialog that removes one consumer group mapping. Picking a consumer group reloads and enables a
 * second box listing the attribute values mapped to that group. The generated block then maps the
 * chosen value to NULL inside a fresh pending area.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroupmappings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class RemoveMappingAction extends ActionDialog
{
  private static final String CONSUMER_GROUP = "ConsumerGroup";
  private static final String ATTRIB_VALUE   = "AttribValue";

  public RemoveMappingAction()
  {
    super();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("REMOVE_COMSUMER_GROUP_MAPPING");
  }

  protected List<ActionControl> createControls(final Connection conn)
  {
    // Both controls and the listener share this one bind map, so putting CONSUMERGROUP into it
    // later changes what the value query binds.
    final HashMap<String, Object> binds = new HashMap<String, Object>();

    final ActionControl consumerGroupCtl = 
      new SqlComboBoxActionControl(CONSUMER_GROUP,
                                   DbaNavigatorResources.getString("CONSUMER_GROUP_NAME"),
                                   conn,
                                   getQuery(conn, "getConsumerGroups"),
                                   binds,
                                   null);
    binds.put("ATTRIBNAME", getObjectName());
    // The empty group lets the value query be built before any group is chosen; the value box
    // stays disabled until a real group is selected.
    binds.put("CONSUMERGROUP", "");
    
    final SqlComboBoxActionControl attribValueCtl = 
      new SqlComboBoxActionControl(ATTRIB_VALUE,
                                   DbaNavigatorResources.getString("MAPPING_ATTRIB_VALUE"),
                                   conn,
                                   getQuery(conn, "getAttribValues"),
                                   binds,
                                   null);
    attribValueCtl.enableUI(false);
    
    consumerGroupCtl.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event)
      {
        refreshAttribValueCtl(conn, binds, consumerGroupCtl, attribValueCtl);
      }
    });
    // Called once directly so a group already shown when the dialog opens fills the value box
    // without waiting for a change event.
    refreshAttribValueCtl(conn, binds, consumerGroupCtl, attribValueCtl);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(consumerGroupCtl);
    controls.add(attribValueCtl);
    
    return controls;
  }

  private void refreshAttribValueCtl(Connection conn, HashMap<String, Object> binds, ActionControl consumerGroupCtl, SqlComboBoxActionControl attribValueCtl)
  {
    String selectedGroup = consumerGroupCtl.getValue().get();
    // A null or empty selection does nothing, so the value box keeps its previous query and
    // enabled state.
    if (selectedGroup != null && !selectedGroup.equals(""))
    {
      binds.put("CONSUMERGROUP", consumerGroupCtl.getValue().get());
      attribValueCtl.resetQuery(conn, getQuery(conn, "getAttribValues"), binds, null);
      attribValueCtl.enableUI(true);
    }
  }

  protected String getScript(Values values)
  {
    StringBuffer scriptBuff = new StringBuffer();

    scriptBuff.append("BEGIN\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING(");
    scriptBuff.append("\n        '");
    scriptBuff.append(getObjectName());
    scriptBuff.append("',\n        '");
    // NULL as the consumer group deletes the mapping for this attribute and value. Example: object
    // SERVICE_NAME and value SALES give SET_CONSUMER_GROUP_MAPPING('SERVICE_NAME', 'SALES', NULL).
    scriptBuff.append(values.get(ATTRIB_VALUE));
    scriptBuff.append("',\n        NULL);\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
    scriptBuff.append("END;");

    return scriptBuff.toString();
  }

}
