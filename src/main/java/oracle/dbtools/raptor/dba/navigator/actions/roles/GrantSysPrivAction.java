/*
 * Builds a dialog that grants a system privilege to the selected object, using a combo box filled
 * by the getGrantableSysPrivs query and an admin-option check box. createControls builds the
 * inputs, and getScript later reads their values under the PRIVNAME and ADMIN keys, so the two
 * methods must agree on those names.
 */
package oracle.dbtools.raptor.dba.navigator.actions.roles;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class GrantSysPrivAction
  extends ActionDialog {
  private static final String PRIVNAME = "PrivName";
  private static final String ADMIN = "Admin";


  public GrantSysPrivAction() {
    super();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("GRANT_SYS_PRIV_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection) {
    String objectName = getObjectName();
    // The selected object's name goes to the privilege query as bind variable NAME.
    HashMap bindVariables = new HashMap();
    bindVariables.put("NAME", objectName);
    SqlComboBoxActionControl privnameControl =
      new SqlComboBoxActionControl(PRIVNAME,
                                   DbaNavigatorResources.getString("SYS_PRIV_NAME_LABEL"),
                                   connection,
                                   getQuery(connection, "getGrantableSysPrivs"),
                                   bindVariables,
                                   null);
    BooleanCheckBoxActionControl adminControl =
      new BooleanCheckBoxActionControl(ADMIN,
                                       DbaNavigatorResources.getString("SYS_PRIV_IS_ADMIN_LABEL"),
                                       false);
    ArrayList<oracle.dbtools.raptor.ui.actions.ActionControl> actionControls = new ArrayList<oracle.dbtools.raptor.ui.actions.ActionControl>();
    actionControls.add(privnameControl);
    actionControls.add(adminControl);
    return actionControls;
  }

  protected String getScript(Values values) {
    StringBuffer scriptBuffer = new StringBuffer();
    // The privilege is written without quotes because system privilege names are SQL keywords, not
    // identifiers; only the grantee is quoted. Example: CREATE SESSION for U1 gives GRANT CREATE
    // SESSION TO "U1".
    scriptBuffer.append("GRANT ");
    scriptBuffer.append(values.get(PRIVNAME));
    scriptBuffer.append(" TO \"");
    scriptBuffer.append(getObjectName());
    scriptBuffer.append("\"");
    // The admin clause is added only when the check box value parses as true; null or any other
    // text leaves it out.
    if (Boolean.parseBoolean(values.get(ADMIN))) {
      scriptBuffer.append("\nWITH ADMIN OPTION");
    }

    return scriptBuffer.toString();
  }
}
