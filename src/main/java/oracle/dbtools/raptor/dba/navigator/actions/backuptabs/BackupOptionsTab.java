package oracle.dbtools.raptor.dba.navigator.actions.backuptabs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backupjobs.DiskEncryptionActionGroup;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Standard options tab for the backup tasks.
 *
 */
public class BackupOptionsTab extends ActionDialogTab {
	/**
	 * These keys name the controls. The static accessors pass them to ActionDialog.Lookup to read
	 * the values back.
	 */
	public final static String DESTINATION_MEDIA = "DESTINATION_MEDIA";
	public final static String USE_DEFAULT_SETTINGS = "USE_DEFAULT_SETTINGS";
	public final static String BACKUP_TYPE = "BACKUP_TYPE";
	public final static String USE_FOR_INCREMENTAL = "USE_FOR_INCREMENTAL";
	public final static String REFRESH_DATAFILE_COPY = "REFRESH_DATAFILE_COPY";
	public final static String BACKUP_ARCHIVED_LOGS = "BACKUP_ARCHIVED_LOGS";
	public final static String DELETE_LOGS_AFTER_BACKUP = "DELETE_LOGS_AFTER_BACKUP";
	public final static String DELETE_OBSOLETE_BACKUPS = "DELETE_OBSOLETE_BACKUPS";
	public final static String USE_PROXY_COPY = "USE_PROXY_COPY";
	public final static String USE_DEFAULT_MAX_FILES = "USE_DEFAULT_MAX_FILES";
	public final static String MAX_FILES_PER_BACKUP_SET = "MAX_FILES_PER_BACKUP_SET";
	public final static String MAX_ALLOWABLE_CORRUPTIONS = "MAX_ALLOWABLE_CORRUPTIONS";
	public final static String MULTI_SECTION_BACKUP = "MULTI_SECTION_BACKUP";
	public final static String SECTION_SIZE = "SECTION_SIZE";

	/**
	 * The media and backup type combo boxes store these localized labels as their values. Every
	 * equals check in the listeners and static accessors compares against the same strings, so the
	 * entries and the checks must always come from these constants.
	 */
	private final static String FULL_BACKUP = DbaNavigatorResources.getString("FULL_BACKUP");
	private final static String INCREMENTAL_BACKUP = DbaNavigatorResources.getString("INCREMENTAL_BACKUP");
	private final static String DISK_MEDIA = DbaNavigatorResources.getString("DISK_MEDIA");
	private final static String TAPE_MEDIA = DbaNavigatorResources.getString("TAPE_MEDIA");

	/**
	 * Used to indicate whether there are controls for setting generic backup options.
	 */
	public final static int GENERAL_CONTROL_GROUP = 0x01;

	/**
	 * Used to indicate whether there are controls for setting the number of files per backup set.
	 */
	public final static int MAX_FILES_CONTROL_GROUP = 0x02;

	/**
	 * Used to indicate whether there are controls for using a proxy copy of the backup.
	 */
	public final static int USE_PROXY_CONTROL_GROUP = 0x04;

	/**
	 * Used to indicate whether there is a control for specifying the number of allowed corruption.
	 */
	public final static int CORRUPTIONS_CONTROL_GROUP = 0x08;

	/**
	 * This is the bit mask of the *_CONTROL_GROUP constants that were passed to the constructor.
	 * It is tested only through useControl.
	 */
	private int _controlGroupsMask;
	private boolean _tapeOnly;
	private String[] _settingsTabs;
	private ActionDialog _owningDialog;
	private RMANScriptProcessorActionControl _scriptProcessorActionControl;

	/**
	 * Class constructor.
	 *
	 * @param name The name that identifies the tab.
	 * @param controlGroups The mask indicating which control groups to use.
	 * @param scriptProcessorControl The script processor action control that provides settings for disk encryption.
	 */
	public BackupOptionsTab(String name, int controlGroups, RMANScriptProcessorActionControl scriptProcessorControl) {
		// Without settings tabs, no use default settings control is created, and the settings tabs
		// are never enabled or disabled.
		this(name, controlGroups, scriptProcessorControl, false, null, null);
	}

