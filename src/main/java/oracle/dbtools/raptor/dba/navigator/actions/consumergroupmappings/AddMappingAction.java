/*
 * Dialog that adds one resource manager consumer group mapping. The selected navigator object
 * names the attribute, which picks the query for candidate values. The user picks or types a value
 * and chooses a consumer group, and the generated PL/SQL block sets that mapping inside a fresh
 * pending area and submits it.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroupmappings;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class AddMappingAction extends ActionDialog
{
  private static final String ATTRIB_VALUE   = "AttribValue";
  private static final String CONSUMER_GROUP = "ConsumerGroup";

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("ADD_COMSUMER_GROUP_MAPPING");
  }

  /**
   * The object name is looked up through SessionAttrib to choose which values query fills the
   * first box; both controls share one empty bind map.
   */
  protected List<ActionControl> createControls(Connection conn)
  {
    HashMap<String, Object> binds = new HashMap<String, Object>();

    // Begin query configuration
    //
    SqlComboBoxActionControl attribValueCtl = 
      new SqlComboBoxActionControl(ATTRIB_VALUE,
                                   DbaNavigatorResources.getString("MAPPING_ATTRIB_VALUE"),
                                   conn,
                                   getQuery(conn, SessionAttrib.valueOf(getObjectName()).getValuesQueryName()),
                                   binds,
                                   null);
    // let the user type a value that is not in the list
    attribValueCtl.enableEditBox();

    SqlComboBoxActionControl consumerGroupCtl = 
      new SqlComboBoxActionControl(CONSUMER_GROUP,
                                   DbaNavigatorResources.getString("CONSUMER_GROUP_NAME"),
                                   conn,
                                   getQuery(conn, "getConsumerGroups"),
                                   binds,
                                   null);
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(attribValueCtl);
    controls.add(consumerGroupCtl);
   
    return controls;
  }

  protected String getScript(Values values)
  {
    StringBuffer scriptBuff = new StringBuffer();

    // the attribute value may be typed by the user, so quotes are doubled for the SQL literal
    String attribValue = values.get(ATTRIB_VALUE);

    // Clearing and then recreating the pending area discards any pending changes left in the
    // session, so only this mapping is submitted.
    scriptBuff.append("BEGIN\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING(");
    scriptBuff.append("\n        '");
    // Example: object ORACLE_USER, typed value APP'X and group BATCH_GROUP give
    // SET_CONSUMER_GROUP_MAPPING('ORACLE_USER', 'APP''X', 'BATCH_GROUP').
    scriptBuff.append(getObjectName());
    scriptBuff.append("',\n        '");
    scriptBuff.append(attribValue == null ? null : attribValue.replace("'", "''"));
    scriptBuff.append("',\n        '");
    scriptBuff.append(values.get(CONSUMER_GROUP));
    scriptBuff.append("');\n");
    scriptBuff.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
    scriptBuff.append("END;");

    return scriptBuff.toString();
  }

}
