/*
 * Builds the storage sub-panel of a pluggable database dialog and turns its values back into a
 * STORAGE clause of SQL text. The constructor creates two check boxes and two size controls. A
 * listener on the unlimited-storage box re-runs enableControls, so the two size controls are
 * disabled while that box is ticked. The static getStorageClause reads the same child names back
 * through an ActionValuesLookup keyed by the parent control's name, so a dialog's getScript can
 * call it without an instance of this panel.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;

public class PdbStorageControl extends PropertyPanelActionControl
{
  /**
   * These four constants serve both as child control names and as resource keys for the labels,
   * and getStorageClause looks values up by the same names, so each one must stay in step across
   * both uses.
   */
  private static final String UNLIMITED_STORAGE = "UNLIMITED_STORAGE";
  private static final String TEMPFILE_REUSE = "TEMPFILE_REUSE";
  private static final String TOTAL_SIZE = "TOTAL_SIZE";
  private static final String TEMP_TABLESPACE_USAGE = "TEMP_TABLESPACE_USAGE";

  private BooleanCheckBoxActionControl unlimitedStorageCtl;
  private BooleanCheckBoxActionControl reuseTempCtl;
  private StorageSizeControl totalSizeCtl;
  private StorageSizeControl tempTablespaceUsageCtl;

  public PdbStorageControl(String name, String label)
  {
    super(name, label);
    // Frames the child controls with a titled border that has no title text.
    getUI().setBorder(BorderFactory.createTitledBorder((String)null));
    addChildControls(createControlList());
  }
  
  /**
   * The returned text always starts with a newline and the indent. The size controls' values are
   * read through "/Unlimited" and "/SizeClause" sub-keys after the child name. For example, with
   * unlimited storage off, total size unlimited, temp usage "0K", tempfile reuse on and an empty
   * indent, the trace gives "\n  STORAGE (\n    MAXSIZE UNLIMITED\n  )\n  TEMPFILE REUSE".
   */
  public static String getStorageClause(String controlName, ActionValuesLookup values, String indent)
  {
    StringBuffer clause = new StringBuffer();
    boolean unlimitedStorage = Boolean.parseBoolean(values.get(controlName, UNLIMITED_STORAGE));
    boolean totalSizeUnlimited = Boolean.parseBoolean(values.get(controlName, TOTAL_SIZE+"/Unlimited"));
    boolean tempfileReuse = Boolean.parseBoolean(values.get(controlName, TEMPFILE_REUSE));
    String totalSize = values.get(controlName, TOTAL_SIZE+"/SizeClause");
    boolean tempUsageUnlimited = Boolean.parseBoolean(values.get(controlName, TEMP_TABLESPACE_USAGE+"/Unlimited"));
    String tempUsage = values.get(controlName, TEMP_TABLESPACE_USAGE+"/SizeClause");

    clause.append("\n"+indent);
    if( unlimitedStorage )
    {
      clause.append("  STORAGE UNLIMITED");
    }
    else
    {
      clause.append("  STORAGE (");
      clause.append("\n"+indent);
      if( totalSizeUnlimited )
      {
        clause.append("    MAXSIZE UNLIMITED");
        clause.append("\n"+indent);
      }
      else
      {
        // A size of "0K" counts as no limit set, so its line is left out; if both sizes are "0K",
        // the parentheses stay empty. totalSize must not be null here, because equals is called on
        // it.
        if( !totalSize.equals("0K") )
        {
          clause.append("    MAXSIZE " + totalSize);
          clause.append("\n"+indent);
        }
      }
      if( tempUsageUnlimited )
      {
        clause.append("    MAX_SHARED_TEMP_SIZE UNLIMITED");
        clause.append("\n"+indent);
      }
      else
      {
        if( !tempUsage.equals("0K") )
        {
          clause.append("    MAX_SHARED_TEMP_SIZE "+ tempUsage);
          clause.append("\n"+indent);
        }
      }
      clause.append("  )");
    }
    // After STORAGE UNLIMITED, TEMPFILE REUSE follows on the same line after a space. Otherwise it
    // goes on a new indented line after the closing parenthesis.
    if( tempfileReuse )
    {
      if( unlimitedStorage )
      {
        clause.append(' ');
      }
      else
      {
        clause.append("\n"+indent+"  ");
      }
      clause.append("TEMPFILE REUSE");
    }
    return clause.toString();
  }
  
  private List<ActionControl> createControlList()
  {
    List<ActionControl> children = new ArrayList<ActionControl>();
    unlimitedStorageCtl = new BooleanCheckBoxActionControl(UNLIMITED_STORAGE,
      DbaNavigatorResources.getString(UNLIMITED_STORAGE), true);
    reuseTempCtl = new BooleanCheckBoxActionControl(TEMPFILE_REUSE, DbaNavigatorResources.getString(TEMPFILE_REUSE), true);
    totalSizeCtl = new StorageSizeControl(TOTAL_SIZE, DbaNavigatorResources.getString(TOTAL_SIZE));
    tempTablespaceUsageCtl = new StorageSizeControl(TEMP_TABLESPACE_USAGE,
                                                    DbaNavigatorResources.getString(TEMP_TABLESPACE_USAGE));
    // Runs once before the listener is attached, so the size controls' enabled state matches the
    // check box's starting value.
    enableControls();
    unlimitedStorageCtl.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent e)
      {
        enableControls();
      }
    });
    children.add(unlimitedStorageCtl);
    children.add(reuseTempCtl);
    children.add(totalSizeCtl);
    children.add(tempTablespaceUsageCtl);
    return children;
  }

  private void enableControls()
  {
    // Only the two size controls follow the check box; reuseTempCtl is never disabled.
    boolean unlimitedStorage = Boolean.parseBoolean(unlimitedStorageCtl.getValue().get());
    unlimitedStorageCtl.enableUI(true);
    totalSizeCtl.enableUI(!unlimitedStorage);
    tempTablespaceUsageCtl.enableUI(!unlimitedStorage);
  }
}