	/**
	 * Class constructor.
	 *
	 * @param name The name that identifies the tab.
	 * @param controlGroups The mask indicating which control groups to use.
	 * @param scriptProcessorControl The script processor action control that provides settings for disk encryption.
	 * @param tapeOnly true for creating controls specific for tape backup only; false for all other backup types.
	 */
	public BackupOptionsTab(String name, int controlGroups, RMANScriptProcessorActionControl scriptProcessorControl, boolean tapeOnly) {
		this(name, controlGroups, scriptProcessorControl, tapeOnly, null, null);
	}

	/**
	 * Class constructor.
	 *
	 * @param name The name that identifies the tab.
	 * @param controlGroups The mask indicating which control groups to use
	 * @param scriptProcessorControl The script processor action control that provides settings for disk encryption.
	 * @param owningDialog The owning {@code ActionDialog}.
	 * @param settingsTabs The names of the configuration tabs associated with this options tab.
	 */
	public BackupOptionsTab(String name, int controlGroups, RMANScriptProcessorActionControl scriptProcessorControl, ActionDialog owningDialog, String[] settingsTabs) {
		this(name, controlGroups, scriptProcessorControl, false, owningDialog, settingsTabs);
	}

	/**
	 * Class constructor.
	 *
	 * @param name The name that identifies the tab.
	 * @param controlGroups The mask indicating which control groups to use
	 * @param scriptProcessorControl The script processor action control that provides settings for disk encryption.
	 * @param tapeOnly true for creating controls specific for tape backup only; false for all other backup types.
	 * @param owningDialog The owning {@code ActionDialog}.
	 * @param settingsTabs The names of the configuration tabs associated with this options tab.
	 */
	public BackupOptionsTab(String name, int controlGroups, RMANScriptProcessorActionControl scriptProcessorControl, boolean tapeOnly, ActionDialog owningDialog, String[] settingsTabs) {
		super(name, DbaNavigatorResources.getString("OPTIONS_TAB"));
		_controlGroupsMask = controlGroups;
		_tapeOnly = tapeOnly;
		_owningDialog = owningDialog;
		_settingsTabs = settingsTabs;
		_scriptProcessorActionControl = scriptProcessorControl;
	}

	/**
	 * Creates the UI and behavior specific for this tab.
	 * @see ActionDialogTab#createControls(Connection)
	 */
	@Override
	public List<ActionControl> createControls(Connection connection) {
		// The initial medium is tape in tape-only mode and disk otherwise. The proxy copy initial
		// state relies on this.
		final ActionControl destinationMediaCtl = new ComboBoxActionControl(DESTINATION_MEDIA,
				DbaNavigatorResources.getString("DESTINATION_MEDIA_LABEL"),
				new String[]{DISK_MEDIA, TAPE_MEDIA}, (_tapeOnly ? TAPE_MEDIA : DISK_MEDIA));

		// This control exists only when settings tabs were given, and only then are the listeners
		// that call enableSettingsTabs registered. Whenever settingsTabs is non-null, owningDialog
		// must be supplied too, because enableSettingsTabs looks the tabs up through it.
		final ActionControl useDefaultSettingsCtl = (_settingsTabs != null ?
				new BooleanCheckBoxActionControl(USE_DEFAULT_SETTINGS,
						DbaNavigatorResources.getString("USE_DEFAULT_SETTINGS_LABEL"),
						true) :
							null);

		final ActionControl backupTypeCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new ComboBoxActionControl(BACKUP_TYPE,
						DbaNavigatorResources.getString("BACKUP_TYPE_LABEL"),
						new String[]{FULL_BACKUP, INCREMENTAL_BACKUP},
						FULL_BACKUP) :
							null);

