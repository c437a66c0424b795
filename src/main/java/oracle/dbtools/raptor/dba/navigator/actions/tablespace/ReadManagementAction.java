/*
 * Shows a dialog that switches the selected tablespace between read-only and read-write and
 * produces the matching ALTER TABLESPACE statement. createControls first looks up the tablespace's
 * current status in dba_tablespaces and stores it in _status. getTitle reads that field, so
 * createControls must run before it. Only the change the current status allows is preset and
 * editable.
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
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class ReadManagementAction extends ActionDialog
{

  private static final String TABLESPACE = "Tablespace";
  private static final String READONLY = "readonly";
  private static final String READWRITE = "readwrite";
  private String _status=null;

  public ReadManagementAction()
  {
  }

  protected String getTitle()
  {
    // The title names the change offered: READONLY_LABEL for an ONLINE tablespace, READWRITE_LABEL
    // for a READ ONLY one, and INVALID_TITLE for any other status.
    if (_status.equals("ONLINE"))
      return DbaNavigatorResources.getString("READONLY_LABEL");
    else if (_status.equals("READ ONLY"))
      return DbaNavigatorResources.getString("READWRITE_LABEL");
    return DbaNavigatorResources.getString("INVALID_TITLE");
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    HashMap binds = new HashMap<String, String>();
    binds.put("TNAME", getDBObject().getObjectName());
    _status = DBUtil.getInstance(conn).executeOracleReturnOneCol("select status from dba_tablespaces where tablespace_name = :TNAME", binds);

    boolean readOnlyChecked = false;
    boolean readWriteChecked = false;

    // ONLINE presets and enables the read-only box, and READ ONLY presets and enables the
    // read-write box. Any other status, such as OFFLINE, leaves both unchecked and disabled, so
    // getScript returns an empty script.
    if (_status.equals("ONLINE"))
      readOnlyChecked = true;
    else if (_status.equals("READ ONLY")) 
    readWriteChecked = true;

    ActionControl tablespace = new TextBoxActionControl(
            TABLESPACE, 
            DbaNavigatorResources.getString("TABLESPACE_LABEL") , 
            getDBObject().getObjectName());

    ActionControl readOnly = new BooleanCheckBoxActionControl(
            READONLY, 
            DbaNavigatorResources.getString("READONLY_LABEL"), 
            readOnlyChecked);

    ActionControl readwrite = new BooleanCheckBoxActionControl(
            READWRITE, 
            DbaNavigatorResources.getString("READWRITE_LABEL"), 
            readWriteChecked);

    // tablespace name is fixed; only the applicable change is enabled
    tablespace.enableUI(false);
    readOnly.enableUI(readOnlyChecked);
    readwrite.enableUI(readWriteChecked);

    List<ActionControl> values = new ArrayList<ActionControl>();
    values.add(tablespace);
    values.add(readOnly);
    values.add(readwrite);
    return values;
  }

  protected String getScript(Values values)
  {
      StringBuffer sb = new StringBuffer();
      
      // Base part
      sb.append("ALTER TABLESPACE ");
      sb.append(DBUtil.addDoubleQuote(values.get(TABLESPACE)));
      sb.append(" ");
      // If both boxes were true, read-only wins because it is tested first. For example, an ONLINE
      // tablespace USERS with read-only kept checked gives ALTER TABLESPACE, then the name quoted
      // by DBUtil.addDoubleQuote, then READ ONLY on the next line.
      if (Boolean.parseBoolean(values.get(READONLY)))
      {
          sb.append("\n READ ONLY");
      } 
      else if (Boolean.parseBoolean(values.get(READWRITE)))
      {
          sb.append("\n READ WRITE");
      }
      else 
      {
          return ""; // no change chosen: nothing to run
      }

      return sb.toString();  
  }
}
