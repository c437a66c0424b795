/*
 * Builds the dialog that migrates the selected tablespace between dictionary-managed and locally
 * managed extents through dbms_space_admin. createControls reads extent_management from
 * dba_tablespaces into _type. That one value then picks the title, the set of controls and the
 * script generator, so createControls must run before getTitle or getScript. DICTIONARY leads to a
 * migration to local with an optional allocation unit and file number, while LOCAL leads to a
 * migration back that needs only the name. Any other value makes getTitle, createControls and
 * getScript all return null.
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
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Dialog for migrating a tablespace between dictionary and local extent management.
 */
public class StorageManagementAction extends ActionDialog
{
  private static final String TABLESPACE = "Tablespace";
  private static final String UNIT_SIZE = "UnitSize";
  private static final String FILE_NUMBER = "FileNumber";
  private String _type = null;

  public StorageManagementAction()
  {
  }

  protected String getTitle()
  {
    if (_type.equals("DICTIONARY"))
      return DbaNavigatorResources.getString("TO_LOCAL_TITLE");
    else if (_type.equals("LOCAL"))
      return DbaNavigatorResources.getString("TO_DML_TITLE");
    return null;
  }

  private List<ActionControl> toLmtControls(Connection conn)
  {
    ActionControl tablespace = new TextBoxActionControl(
            TABLESPACE, 
            DbaNavigatorResources.getString("TABLESPACE_LABEL") , 
            getDBObject().getObjectName());

    // Both fields start empty, and an empty field is left out of the generated call rather than
    // passed.
    TextBoxActionControl unitSize = new TextBoxActionControl(
            UNIT_SIZE, 
            DbaNavigatorResources.getString("UNIT_SIZE_LABEL"),
            null);

    TextBoxActionControl fileNumber = new TextBoxActionControl(
            FILE_NUMBER, 
            DbaNavigatorResources.getString("FILE_NUMBER_LABEL"),
            null);
        
    // tablespace name is fixed
    tablespace.enableUI(false);
        
    List<ActionControl> values = new ArrayList<ActionControl>();
    values.add(tablespace);
    values.add(unitSize);
    values.add(fileNumber);

    return values;
  }

  private List<ActionControl> toDmtControls(Connection conn)
  {
    ActionControl tablespace = new TextBoxActionControl(
            TABLESPACE, 
            DbaNavigatorResources.getString("TABLESPACE_LABEL") , 
            getDBObject().getObjectName());

    // tablespace name is fixed
    tablespace.enableUI(false);
        
    List<ActionControl> values = new ArrayList<ActionControl>();
    values.add(tablespace);

    return values;
  }

  protected List<ActionControl> createControls(Connection conn)
  {  
    HashMap binds = new HashMap<String, String>();
    binds.put("TNAME", getDBObject().getObjectName());
    _type = DBUtil.getInstance(conn).executeOracleReturnOneCol("select extent_management from dba_tablespaces where tablespace_name = :TNAME", binds);
    if (_type.equals("DICTIONARY"))
      return toLmtControls(conn);
    else if (_type.equals("LOCAL"))
      return toDmtControls(conn);
    return null;
  }

  private String toLmtSql(Values values)
  {
    StringBuffer sb = new StringBuffer();
      
    // Base part
    sb.append("exec dbms_space_admin.tablespace_migrate_to_local(");
    sb.append("tablespace_name=>'"+values.get(TABLESPACE)+"'");
    // optional allocation unit and relative file number
    if (values.get(UNIT_SIZE) != null && !values.get(UNIT_SIZE).isEmpty())
      sb.append(",allocation_unit=>"+values.get(UNIT_SIZE));
    if (values.get(FILE_NUMBER) != null && !values.get(FILE_NUMBER).isEmpty())
      sb.append(",relative_fno=>"+values.get(FILE_NUMBER));
    sb.append(")");
        
    return sb.toString();
  }
  
  private String toDmtSql(Values values)
  {
    StringBuffer sb = new StringBuffer();
      
    // Base part
    sb.append("begin");
    // Calls tablespace_migrate_from_local with only the tablespace name, inside a three-line
    // anonymous block.
    sb.append("\n dbms_space_admin.tablespace_migrate_from_local(");
    sb.append("tablespace_name=>'"+values.get(TABLESPACE)+"'");
    sb.append("); ");
    sb.append("\nend;");
        
    return sb.toString();
  }

  @Override
  protected String getScript(Values values)
  { 
    // Dispatches on the same _type that createControls used, so the script matches the controls
    // that were shown.
    if (_type.equals("DICTIONARY"))
      return toLmtSql(values);
    else if (_type.equals("LOCAL"))
      return toDmtSql(values);
    return null;
  }
}
