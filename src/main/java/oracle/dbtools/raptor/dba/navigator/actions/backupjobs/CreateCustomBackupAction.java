package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.BackupOptionsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditCompressionAlgorithmSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditDiskDeviceSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditTapeBackupSetSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditTapeDeviceSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.OverridePoliciesTab;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;

/**
 * The base of the backups whose RMAN script CustomBackupScriptGenerator makes: the subclass creates the controls of
 * what is backed up and the script processor's control; this adds the options tab, the device settings tabs that
 * the options' "use default settings" turns off, and the override policies tab. A backup that cannot run with the
 * database open (offline, or in NOARCHIVELOG mode) restarts it.
 */
public abstract class CreateCustomBackupAction extends ActionDialog
{
  private static final String OPTIONS_TAB = "OPTIONS_TAB";
  private static final String COMPRESSION_TAB = "COMPRESSION_TAB";
  private static final String DISK_DEVICE_TAB = "DISK_DEVICE_TAB";
  private static final String TAPE_DEVICE_TAB = "TAPE_DEVICE_TAB";
  private static final String TAPE_BACKUP_SET_TAB = "TAPE_BACKUP_SET_TAB";
  private static final String OVERRIDE_POLICIES_TAB = "OVERRIDE_POLICIES_TAB";

  private boolean _withDatabaseRestart;

  /**
   * Called first by the subclass's createControls.
   */
  protected void onCreateControls(Connection conn)
  {
    _withDatabaseRestart = isScriptProcessorDetached() || !DbaUtil.isArchiveLogMode(conn);
  }

  /**
   * The control that chooses how the script is processed.
   */
  protected abstract RMANScriptProcessorActionControl getScriptProcessorActionControl();

  /**
   * The BackupOptionsTab control groups to show.
   */
  protected abstract int getOptionsControlGroupsMask();

  /**
   * Whether the script runs with the database down, so that the processor must outlive the connection.
   */
  protected boolean isScriptProcessorDetached()
  {
    return false;
  }

  protected ScriptProcessor createScriptProcessor()
  {
    return _withDatabaseRestart ? new RMANScriptProcessor(this) : new RMANScriptProcessor();
  }

  protected List<ActionDialogTab> createAdditionalTabs()
  {
    List<ActionDialogTab> tabs = new ArrayList<ActionDialogTab>();
    tabs.add(new BackupOptionsTab(OPTIONS_TAB, getOptionsControlGroupsMask(), getScriptProcessorActionControl(),
                                  this instanceof CreateRecoveryFilesBackupAction, this,
                                  new String[] { COMPRESSION_TAB, DISK_DEVICE_TAB, TAPE_DEVICE_TAB, TAPE_BACKUP_SET_TAB }));
    tabs.add(new EditCompressionAlgorithmSettingsTab(COMPRESSION_TAB));
    tabs.add(new EditDiskDeviceSettingsTab(DISK_DEVICE_TAB));
    tabs.add(new EditTapeDeviceSettingsTab(TAPE_DEVICE_TAB));
    tabs.add(new EditTapeBackupSetSettingsTab(TAPE_BACKUP_SET_TAB));
    tabs.add(new OverridePoliciesTab(OVERRIDE_POLICIES_TAB, this instanceof CreateWholeDatabaseBackupAction));
    return tabs;
  }

  protected String getScript(Values values)
  {
    return new CustomBackupScriptGenerator(this, _withDatabaseRestart, values, values.getTabLookup(OPTIONS_TAB),
                                           values.getTabLookup(COMPRESSION_TAB), values.getTabLookup(DISK_DEVICE_TAB),
                                           values.getTabLookup(TAPE_DEVICE_TAB), values.getTabLookup(TAPE_BACKUP_SET_TAB),
                                           values.getTabLookup(OVERRIDE_POLICIES_TAB)).generateScript();
  }
}
