/*
 * Builds the dialog controls for an archived-log backup: a deletion strategy combo, a days field
 * that is enabled only for the delete-later choice, a backup count field and the RMAN script
 * processor control. The controls are built only after the base class's onCreateControls has
 * recorded whether the database must restart. The static helpers read the chosen values back from
 * a dialog Lookup by the same key constants. They compare the strategy against the localized
 * option strings, so the combo's items and these comparisons must use the same strings.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Backs up the archived logs not yet backed up, and deletes them at once, after some days or never.
 */
public class CreateArchivedLogsBackupAction extends CreateCustomBackupAction
{
  public static final String DELETION_STRATEGY = "DELETION_STRATEGY";
  public static final String DAYS_UNTIL_DELETION = "DAYS_UNTIL_DELETION";
  public static final String NUMBER_OF_BACKUPS = "NUMBER_OF_BACKUPS";

  /**
   * The strategy value is one of these localized strings. The listener and the is... helpers
   * compare values against them.
   */
  private static final String DELETE_IMMEDIATELY = DbaNavigatorResources.getString("DELETE_IMMEDIATELY");
  private static final String DELETE_LATER = DbaNavigatorResources.getString("DELETE_LATER");
  private static final String NEVER_DELETE = DbaNavigatorResources.getString("NEVER_DELETE");

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("CREATE_ARCHIVED_LOGS_BACKUP_TITLE");
  }

  /**
   * Set only by createControls, so it is null until the controls have been built.
   */
  private RMANScriptProcessorActionControl _getScriptProcessorActionControl;
  protected RMANScriptProcessorActionControl getScriptProcessorActionControl()
  {
    return _getScriptProcessorActionControl;
  }

  protected int getOptionsControlGroupsMask()
  {
    // The base class passes this mask to BackupOptionsTab to select the option groups it shows.
    return 6;
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    // Must come first, because it fixes the restart flag that createScriptProcessor and getScript
    // use later.
    onCreateControls(conn);

    _getScriptProcessorActionControl = new RMANScriptProcessorActionControl(conn, "sqldev.rman");

    final ActionControl strategyCtl = new ComboBoxActionControl(DELETION_STRATEGY,
        DbaNavigatorResources.getString("DELETION_STRATEGY_LABEL"),
        new String[] { DELETE_IMMEDIATELY, DELETE_LATER, NEVER_DELETE }, NEVER_DELETE);
    // Defaults to "7" and takes integers through the integer format.
    final ActionControl daysCtl = new TextBoxActionControl(DAYS_UNTIL_DELETION,
        DbaNavigatorResources.getString("DAYS_UNTIL_DELETION_LABEL"), "7", TextBoxActionControl.getIntegerFormat());
    ActionControl backupsCtl = new TextBoxActionControl(NUMBER_OF_BACKUPS,
        DbaNavigatorResources.getString("NUMBER_OF_BACKUPS_LABEL"), "1", TextBoxActionControl.getIntegerFormat());

    // the days only count when the logs are deleted later
    daysCtl.enableUI(false);
    // Runs on every strategy change. Because the combo starts on NEVER_DELETE, the field's initial
    // disabled state already matches.
    strategyCtl.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // getValue().get() yields the selected string. For example, choosing DELETE_LATER enables
        // the field, and switching back to NEVER_DELETE disables it again.
        daysCtl.enableUI(DELETE_LATER.equals(strategyCtl.getValue().get()));
      }
    });

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(strategyCtl);
    controls.add(daysCtl);
    controls.add(backupsCtl);
    controls.add(new SeperatorActionControl());
    controls.add(_getScriptProcessorActionControl);
    return controls;
  }

  static public boolean hasDeletionStrategy(ActionDialog.Lookup lookup)
  {
    // Only a missing value gives false; a present value is not checked against the three choices.
    return lookup.get(DELETION_STRATEGY) != null;
  }

  static public boolean isDeleteImmediately(ActionDialog.Lookup lookup)
  {
    return DELETE_IMMEDIATELY.equals(lookup.get(DELETION_STRATEGY));
  }

  static public boolean isDeleteLater(ActionDialog.Lookup lookup)
  {
    return DELETE_LATER.equals(lookup.get(DELETION_STRATEGY));
  }

  static public boolean isNeverDelete(ActionDialog.Lookup lookup)
  {
    return NEVER_DELETE.equals(lookup.get(DELETION_STRATEGY));
  }

  static public int getDaysUntilDeletion(ActionDialog.Lookup lookup)
  {
    // An absent (null) or non-numeric value makes Integer.parseInt throw NumberFormatException.
    return Integer.parseInt(lookup.get(DAYS_UNTIL_DELETION));
  }

  static public int getNumberOfBackups(ActionDialog.Lookup lookup)
  {
    // Parses the same way as getDaysUntilDeletion; the field's default is "1".
    return Integer.parseInt(lookup.get(NUMBER_OF_BACKUPS));
  }
}