		final ActionControl useForIncrementalCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(USE_FOR_INCREMENTAL,
						DbaNavigatorResources.getString("USE_FOR_INCREMENTAL_LABEL"),
						false) :
							null);

		final ActionControl refreshDatafileCopyCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(REFRESH_DATAFILE_COPY,
						DbaNavigatorResources.getString("REFRESH_DATAFILE_COPY_LABEL"),
						false) :
							null);

		final ActionControl backupArchivedLogsCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(BACKUP_ARCHIVED_LOGS,
						DbaNavigatorResources.getString("BACKUP_ARCHIVED_LOGS_LABEL"),
						true) :
							null);

		final ActionControl deleteLogsAfterBackupCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(DELETE_LOGS_AFTER_BACKUP,
						DbaNavigatorResources.getString("DELETE_LOGS_AFTER_BACKUP_LABEL"),
						false) :
							null);

		final BooleanCheckBoxActionControl deleteObsoleteBackupsCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(DELETE_OBSOLETE_BACKUPS,
						DbaNavigatorResources.getString("DELETE_OBSOLETE_BACKUPS_LABEL"),
						false) :
							null);

		final ActionControl useProxyCopyCtl = (useControl(USE_PROXY_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(USE_PROXY_COPY,
						DbaNavigatorResources.getString("USE_PROXY_COPY_LABEL"),
						false) :
							null);

		final ActionControl useDefaultMaxFilesCtl = (useControl(MAX_FILES_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(USE_DEFAULT_MAX_FILES,
						DbaNavigatorResources.getString("USE_DEFAULT_MAX_FILES_LABEL"),
						true) :
							null);

		// Integer-formatted text with a default of "1". It is read back with Integer.parseInt by
		// getMaxFilesPerBackupSet.
		final ActionControl maxFilesPerBackupCtl = (useControl(MAX_FILES_CONTROL_GROUP) ?
				new TextBoxActionControl(MAX_FILES_PER_BACKUP_SET,
						DbaNavigatorResources.getString("MAX_FILES_PER_BACKUP_SET_LABEL"),
						"1",
						TextBoxActionControl.getIntegerFormat()) :
							null);

		// Integer-formatted text with a default of "0". It is read back with Integer.parseInt by
		// getMaxAllowableCorruptions.
		final TextBoxActionControl maxAllowableCorruptionsCtl = (useControl(CORRUPTIONS_CONTROL_GROUP) ?
				new TextBoxActionControl(MAX_ALLOWABLE_CORRUPTIONS,
						DbaNavigatorResources.getString("MAX_ALLOWABLE_CORRUPTIONS_LABEL"),
						"0",
						TextBoxActionControl.getIntegerFormat()) :
							null);

		final ActionControl multiSectionBackupCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new BooleanCheckBoxActionControl(MULTI_SECTION_BACKUP,
						DbaNavigatorResources.getString("MULTI_SECTION_BACKUP_LABEL"),
						false) :
							null);

		final ActionControl sectionSizeCtl = (useControl(GENERAL_CONTROL_GROUP) ?
				new FileSizeActionControl(SECTION_SIZE,
						DbaNavigatorResources.getString("SECTION_SIZE_LABEL"),
						10L * 1024 * 1024) :
						null);

		// The encryption group is always created, whatever the mask, and gets the connection and
		// the script processor control.
		final GroupActionControl encryptionGroup = new DiskEncryptionActionGroup(connection, _scriptProcessorActionControl);

		if (_tapeOnly) {
			// In tape-only mode the medium is fixed to tape and cannot be changed from the UI.
			destinationMediaCtl.enableUI(false);
		}

		if (useDefaultSettingsCtl != null) {
			Runnable runnable = new Runnable() {
				public void run() {
					enableSettingsTabs(false, destinationMediaCtl.getValue().get());
				}
			};
			// The first enable pass is queued on the Swing event thread rather than run here, so
			// the lookup of the owning dialog's additional tabs happens after the current event
			// has finished. It passes false because the use default settings check box starts
			// checked, so the settings tabs start disabled to match.
			SwingUtilities.invokeLater(runnable);

			destinationMediaCtl.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Either change, to the medium or to the default settings check box,
					// recomputes the same state. Tabs are enabled only when default settings are
					// not used.
					boolean enable = !Boolean.parseBoolean(useDefaultSettingsCtl.getValue().get());
					enableSettingsTabs(enable, destinationMediaCtl.getValue().get());
				}
			});

			useDefaultSettingsCtl.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean enable = !Boolean.parseBoolean(useDefaultSettingsCtl.getValue().get());
					enableSettingsTabs(enable, destinationMediaCtl.getValue().get());
				}
			});
		}

		// Every control used below is non-null only when GENERAL_CONTROL_GROUP is set, so this
		// block must stay behind the same check. The initial enable states mirror the defaults:
		// full backup, and multi-section off.
		if (useControl(GENERAL_CONTROL_GROUP)) {
			PropertyChangeListener propertyChangeListener;

			// Full backup is the initial type, so use-for-incremental starts enabled and
			// refresh-datafile-copy starts disabled.
			useForIncrementalCtl.enableUI(true);
			refreshDatafileCopyCtl.enableUI(false);
			propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Full backup enables use-for-incremental and disables refresh-datafile-copy.
					// Incremental does the reverse.
					boolean equals = backupTypeCtl.getValue().get().equals(FULL_BACKUP);
					useForIncrementalCtl.enableUI(equals);
					refreshDatafileCopyCtl.enableUI(!equals);
				}
			};

			backupTypeCtl.addPropertyChangeListener(propertyChangeListener);

			deleteLogsAfterBackupCtl.enableUI(false);
			backupArchivedLogsCtl.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean parseBoolean = Boolean.parseBoolean(backupArchivedLogsCtl.getValue().get());
					deleteLogsAfterBackupCtl.enableUI(parseBoolean);
				}
			});

			// Section size starts disabled because multi-section backup defaults to false. It
			// follows that check box from then on.
			sectionSizeCtl.enableUI(false);
			multiSectionBackupCtl.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean parseBoolean = Boolean.parseBoolean(multiSectionBackupCtl.getValue().get());
					sectionSizeCtl.enableUI(parseBoolean);
				}
			});
		}

		if (useControl(USE_PROXY_CONTROL_GROUP)) {
			// Proxy copy is available only for tape. Its initial state uses _tapeOnly because the
			// medium defaults to tape exactly when _tapeOnly is true.
			useProxyCopyCtl.enableUI(_tapeOnly);
			destinationMediaCtl.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean equals = destinationMediaCtl.getValue().get().equals(TAPE_MEDIA);
					useProxyCopyCtl.enableUI(equals);
				}
			});
		}

		if (useControl(MAX_FILES_CONTROL_GROUP)) {
			// Max files starts disabled because use-default-max-files defaults to true. It is
			// enabled only when the default is turned off.
			maxFilesPerBackupCtl.enableUI(false);
			useDefaultMaxFilesCtl.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					boolean parseBoolean = Boolean.parseBoolean(useDefaultMaxFilesCtl.getValue().get());
					maxFilesPerBackupCtl.enableUI(!parseBoolean);
				}
			});
		}

		encryptionGroup.enableUI(true);
		// Encryption settings apply only to the disk medium. The listener disables the group
		// whenever tape is selected.
		destinationMediaCtl.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean equals = destinationMediaCtl.getValue().get().equals(DISK_MEDIA);
				encryptionGroup.enableUI(equals);
			}
		});


		// The list order sets the order in which the controls are presented. Controls left null
		// because their group is off are skipped, while the destination media control and the
		// encryption group are always added.
		List<ActionControl> controls = new ArrayList<ActionControl>();

		controls.add(destinationMediaCtl);

		if (useDefaultSettingsCtl != null) {
			controls.add(useDefaultSettingsCtl);
		}

		if (backupTypeCtl != null) {
			controls.add(backupTypeCtl);
		}

		if (useForIncrementalCtl != null) {
			controls.add(useForIncrementalCtl);
		}

		if (refreshDatafileCopyCtl != null) {
			controls.add(refreshDatafileCopyCtl);
		}

		if (backupArchivedLogsCtl != null) {
			controls.add(backupArchivedLogsCtl);
		}

		if (deleteLogsAfterBackupCtl != null) {
			controls.add(deleteLogsAfterBackupCtl);
		}

		if (deleteObsoleteBackupsCtl != null) {
			controls.add(deleteObsoleteBackupsCtl);
		}

		if (useProxyCopyCtl != null) {
			controls.add(useProxyCopyCtl);
		}

		if (useDefaultMaxFilesCtl != null) {
			controls.add(useDefaultMaxFilesCtl);
		}

		if (maxFilesPerBackupCtl != null) {
			controls.add(maxFilesPerBackupCtl);
		}

		if (maxAllowableCorruptionsCtl != null) {
			controls.add(maxAllowableCorruptionsCtl);
		}

		if (multiSectionBackupCtl != null) {
			controls.add(multiSectionBackupCtl);
		}

		if (sectionSizeCtl != null) {
			controls.add(sectionSizeCtl);
		}

		controls.add(encryptionGroup);

		return controls;
	}

	/**
	 * Checks whether the control group should be created.
	 *
	 * @param group The control group to check.
	 * @return true if the control group can be created.
	 */
	private boolean useControl(int group) {
		// Every bit of the requested group must be set in the mask, not just any one of them. For
		// example, a mask of GENERAL_CONTROL_GROUP | MAX_FILES_CONTROL_GROUP is 0x03, and 0x02 &
		// 0x03 == 0x02, so the max-files group is used. With the same mask,
		// CORRUPTIONS_CONTROL_GROUP gives 0x08 & 0x03 == 0, so it is skipped.
		return ((group & _controlGroupsMask) == group);
	}

	private void enableSettingsTabs(boolean enable, String destinationMedia) {
		// The settings tabs are enabled only when default settings are not used. The disk and tape
		// device tabs also require their own medium to be selected, and any other named tab
		// follows the enable flag alone.
		for (String settingsTab : _settingsTabs) {
			ActionDialogTab additionalTab = _owningDialog.getAdditionalTab(settingsTab);
			// A tab name the owning dialog does not know is skipped, not treated as an error.
			if (additionalTab != null) {
				boolean enableTab = enable;
				// The tab names are matched exactly against these literals, so a renamed device
				// tab would only follow the default settings flag and not the medium.
				if (settingsTab.equals("DISK_DEVICE_TAB")) {
					enableTab = enableTab && destinationMedia.equals(DISK_MEDIA);
				} else if (settingsTab.equals("TAPE_DEVICE_TAB")) {
					enableTab = enableTab && destinationMedia.equals(TAPE_MEDIA);
				}

				additionalTab.enableUI(enableTab);
				// A tab that ends up disabled is reset, so it does not keep edited values while
				// its settings are not in effect.
				if (!enableTab) {
					additionalTab.reset();
				}
			}
		}
	}

	/**
	 * Specifies whether the backup type control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the backup type control is present; false otherwise.
	 */
	public static boolean hasBackupType(ActionDialog.Lookup lookup) {
		return (lookup.get(BACKUP_TYPE) != null);
	}

	/**
	 * Specifies whether the use default settings control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the use default settings control is present; false otherwise.
	 */
	public static boolean hasUseDefaultSettings(ActionDialog.Lookup lookup) {
		return (lookup.get(USE_DEFAULT_SETTINGS) != null);
	}

	/**
	 * Specifies whether the use incremental control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the use incremental control is present; false otherwise.
	 */
	public static boolean hasUseForIncremental(ActionDialog.Lookup lookup) {
		return (lookup.get(USE_FOR_INCREMENTAL) != null);
	}

	/**
	 * Specifies whether the refresh datafile copy control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the refresh datafile copy control is present; false otherwise.
	 */
	public static boolean hasRefreshDatafileCopy(ActionDialog.Lookup lookup) {
		return (lookup.get(REFRESH_DATAFILE_COPY) != null);
	}

	/**
	 * Specifies whether the backup archived logs control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if backup archived logs control is present; false otherwise.
	 */
	public static boolean hasBackupArchivedLogs(ActionDialog.Lookup lookup) {
		return (lookup.get(BACKUP_ARCHIVED_LOGS) != null);
	}

	/**
	 * Specifies whether the delete logs after backup control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the delete logs after backup control is present; false otherwise.
	 */
	public static boolean hasDeleteLogsAfterBackup(ActionDialog.Lookup lookup) {
		return (lookup.get(DELETE_LOGS_AFTER_BACKUP) != null);
	}

	/**
	 * Specifies whether the delete obsolete backups control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the delete obsolete backups control is present; false otherwise.
	 */
	public static boolean hasDeleteObsoleteBackups(ActionDialog.Lookup lookup) {
		return (lookup.get(DELETE_OBSOLETE_BACKUPS) != null);
	}

	/**
	 * Specifies whether the use proxy copy control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the use proxy copy control is present; false otherwise.
	 */
	public static boolean hasUseProxyCopy(ActionDialog.Lookup lookup) {
		return (lookup.get(USE_PROXY_COPY) != null);
	}

	/**
	 * Specifies whether the use default maximum files control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the use default maximum files control is present; false otherwise.
	 */
	public static boolean hasUseDefaultMaxFiles(ActionDialog.Lookup lookup) {
		return (lookup.get(USE_DEFAULT_MAX_FILES) != null);
	}

	/**
	 * Specifies whether the maximum files per backup set control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the use maximum files per backup set control is present; false otherwise.
	 */
	public static boolean hasMaxFilesPerBackupSet(ActionDialog.Lookup lookup) {
		return (lookup.get(MAX_FILES_PER_BACKUP_SET) != null);
	}

	/**
	 * Specifies whether the maximum allowable corruption control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the use maximum allowable corruptions control is present; false otherwise.
	 */
	public static boolean hasMaxAllowableCorruptions(ActionDialog.Lookup lookup) {
		return (lookup.get(MAX_ALLOWABLE_CORRUPTIONS) != null);
	}
	
	/**
	 * Specifies whether the multi-section backup control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if multi-section backup control is present; false otherwise.
	 */
	public static boolean hasMultiSectionBackup(ActionDialog.Lookup lookup) {
		return (lookup.get(MULTI_SECTION_BACKUP) != null);
	}
	
	/**
	 * Specifies whether the multi-section backup size control is present.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if multi-section backup size control is present; false otherwise.
	 */
	public static boolean hasSectionSize(ActionDialog.Lookup lookup) {
		// The section size is read through the "SizeClause" key of the file size control, unlike
		// the plain lookups used for the other controls.
		return (lookup.get(SECTION_SIZE, "SizeClause") != null);
	}

	/**
	 * Specifies whether the backup type is set for full backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the backup type is set to full backup; false otherwise.
	 */
	public static boolean isFullBackup(ActionDialog.Lookup lookup) {
		// The BACKUP_TYPE control exists only with GENERAL_CONTROL_GROUP. When it is absent the
		// lookup yields null and equals throws, so check hasBackupType first.
		return (lookup.get(BACKUP_TYPE).equals(FULL_BACKUP));
	}

	/**
	 * Specifies whether the backup type is set for incremental backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the backup type is set to incremental backup; false otherwise.
	 */
	public static boolean isIncrementalBackup(ActionDialog.Lookup lookup) {
		// Same precondition as isFullBackup: call this only when hasBackupType is true.
		return (lookup.get(BACKUP_TYPE).equals(INCREMENTAL_BACKUP));
	}

	/**
	 * Specifies whether to use the default settings for the backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true to use the default settings for the backup; false otherwise.
	 */
	public static boolean isUseDefaultSettings(ActionDialog.Lookup lookup) {
		// Boolean.parseBoolean returns false for null, so this and the other boolean accessors
		// report false when their control was never created.
		return (Boolean.parseBoolean(lookup.get(USE_DEFAULT_SETTINGS)));
	}

	/**
	 * Specifies whether to use disk media for the backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if disk media is used; false otherwise.
	 */
	public static boolean isDiskMedia(ActionDialog.Lookup lookup) {
		// The destination media control is always created by createControls, so in this tab's
		// dialog the lookup is not null.
		return (lookup.get(DESTINATION_MEDIA).equals(DISK_MEDIA));
	}

	/**
	 * Specifies whether to use tape media for the backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if tape media is used; false otherwise.
	 */
	public static boolean isTapeMedia(ActionDialog.Lookup lookup) {
		return (lookup.get(DESTINATION_MEDIA).equals(TAPE_MEDIA));
	}

	/**
	 * Specifies whether to use incrementally updated backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if incremental backup is used; false otherwise.
	 */
	public static boolean isUseForIncremental(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(USE_FOR_INCREMENTAL)));
	}

	/**
	 * Specifies whether to refresh a datafile copy.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the datafile copy is to be refreshed; false otherwise.
	 */
	public static boolean isRefreshDatafileCopy(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(REFRESH_DATAFILE_COPY)));
	}

	/**
	 * Specifies whether to backup all archived logs.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if all archived logs are to be backup; false otherwise.
	 */
	public static boolean isBackupArchivedLogs(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(BACKUP_ARCHIVED_LOGS)));
	}

	/**
	 * Specifies whether to delete archived logs after backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if archived logs are to be deleted; false otherwise.
	 */
	public static boolean isDeleteLogsAfterBackup(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(DELETE_LOGS_AFTER_BACKUP)));
	}

	/**
	 * Specifies whether to delete obsolete backups.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if obsolete backups are to be deleted; false otherwise.
	 */
	public static boolean isDeleteObsoleteBackups(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(DELETE_OBSOLETE_BACKUPS)));
	}

	/**
	 * Specifies whether to use the proxy copy to back up the file.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the proxy copy is to be used for backup; false otherwise.
	 */
	public static boolean isUseProxyCopy(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(USE_PROXY_COPY)));
	}

	/**
	 * Specifies whether to use the default maximum number of files per backup set.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if the default maximum number of files per backup set is used; false otherwise.
	 */
	public static boolean isUseDefaultMaxFiles(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(USE_DEFAULT_MAX_FILES)));
	}


	/**
	 * Returns the maximum number of files per backup set.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return The maximum number of files allowed in a backup set.
	 */
	public static int getMaxFilesPerBackupSet(ActionDialog.Lookup lookup) {
		// Integer.parseInt throws NumberFormatException on null or non-numeric text. Call this
		// only when hasMaxFilesPerBackupSet is true.
		return (Integer.parseInt(lookup.get(MAX_FILES_PER_BACKUP_SET)));
	}

	/**
	 * Returns the maximum allowable corruptions.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return The maximum allowable corruptions in a file.
	 */
	public static int getMaxAllowableCorruptions(ActionDialog.Lookup lookup) {
		// Throws NumberFormatException when the control is absent, which happens without
		// CORRUPTIONS_CONTROL_GROUP, or when the text is not an integer.
		return (Integer.parseInt(lookup.get(MAX_ALLOWABLE_CORRUPTIONS)));
	}
	
	/**
	 * Indicates if a multi-section backup is requested.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return true if a multi-section backup is requested; false otherwise.
	 */
	public static boolean isMultiSectionBackup(ActionDialog.Lookup lookup) {
		return (Boolean.parseBoolean(lookup.get(MULTI_SECTION_BACKUP)));
	}
	
	/**
	 * Returns the section size for a multi-section backup.
	 *
	 * @param lookup The lookup used for accessing the control.
	 * @return The section size clause.
	 */
	public static String getSectionSize(ActionDialog.Lookup lookup) {
		// Returns null when the section size control is absent, which happens without
		// GENERAL_CONTROL_GROUP.
		return (lookup.get(SECTION_SIZE, "SizeClause"));
	}
}
