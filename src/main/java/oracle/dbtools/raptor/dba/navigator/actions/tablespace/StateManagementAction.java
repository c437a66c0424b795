/*
 * Builds the dialog that takes the selected tablespace online or offline and produces the ALTER
 * TABLESPACE statement for it. createControls reads the current status from dba_tablespaces into
 * _status, presets which of the online and offline boxes is checked, and locks both. The direction
 * is therefore fixed by the status, and only the offline mode can be chosen. getTitle relies on
 * _status, so createControls must run before it.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespace;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Dialog for taking a tablespace online or offline.
 */
public class StateManagementAction extends ActionDialog
{
  private static final String TABLESPACE = "Tablespace";
  private static final String ACTION = "action";
  private static final String ONLINE = "online";
  private static final String OFFLINE = "offline";
  private String _status=null;

  public StateManagementAction()
  {
  }

  protected String getTitle()
  {
    // ONLINE yields the offline title and OFFLINE the online title. READ ONLY falls through to
    // INVALID_TITLE, even though createControls still presets the offline box for it.
    if (_status.equals("ONLINE"))
      return DbaNavigatorResources.getString("TABLESPACE_OFFLINE_TITLE");
    else if (_status.equals("OFFLINE"))
      return DbaNavigatorResources.getString("TABLESPACE_ONLINE_TITLE");
    return DbaNavigatorResources.getString("INVALID_TITLE");
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    HashMap binds = new HashMap<String, String>();
    binds.put("TNAME", getDBObject().getObjectName());
    _status = DBUtil.getInstance(conn).executeOracleReturnOneCol("select status from dba_tablespaces where tablespace_name = :TNAME", binds);

    boolean offlineChecked = false;
    boolean onlineChecked = false;

    // ONLINE and READ ONLY both lead to an offline script; every other status, OFFLINE among them,
    // presets online.
    if (_status.equals("ONLINE"))
      offlineChecked = true;
    else if (_status.equals("READ ONLY")) 
    offlineChecked = true;
    else
      onlineChecked = true;

    ActionControl tablespace = new TextBoxActionControl(
            TABLESPACE, 
            DbaNavigatorResources.getString("TABLESPACE_LABEL") , 
            getDBObject().getObjectName());

    ActionControl online = new BooleanCheckBoxActionControl(
            ONLINE, 
            DbaNavigatorResources.getString("ONLINE"), 
            onlineChecked);

    ActionControl offline = new BooleanCheckBoxActionControl(
            OFFLINE, 
            DbaNavigatorResources.getString("OFFLINE"), 
            offlineChecked);

    // Offers the offline modes NORMAL, TEMPORARY and IMMEDIATE, defaulting to NORMAL. The list is
    // editable only when the offline box is preset.
    ActionControl action = new ComboBoxActionControl(
            ACTION, 
            DbaNavigatorResources.getString("OFFLINE_ACTION"),
            new String[] {"NORMAL", "TEMPORARY", "IMMEDIATE"},
            "NORMAL");
      
    // state is preset from the current status; only the offline mode is editable
    tablespace.enableUI(false);
    online.enableUI(false);
    offline.enableUI(false);
    action.enableUI(offlineChecked);

    List<ActionControl> values = new ArrayList<ActionControl>();
    values.add(tablespace);
    values.add(online);
    values.add(offline);
    values.add(action);
    return values;
  }

  @Override
  protected String getScript(Values values)
  {
      StringBuffer sb = new StringBuffer();
      
      // Base part
      sb.append("ALTER TABLESPACE ");
      sb.append(DBUtil.addDoubleQuote(values.get(TABLESPACE)));
      sb.append(" ");
      if (Boolean.parseBoolean(values.get(ONLINE)))
      {
          sb.append("\n ONLINE");
      } 
      else if (Boolean.parseBoolean(values.get(OFFLINE)))
      {
          sb.append("\n OFFLINE");
          // The chosen mode follows OFFLINE on its own line. For example, an ONLINE tablespace
          // with the default mode gives ALTER TABLESPACE, the quoted name, then OFFLINE and
          // NORMAL.
          sb.append("\n "+values.get(ACTION));
      }
      else 
      {
          // With neither box true, the method returns this SQL comment text instead of a
          // statement.
          return "-- Invalid State";
      }

      return sb.toString();
  }
}
