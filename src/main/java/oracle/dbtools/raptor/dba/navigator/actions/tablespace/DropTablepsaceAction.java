/*
 * Shows a dialog for dropping the selected tablespace and builds a DROP TABLESPACE statement from
 * three checkboxes, all unchecked by default. createControls keys each control by a name constant,
 * and getScript reads the checkbox values back as "true" or "false" text through those keys.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespace;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class DropTablepsaceAction extends ActionDialog
{
  private static final String TABLESPACE = "Tablespace";
  private static final String INCLUDE_CONTENTS = "IncludeContents";
  private static final String INCLUDE_DATAFILES = "IncludeDataFiles";
  private static final String CASCADE = "CascadeConstraints";

  public DropTablepsaceAction()
  {
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("DROP_TABLESPACE_TITLE");
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    // Filled from the selected object's name and then disabled, so the statement always targets
    // that object.
    ActionControl tablespace = new TextBoxActionControl(
            TABLESPACE,
            DbaNavigatorResources.getString("TABLESPACE_LABEL") ,
            getDBObject().getObjectName());
    BooleanCheckBoxActionControl includeContents = new BooleanCheckBoxActionControl(
            INCLUDE_CONTENTS,
            DbaNavigatorResources.getString("INCLUDE_CONTENTS_LABEL"),
            false);
    BooleanCheckBoxActionControl includeDataFiles = new BooleanCheckBoxActionControl(
            INCLUDE_DATAFILES,
            DbaNavigatorResources.getString("INCLUDE_DATAFILES_LABEL"),
            false);
    BooleanCheckBoxActionControl cascade = new BooleanCheckBoxActionControl(
            CASCADE,
            DbaNavigatorResources.getString("CASCADE_CONSTRAINTS_LABEL"),
            false);

    // tablespace name is fixed
    tablespace.enableUI(false);

    List<ActionControl> values = new ArrayList<ActionControl>();
    values.add(tablespace);
    values.add(includeContents);
    values.add(includeDataFiles);
    values.add(cascade);

    return values;
  }

  @Override
  protected String getScript(Values values)
  {
      StringBuffer sb = new StringBuffer();
      
      // Base part
      sb.append("DROP TABLESPACE \"");
      // The name sits inside literal double quotes, so it is used with its exact stored case.
      sb.append(values.get(TABLESPACE));
      sb.append("\"");

      // Two checkboxes map to three outcomes. Both checked, or only datafiles checked, gives
      // INCLUDING CONTENTS AND DATAFILES; only contents gives INCLUDING CONTENTS; neither adds
      // nothing. For example, datafiles alone on USERS yields DROP TABLESPACE "USERS" followed by
      // INCLUDING CONTENTS AND DATAFILES.
      if (Boolean.parseBoolean(values.get(INCLUDE_CONTENTS)) && Boolean.parseBoolean(values.get(INCLUDE_DATAFILES)))
      {
          sb.append("\n    INCLUDING CONTENTS AND DATAFILES");
      } 
      else if (Boolean.parseBoolean(values.get(INCLUDE_CONTENTS)) && !Boolean.parseBoolean(values.get(INCLUDE_DATAFILES)))
      {
          sb.append("\n    INCLUDING CONTENTS");
      } 
      else if (!Boolean.parseBoolean(values.get(INCLUDE_CONTENTS))  && Boolean.parseBoolean(values.get(INCLUDE_DATAFILES)))
      {
          sb.append("\n    INCLUDING CONTENTS AND DATAFILES");
      }

      // Appended on its own checkbox, independent of the branches above.
      if (Boolean.parseBoolean(values.get(CASCADE)))
      {
          sb.append("\n     CASCADE CONSTRAINTS");
      }

      return sb.toString();
  }

}
