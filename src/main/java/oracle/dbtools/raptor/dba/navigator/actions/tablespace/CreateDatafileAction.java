/*
 * Builds the dialog that adds a datafile or tempfile to the selected tablespace, then turns the
 * entered values into one ALTER TABLESPACE statement. createControls keys each control by a name
 * constant and wires listeners so the autoextend options follow their checkboxes. getScript reads
 * the submitted Values back through the same keys. The tablespace name comes from the selected
 * database object and cannot be edited. The dialog's CONTENTS property, not any control, decides
 * between DATAFILE and TEMPFILE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Dialog for adding a datafile to a tablespace.
 */
public class CreateDatafileAction extends ActionDialog
{
  /**
   * A key used in createControls must match the one read in getScript, or the lookup there finds
   * no value.
   */
  private static final String FILE_NAME = "FileName";
  private static final String DIRECTORY = "FileDirectory";
  private static final String TABLESPACE = "Tablespace";
  private static final String FILE_SIZE = "FileSize";
  private static final String REUSE = "Reuse";
  private static final String AUTO_EXTEND = "AutoExtend";
  private static final String INCREMENT = "Increment";
  private static final String UNLIMITED_MAX_SIZE = "UnlimitedMaxSize";
  private static final String MAX_SIZE = "MaxSize";

  public CreateDatafileAction()
  {
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("ADD_DATAFILE_TITLE");
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    ActionControl tablespace = new TextBoxActionControl(
            TABLESPACE, 
            DbaNavigatorResources.getString("TABLESPACE_LABEL") , 
            getDBObject().getObjectName());

    TextBoxActionControl fileName = new TextBoxActionControl(
            FILE_NAME, 
            DbaNavigatorResources.getString("FILE_NAME_LABEL"),
            DbaNavigatorResources.getString("ENTER_VALUE_PROMPT"));
    
    TextBoxActionControl directory = new TextBoxActionControl(
            DIRECTORY, 
            DbaNavigatorResources.getString("DIRECTORY_LABEL"),
            DbaNavigatorResources.getString("ENTER_VALUE_PROMPT")+"/");
    
    // The default is 100*1024 = 102400 in the unit FileSizeActionControl works in. The increment
    // uses the same default and the max size ten times it.
    FileSizeActionControl fileSize = new FileSizeActionControl(
            FILE_SIZE, 
            DbaNavigatorResources.getString("FILE_SIZE_LABEL"),
            100*1024L);
    
    BooleanCheckBoxActionControl reuse = new BooleanCheckBoxActionControl(
            REUSE, 
            DbaNavigatorResources.getString("REUSE_LABEL"), 
            false);
    
    final ActionControl autoExtend = new BooleanCheckBoxActionControl(
            AUTO_EXTEND, 
            DbaNavigatorResources.getString("AUTO_EXTEND_LABEL"), 
            false);
    final ActionControl increment = new FileSizeActionControl(
            INCREMENT, 
            DbaNavigatorResources.getString("INCREMENT_LABEL"),
            100*1024L);
    // Starts checked, so the max size control stays disabled until this box is cleared.
    final BooleanCheckBoxActionControl unlimitedMaxSize = new BooleanCheckBoxActionControl(
            UNLIMITED_MAX_SIZE,
            DbaNavigatorResources.getString("UNLIMITED_MAX_SIZE_LABEL"), 
            true);
    final ActionControl maxSize = new FileSizeActionControl(
            MAX_SIZE, 
            DbaNavigatorResources.getString("MAX_SIZE_LABEL"),
            1000*1024L);
    
    // tablespace name is fixed; extension controls start disabled
    tablespace.enableUI(false);
    // Autoextend starts unchecked, so its dependent controls begin disabled and only the listeners
    // below switch them on.
    unlimitedMaxSize.enableUI(false);
    increment.enableUI(false);
    maxSize.enableUI(false);
    
    // enable dependent controls as their owners change
    autoExtend.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent pce) {
          // The value is parsed as text with Boolean.parseBoolean, so anything but "true" in any
          // letter case counts as unchecked and disables increment and the unlimited box.
          boolean enable = Boolean.parseBoolean(autoExtend.getValue().get());
          increment.enableUI(enable);
          unlimitedMaxSize.enableUI(enable);
        }
      });
    
    unlimitedMaxSize.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent pce) {
          // Inverted: an unlimited max size needs no size entered, so maxSize is enabled only
          // while this box is cleared.
          boolean enable = !Boolean.parseBoolean(unlimitedMaxSize.getValue().get());
          maxSize.enableUI(enable);
        }
      });
    
    List<ActionControl> values = new ArrayList<ActionControl>();
    values.add(tablespace);
    values.add(fileName);
    values.add(directory);
    values.add(fileSize);
    values.add(reuse);
    values.add(autoExtend);
    values.add(increment);
    values.add(unlimitedMaxSize);
    values.add(maxSize);
    
    return values;
  }

  @Override
  protected String getScript(Values values)
  {
      StringBuffer sb = new StringBuffer();
      
      // Base part
      sb.append("ALTER TABLESPACE \"");
      sb.append(values.get(TABLESPACE));
      // A CONTENTS property of "TEMPORARY" gives ADD TEMPFILE, and anything else gives ADD
      // DATAFILE. The name is closed in double quotes here because the opening quote was appended
      // before it.
      sb.append("TEMPORARY".equals(getProperty("CONTENTS")) ? "\"\n    ADD TEMPFILE '" : "\"\n    ADD DATAFILE '");
      // Directory and file name are joined with no separator, so the directory must end with one.
      // For example, "/u01/oradata/" and "users02.dbf" give '/u01/oradata/users02.dbf'.
      sb.append(values.get(DIRECTORY));
      sb.append(values.get(FILE_NAME));
      sb.append("'\n    SIZE ");
      // The size is taken in the control's "SizeClause" form rather than as its plain value.
      sb.append(values.get(FILE_SIZE, "SizeClause"));
      
      if (Boolean.parseBoolean(values.get(REUSE)))
      {
          sb.append("\n    REUSE");
      }
      
      // Increment and max size are written only with autoextend checked; otherwise values left in
      // those controls are ignored. With unlimited checked, the tail reads AUTOEXTEND ON NEXT
      // <increment> MAXSIZE UNLIMITED.
      if (Boolean.parseBoolean(values.get(AUTO_EXTEND)))
      {
          sb.append("\n    AUTOEXTEND ON NEXT ");
          sb.append(values.get(INCREMENT, "SizeClause"));
          sb.append(" MAXSIZE ");
          if (Boolean.parseBoolean(values.get(UNLIMITED_MAX_SIZE)))
          {
              sb.append("UNLIMITED");
          }
          else
          {
              sb.append(values.get(MAX_SIZE, "SizeClause"));
          }
      }
      
      return sb.toString();
  }
}
