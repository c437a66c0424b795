/*
 * Builds the text of an RMAN backup script from the values a multi-tab dialog collected. The
 * constructor copies each needed setting out of the dialog lookups into fields, and the generation
 * methods then read only those fields. The runtime type of the action picks the scope:
 * tablespaces, datafiles, archived logs, recovery files or the whole database. The
 * use-default-settings flag picks one of two forms: a flat list of commands that each name their
 * device, or a RUN block that allocates numbered disk or tape channels before the BACKUP commands
 * and releases them after. An optional shutdown and mount before the backup, and an open after it,
 * can wrap either form.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.util.List;

import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.BackupOptionsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditCompressionAlgorithmSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditDiskDeviceSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditTapeBackupSetSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditTapeDeviceSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.OverridePoliciesTab;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;

/**
 * The generation methods never touch the lookups, so every value the script needs must be copied
 * into a field here by the constructor.
 */
class CustomBackupScriptGenerator {

    /**
     * When true, generateScript puts SHUTDOWN IMMEDIATE and STARTUP MOUNT before the backup
     * commands and ALTER DATABASE OPEN after them.
     */
    private boolean withDatabaseRestart;

    private String jobName;

    /**
     * Stays null unless the action is a tablespaces backup whose lookup reports tablespaces. A
     * non-null value makes the BACKUP statements target these names ahead of datafiles, recovery
     * files or the whole database.
     */
    private List<String> tablespaces;

    /**
     * Stays null unless the action is a datafiles backup with datafiles chosen. It is checked only
     * after tablespaces when the BACKUP target is chosen.
     */
    private List<String> datafiles;

    /**
     * Set only for an archived-logs action whose lookup holds a deletion strategy. When true, both
     * database BACKUP methods emit nothing, and only the archive log backup and deletion commands
     * are produced.
     */
    private boolean createArchivedLogsBackup;

    private boolean deleteImmediately;

    /**
     * When true, addDeleteArchiveLog emits an age-based DELETE. That branch is tested before
     * deleteImmediately, so it wins if both are set.
     */
    private boolean deleteLater;

    private boolean neverDelete;

    /**
     * Days subtracted from SYSDATE in the age-based archive log DELETE.
     */
    private int daysUntilDeletion;

    /**
     * Above 1, this becomes a NOT BACKED UP n TIMES clause and feeds a separate DELETE statement.
     * At 1 or below, the DELETE count is clamped to 1.
     */
    private int numberOfBackups;

    private boolean createRecoveryFilesBackup;

    private boolean fullBackup;

    private boolean incrementalBackup;

    /**
     * Chooses between generateDefaultScript, which names the device in each command, and
     * generateNonDefaultScript, which allocates its own channels inside a RUN block.
     */
    private boolean useDefaultSettings;

    /**
     * Every device choice tests this flag, so false sends output down the tape (SBT) path.
     * tapeMedia is consulted only for the COPIES clause.
     */
    private boolean diskMedia;

    private boolean tapeMedia;

    private boolean useForIncremental;

    private boolean refreshDatafileCopy;

    private boolean backupArchivedLogs;

    private boolean deleteLogsAfterBackup;

    private boolean deleteObsoleteBackups;

    /**
     * Affects tape output only: it turns device type SBT into SBT PROXY.
     */
    private boolean useProxyCopy;

    /**
     * When true, the FILESPERSET clause is left out of every BACKUP statement.
     */
    private boolean useDefaultMaxFiles;

    private int maxFilesPerBackupSet;

    private int maxAllowableCorruptions;

    private boolean multiSectionBackup;

    /**
     * Kept as text and appended unquoted after SECTION SIZE, so it must already be in the form
     * that clause expects.
     */
    private String sectionSize;

    private boolean useRMANEncryption;

    private String encryptionAlgorithm;

    private boolean useEncryptionPasswords;

    /**
     * Written into the script text only when the script runs as a scheduler job; otherwise a
     * literal %PASSWORD token takes its place.
     */
    private String encryptionPassword;

    private String compressionAlgorithm;

    private String algorithmRelease;

    private boolean optimizeForLoad;

    /**
     * Number of disk channels allocated and later released, numbered 0 to diskParallelism - 1. A
     * value of 0 or less allocates none.
     */
    private int diskParallelism;

    private boolean diskBackupSetType;

    private boolean diskCompressedBackupSetType;

    private boolean diskImageCopyType;

    /**
     * Used verbatim as the FORMAT string of each disk channel.
     */
    private String diskBackupLocation;

    private int tapeParallelism;

    private boolean tapeBackupSetType;

    private boolean tapeCompressedBackupSetType;

    /**
     * Quoted into PARMS for every tape channel and for the maintenance channel that
     * addDeleteObsolete may allocate.
     */
    private String libParams;

    /**
     * This and archiveLogCopies give the COPIES counts in the RUN block's two BACKUP statements;
     * they are written only when tapeMedia is true.
     */
    private int datafileCopies;

    private int archiveLogCopies;

    private boolean backupUnchangedFiles;

    private boolean overrideTablespaceExclusions;

    private boolean doNotOverride;

    private boolean keepForPeriod;

    private int retentionTime;

    /**
     * True when the processor type equals the run-scheduler-job constant. It decides whether the
     * real encryption password is embedded in the script.
     */
    private boolean runSchedulerJob;

    /**
     * Reads each lookup once. optionsLookup through overrideLookup may be null and then leave
     * their fields at Java defaults. lookup must be non-null and must return a non-null processor
     * type, because equals is called on the result of get directly.
     */
    CustomBackupScriptGenerator(
            CreateCustomBackupAction action,
            boolean withDatabaseRestart,
            ActionDialog.Lookup lookup,
            ActionDialog.Lookup optionsLookup,
            ActionDialog.Lookup compressionLookup,
            ActionDialog.Lookup diskLookup,
            ActionDialog.Lookup tapeLookup,
            ActionDialog.Lookup tapeSetLookup,
            ActionDialog.Lookup overrideLookup) {
        this.withDatabaseRestart = withDatabaseRestart;

        runSchedulerJob = lookup.get("RMANScriptProcessor/Type").equals(RMANScriptProcessorActionControl.RUN_SCHEDULER_JOB);

        jobName = RMANScriptProcessorActionControl.getJobName(lookup);

        // At most one scope is set, chosen by the runtime type of action. Any other action leaves
        // all scope fields unset, which makes the BACKUP target DATABASE.
        if (action instanceof CreateTablespacesBackupAction) {
            if (CreateTablespacesBackupAction.hasTablespaces(lookup)) {
                tablespaces = CreateTablespacesBackupAction.getTablespaces(lookup);
            }
        } else if (action instanceof CreateDatafilesBackupAction) {
            if (CreateDatafilesBackupAction.hasDatafiles(lookup)) {
                datafiles = CreateDatafilesBackupAction.getDatafiles(lookup);
            }
        } else if (action instanceof CreateArchivedLogsBackupAction) {
            // Without a deletion strategy, createArchivedLogsBackup stays false, so the script is
            // built as for a whole-database backup.
            if (CreateArchivedLogsBackupAction.hasDeletionStrategy(lookup)) {
                createArchivedLogsBackup = true;

                deleteImmediately = CreateArchivedLogsBackupAction.isDeleteImmediately(lookup);
                deleteLater = CreateArchivedLogsBackupAction.isDeleteLater(lookup);
                neverDelete = CreateArchivedLogsBackupAction.isNeverDelete(lookup);

                daysUntilDeletion = CreateArchivedLogsBackupAction.getDaysUntilDeletion(lookup);
                numberOfBackups = CreateArchivedLogsBackupAction.getNumberOfBackups(lookup);
            }
        } else if (action instanceof CreateRecoveryFilesBackupAction) {
            // Recovery files need no extra values, so the type check alone sets the flag.
            createRecoveryFilesBackup = true;
        }

        if (optionsLookup != null) {
            // Each has-check guards a value the options tab may not offer for this action; a
            // missing one leaves its field at the Java default.
            if (BackupOptionsTab.hasBackupType(optionsLookup)) {
                fullBackup = BackupOptionsTab.isFullBackup(optionsLookup);
                incrementalBackup = BackupOptionsTab.isIncrementalBackup(optionsLookup);
            }
            if (BackupOptionsTab.hasUseDefaultSettings(optionsLookup)) {
                useDefaultSettings = BackupOptionsTab.isUseDefaultSettings(optionsLookup);
            }
            diskMedia = BackupOptionsTab.isDiskMedia(optionsLookup);
            tapeMedia = BackupOptionsTab.isTapeMedia(optionsLookup);
            if (BackupOptionsTab.hasUseForIncremental(optionsLookup)) {
                useForIncremental = BackupOptionsTab.isUseForIncremental(optionsLookup);
            }
            if (BackupOptionsTab.hasRefreshDatafileCopy(optionsLookup)) {
                refreshDatafileCopy = BackupOptionsTab.isRefreshDatafileCopy(optionsLookup);
            }
            if (BackupOptionsTab.hasBackupArchivedLogs(optionsLookup)) {
                backupArchivedLogs = BackupOptionsTab.isBackupArchivedLogs(optionsLookup);
            }
            if (BackupOptionsTab.hasDeleteLogsAfterBackup(optionsLookup)) {
                deleteLogsAfterBackup = BackupOptionsTab.isDeleteLogsAfterBackup(optionsLookup);
            }
            if (BackupOptionsTab.hasDeleteObsoleteBackups(optionsLookup)) {
                deleteObsoleteBackups = BackupOptionsTab.isDeleteObsoleteBackups(optionsLookup);
            }
            if (BackupOptionsTab.hasUseProxyCopy(optionsLookup)) {
                useProxyCopy = BackupOptionsTab.isUseProxyCopy(optionsLookup);
            }
            if (BackupOptionsTab.hasUseDefaultMaxFiles(optionsLookup)) {
                useDefaultMaxFiles = BackupOptionsTab.isUseDefaultMaxFiles(optionsLookup);
            } else {
                // Without the field, FILESPERSET is suppressed rather than emitted with a count of
                // 0.
                useDefaultMaxFiles = true;
            }
            if (BackupOptionsTab.hasMaxFilesPerBackupSet(optionsLookup)) {
                maxFilesPerBackupSet = BackupOptionsTab.getMaxFilesPerBackupSet(optionsLookup);
            }
            if (BackupOptionsTab.hasMaxAllowableCorruptions(optionsLookup)) {
                maxAllowableCorruptions = BackupOptionsTab.getMaxAllowableCorruptions(optionsLookup);
            }
            if (BackupOptionsTab.hasMultiSectionBackup(optionsLookup)) {
                multiSectionBackup = BackupOptionsTab.isMultiSectionBackup(optionsLookup);
            }
            if (BackupOptionsTab.hasSectionSize(optionsLookup)) {
                sectionSize = BackupOptionsTab.getSectionSize(optionsLookup);
            }

            // The encryption values are read through DiskEncryptionActionGroup without a
            // has-check, so they are taken for tape media as well.
            useRMANEncryption = DiskEncryptionActionGroup.isUseRMANEncryption(optionsLookup);
            encryptionAlgorithm = DiskEncryptionActionGroup.getEncryptionAlgorithm(optionsLookup);
            useEncryptionPasswords = DiskEncryptionActionGroup.isEncryptionPasswords(optionsLookup);
            encryptionPassword = DiskEncryptionActionGroup.getEncryptionPassword(optionsLookup);
        }

        if (compressionLookup != null) {
            compressionAlgorithm = EditCompressionAlgorithmSettingsTab.getCompressionAlgorithm(compressionLookup);
            algorithmRelease = EditCompressionAlgorithmSettingsTab.getAlgorithmRelease(compressionLookup);
            optimizeForLoad = EditCompressionAlgorithmSettingsTab.isOptimizeForLoad(compressionLookup);
        }

        if (diskLookup != null) {
            diskParallelism = EditDiskDeviceSettingsTab.getDiskParallelism(diskLookup);
            diskBackupSetType = EditDiskDeviceSettingsTab.isBackupSetType(diskLookup);
            diskCompressedBackupSetType = EditDiskDeviceSettingsTab.isCompressedBackupSetType(diskLookup);
            diskImageCopyType = EditDiskDeviceSettingsTab.isImageCopyType(diskLookup);
            diskBackupLocation = EditDiskDeviceSettingsTab.getDiskBackupLocation(diskLookup);
        }

        if (tapeLookup != null) {
            tapeParallelism = EditTapeDeviceSettingsTab.getTapeParallelism(tapeLookup);
            tapeBackupSetType = EditTapeDeviceSettingsTab.isBackupSetType(tapeLookup);
            tapeCompressedBackupSetType = EditTapeDeviceSettingsTab.isCompressedBackupSetType(tapeLookup);
            libParams = EditTapeDeviceSettingsTab.getLibParams(tapeLookup);
        }

        if (tapeSetLookup != null) {
            datafileCopies = EditTapeBackupSetSettingsTab.getDatafileCopies(tapeSetLookup);
            archiveLogCopies = EditTapeBackupSetSettingsTab.getArchiveLogCopies(tapeSetLookup);
        }

        if (overrideLookup != null) {
            backupUnchangedFiles = OverridePoliciesTab.isBackupUnchangedFiles(overrideLookup);
            overrideTablespaceExclusions = OverridePoliciesTab.isOverrideTablespaceExclusions(overrideLookup);
            doNotOverride = OverridePoliciesTab.isDoNotOverride(overrideLookup);

            keepForPeriod = OverridePoliciesTab.isKeepForPeriod(overrideLookup);
            retentionTime = OverridePoliciesTab.getRetentionTime(overrideLookup);
        }
    }

    /**
     * Example: with a restart and default settings, the output starts with the shutdown and mount
     * lines, then the default commands, then ALTER DATABASE OPEN. Each statement ends in a
     * newline.
     */
    String generateScript() {
        StringBuffer buffer = new StringBuffer();

        if (withDatabaseRestart) {
            buffer.append("SHUTDOWN IMMEDIATE;\n");
            buffer.append("STARTUP MOUNT;\n");
        }

        if (useDefaultSettings) {
            generateDefaultScript(buffer);
        } else {
            generateNonDefaultScript(buffer);
        }

        if (withDatabaseRestart) {
            buffer.append("ALTER DATABASE OPEN;\n");
        }

        return buffer.toString();
    }

    /**
     * Appends the keyword with no surrounding spaces, so callers add the separators. Example:
     * diskMedia false and useProxyCopy true give SBT PROXY.
     */
    private void addDeviceType(StringBuffer buffer) {
        if (diskMedia) {
            buffer.append("DISK");
        } else {
            if (useProxyCopy) {
                buffer.append("SBT PROXY");
            } else {
                buffer.append("SBT");
            }
        }
    }

    /**
     * The trailing space lets the next clause follow directly. Example: maxFilesPerBackupSet 4
     * yields FILESPERSET = 4 followed by a space.
     */
    private void addFilesPerSetClause(StringBuffer buffer) {
        buffer.append("FILESPERSET = ");
        buffer.append(maxFilesPerBackupSet);
        buffer.append(' ');
    }

    /**
     * Also ends in a space, so the target clause can follow directly.
     */
    private void addSectionSizeClause(StringBuffer buffer) {
        buffer.append("SECTION SIZE ");
        buffer.append(sectionSize);
        buffer.append(' ');
    }

    /**
     * The flags are tested in order, so the first true one wins.
     */
    private void addDiskBackupType(StringBuffer buffer) {
        if (diskBackupSetType) {
            buffer.append("BACKUPSET");
        } else if (diskCompressedBackupSetType) {
            buffer.append("COMPRESSED BACKUPSET");
        } else if (diskImageCopyType) {
            buffer.append("COPY");
        }
    }

    /**
     * Tape has no image copy choice, so only the two backup set forms are handled.
     */
    private void addTapeBackupType(StringBuffer buffer) {
        if (tapeBackupSetType) {
            buffer.append("BACKUPSET");
        } else if (tapeCompressedBackupSetType) {
            buffer.append("COMPRESSED BACKUPSET");
        }
    }

    /**
     * Emitted before any BACKUP and, in the non-default form, before the RUN block. With passwords
     * on, a scheduler job gets the stored password quoted after IDENTIFIED BY; any other run type
     * gets the literal %PASSWORD token.
     */
    private void addSetEncryption(StringBuffer buffer) {
        // SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM 'algorithm' IDENTIFIED BY 'password';
        if (useRMANEncryption) {
            buffer.append("SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM '");
            buffer.append(encryptionAlgorithm);
            buffer.append('\'');
            if (useEncryptionPasswords) {
                if (runSchedulerJob) {
                    buffer.append(" IDENTIFIED BY '");
                    buffer.append(encryptionPassword);
                    buffer.append("'");
                } else {
                    buffer.append(" IDENTIFIED BY '%PASSWORD'");
                }
            }
            buffer.append(";\n");
        }
    }

    /**
     * Needs both flags. It is called right after the database BACKUP in both forms, so it follows
     * the level 1 backup in the script.
     */
    private void addRecoverCopy(StringBuffer buffer) {
        if (incrementalBackup && refreshDatafileCopy) {
            buffer.append("RECOVER COPY OF DATABASE;\n");
        }
    }

    /**
     * Example for deleteLater with 7 days, numberOfBackups 0 and disk: DELETE NOPROMPT ARCHIVELOG
     * UNTIL TIME 'SYSDATE - 7' BACKED UP 1 TIMES TO DEVICE TYPE DISK;
     */
    private void addDeleteArchiveLog(StringBuffer buffer) {
        if (createArchivedLogsBackup) {
            if (deleteLater) {
                // DELETE NOPROMPT ARCHIVELOG UNTIL TIME 'SYSDATE - %NUM_DAYS' BACKED UP %NUM_TIMES TIMES TO DEVICE TYPE
                // %DEVICE_TYPE;
                buffer.append("DELETE NOPROMPT ARCHIVELOG UNTIL TIME 'SYSDATE - ");
                buffer.append(daysUntilDeletion);
                buffer.append("' BACKED UP ");
                // Counts of 0 or 1 are clamped to 1.
                buffer.append((numberOfBackups > 1) ? numberOfBackups : 1);
                buffer.append(" TIMES TO DEVICE TYPE ");
                addDeviceType(buffer);
                buffer.append(";\n");
            } else if (deleteImmediately && numberOfBackups > 1) {
                // DELETE NOPROMPT ARCHIVELOG ALL BACKED UP %NUM_TIMES TIMES TO DEVICE TYPE %DEVICE_TYPE;
                buffer.append("DELETE NOPROMPT ARCHIVELOG ALL BACKED UP ");
                // Immediate deletion gets this separate statement only when more than one backup
                // is required. With one, the archive log BACKUP itself ends in DELETE ALL INPUT.
                buffer.append((numberOfBackups > 1) ? numberOfBackups : 1);
                buffer.append(" TIMES TO DEVICE TYPE ");
                addDeviceType(buffer);
                buffer.append(";\n");
            }
        }
    }

    /**
     * Disk uses a device-typed delete, and default tape settings use SBT directly. Non-default
     * tape runs this after the RUN block has released its channels, so it allocates a maintenance
     * channel with libParams, deletes, and releases that channel.
     */
    private void addDeleteObsolete(StringBuffer buffer) {
        // DELETE NOPROMPT OBSOLETE

        if (deleteObsoleteBackups) {
            if (diskMedia) {
                buffer.append("DELETE NOPROMPT OBSOLETE DEVICE TYPE DISK;\n");
            } else if (useDefaultSettings) {
                buffer.append("DELETE NOPROMPT OBSOLETE DEVICE TYPE SBT;\n");
            } else {
                buffer.append("ALLOCATE CHANNEL FOR MAINTENANCE TYPE 'SBT_TAPE' PARMS '");
                buffer.append(libParams);
                buffer.append("';\n");
                buffer.append("DELETE NOPROMPT OBSOLETE;\n");
                buffer.append("RELEASE CHANNEL;\n");
            }
        }
    }

    private void addTablespaceClause(StringBuffer buffer) {
        buffer.append("TABLESPACE ");
        addNameList(buffer, tablespaces);
    }

    private void addDatafilesClause(StringBuffer buffer) {
        buffer.append("DATAFILE ");
        addNameList(buffer, datafiles);
    }

    private void addRecoveryFilesClause(StringBuffer buffer) {
        buffer.append("RECOVERY FILES");
    }

    /**
     * Example: [USERS, TOOLS] gives 'USERS', 'TOOLS'. An empty list appends nothing, and the
     * callers pass only non-null lists. Names are quoted as they are.
     */
    private void addNameList(StringBuffer buffer, List<String> list) {
        boolean isFirst = true;
        for (String name : list) {
            if (!isFirst) {
                buffer.append(", ");
            } else {
                isFirst = false;
            }
            buffer.append('\'');
            buffer.append(name);
            buffer.append('\'');
        }
    }

    /**
     * Skipped for archived-log backups, which need only the archive log statement. Example:
     * incremental, disk, default max files, no sections and tablespaces [USERS] give BACKUP
     * INCREMENTAL LEVEL 1 CUMULATIVE DEVICE TYPE DISK TAG '%TAG' TABLESPACE 'USERS';
     */
    private void addDefaultBackupDatabase(StringBuffer buffer) {
        // BACKUP [INCREMENTAL LEVEL 1 CUMULATIVE] DEVICE TYPE %DEVICE_TYPE FILESPERSET = %NUM_FILES_PER_BS TAG '%TAG'
        // [SECTION SIZE %SECTION_SIZE] TABLESPACE '%TABLESPACENAME';

        if (!createArchivedLogsBackup) {

            buffer.append("BACKUP ");

            if (incrementalBackup) {
                buffer.append("INCREMENTAL LEVEL 1 CUMULATIVE ");
            } else if (useForIncremental) {
                // When the backup is not incremental, useForIncremental makes it level 0. With
                // neither flag, no INCREMENTAL keyword is written.
                buffer.append("INCREMENTAL LEVEL 0 CUMULATIVE ");
            }

            buffer.append("DEVICE TYPE ");
            addDeviceType(buffer);

            buffer.append(' ');

            if (!useDefaultMaxFiles) {
                addFilesPerSetClause(buffer);
            }

            // %TAG is written literally as part of the script text.
            buffer.append("TAG '%TAG' ");

            if (multiSectionBackup) {
                addSectionSizeClause(buffer);
            }

            // Target precedence is tablespaces, then datafiles, then recovery files, else the
            // whole database.
            if (tablespaces != null) {
                addTablespaceClause(buffer);
            } else if (datafiles != null) {
                addDatafilesClause(buffer);
            } else if (createRecoveryFilesBackup) {
                addRecoveryFilesClause(buffer);
            } else {
                buffer.append("DATABASE");
            }

            buffer.append(";\n");
        }
    }

    private void addDefaultBackupArchiveLog(StringBuffer buffer) {
        // Runs for an archived-logs action, or when the options ask to back up logs as well.
        if (backupArchivedLogs || createArchivedLogsBackup) {
            // BACKUP DEVICE TYPE %DEVICE_TYPE FILESPERSET = %NUM_FILES_PER_BS TAG '%TAG' ARCHIVELOG ALL NOT BACKED UP
            // %TIMES TIMES %DELETE_ALL_AFTER;

            buffer.append("BACKUP DEVICE TYPE ");
            addDeviceType(buffer);
            buffer.append(' ');
            if (!useDefaultMaxFiles) {
                addFilesPerSetClause(buffer);
            }
            buffer.append("TAG '%TAG' ");
            if (multiSectionBackup) {
                addSectionSizeClause(buffer);
            }
            buffer.append("ARCHIVELOG ALL NOT BACKED UP");
            // deleteLogsAfterBackup wins. Otherwise, for archived-log actions, more than one
            // required backup gives NOT BACKED UP n TIMES and leaves deletion to
            // addDeleteArchiveLog, while one backup with immediate deletion removes the inputs
            // here. Example: numberOfBackups 2 ends the statement in NOT BACKED UP 2 TIMES;
            if (deleteLogsAfterBackup) {
                buffer.append(" DELETE ALL INPUT");
            } else if (createArchivedLogsBackup) {
                if (numberOfBackups > 1) {
                    buffer.append(' ');
                    buffer.append(numberOfBackups);
                    buffer.append(" TIMES");
                } else if (deleteImmediately) {
                    // Only add delete after if we don't delete later
                    buffer.append(" DELETE ALL INPUT");
                }
            }
            buffer.append(";\n");
        }
    }

    /**
     * Needed only when a compressed backup set type is chosen on either device tab. The algorithm
     * and release are quoted as given.
     */
    private void addSetCompressionAlgorithm(StringBuffer buffer) {
        // SET COMPRESSION ALGORITHM 'MEDIUM' AS OF RELEASE 'DEFAULT' OPTIMIZE FOR LOAD TRUE;
        if (diskCompressedBackupSetType || tapeCompressedBackupSetType) {
            buffer.append("SET COMPRESSION ALGORITHM '");
            buffer.append(compressionAlgorithm);
            buffer.append("' AS OF RELEASE '");
            buffer.append(algorithmRelease);
            buffer.append("' OPTIMIZE FOR LOAD ");
            buffer.append(optimizeForLoad ? "TRUE" : "FALSE");
            buffer.append(";\n");
        }
    }

    /**
     * The channel number is appended to a fixed name prefix, so passing the same number to
     * addReleaseDiskChannel releases exactly this channel.
     */
    private void addAllocateDiskChannel(StringBuffer buffer, int channel) {
        // ALLOCATE CHANNEL SQLDEV_BACKUP_DISK%FILE_INCREMENT TYPE DISK FORMAT '%DISK_BACKUP_LOCATION';
        buffer.append("ALLOCATE CHANNEL SQLDEV_BACKUP_DISK");
        buffer.append(channel);
        buffer.append(" TYPE DISK FORMAT '");
        buffer.append(diskBackupLocation);
        buffer.append("';\n");
    }

    /**
     * %U is written literally as the FORMAT value, with libParams quoted as PARMS.
     */
    private void addAllocateTapeChannel(StringBuffer buffer, int channel) {
        // ALLOCATE CHANNEL SQLDEV_BACKUP_SBT%FILE_INCREMENT TYPE 'SBT_TAPE' FORMAT '%U' PARMS '%PARAMS';
        buffer.append("ALLOCATE CHANNEL SQLDEV_BACKUP_SBT");
        buffer.append(channel);
        buffer.append(" TYPE 'SBT_TAPE' FORMAT '%U' PARMS '");
        buffer.append(libParams);
        buffer.append("';\n");
    }

    /**
     * Unlike the default form, there is no DEVICE TYPE clause; the channels allocated in the
     * enclosing RUN block decide the device. Example: tape, 2 datafile copies, backup set type and
     * a database target give BACKUP COPIES 2 AS BACKUPSET TAG '%TAG' DATABASE;
     */
    private void addNonDefaultBackupDatabase(StringBuffer buffer) {
        // BACKUP [INCREMENTAL LEVEL 1 CUMULATIVE] FILESPERSET = %NUM_FILES_PER_BS COPIES %NUM_DATAFILE_COPIES AS
        // %BACKUPMODE TAG '%TAG' [SECTION SIZE %SECTION_SIZE] TABLESPACE '%TABLESPACENAME';

        if (!createArchivedLogsBackup) {

            buffer.append("BACKUP ");
            if (incrementalBackup) {
                buffer.append("INCREMENTAL LEVEL 1 CUMULATIVE ");
            } else if (useForIncremental) {
                buffer.append("INCREMENTAL LEVEL 0 CUMULATIVE ");
            }
            if (!useDefaultMaxFiles) {
                addFilesPerSetClause(buffer);
            }
            // COPIES follows tapeMedia, while the AS type below follows diskMedia.
            if (tapeMedia) {
                buffer.append("COPIES ");
                buffer.append(datafileCopies);
                buffer.append(' ');
            }
            buffer.append("AS ");

            if (diskMedia) {
                addDiskBackupType(buffer);
            } else {
                addTapeBackupType(buffer);
            }

            buffer.append(" TAG '%TAG' ");

            if (multiSectionBackup) {
                addSectionSizeClause(buffer);
            }

            if (tablespaces != null) {
                addTablespaceClause(buffer);
            } else if (datafiles != null) {
                addDatafilesClause(buffer);
            } else if (createRecoveryFilesBackup) {
                addRecoveryFilesClause(buffer);
            } else {
                buffer.append("DATABASE");
            }

            buffer.append(";\n");
        }
    }

    /**
     * Uses the same suffix rules as addDefaultBackupArchiveLog, but writes archiveLogCopies and an
     * AS type in place of a DEVICE TYPE clause.
     */
    private void addNonDefaultBackupArchiveLog(StringBuffer buffer) {
        if (backupArchivedLogs || createArchivedLogsBackup) {
            // BACKUP FILESPERSET = %NUM_FILES_PER_BS COPIES %NUM_ARCHIVELOG_COPIES AS %BACKUPMODE TAG '%TAG'
            // ARCHIVELOG ALL NOT BACKED UP %TIMES TIMES %DELETE_ALL_AFTER;

            buffer.append("BACKUP ");
            if (!useDefaultMaxFiles) {
                addFilesPerSetClause(buffer);
            }
            if (tapeMedia) {
                buffer.append("COPIES ");
                buffer.append(archiveLogCopies);
                buffer.append(' ');
            }
            buffer.append("AS ");
            if (diskMedia) {
                addDiskBackupType(buffer);
            } else {
                addTapeBackupType(buffer);
            }
            buffer.append(" TAG '%TAG' ");
            if (multiSectionBackup) {
                addSectionSizeClause(buffer);
            }
            buffer.append("ARCHIVELOG ALL NOT BACKED UP");
            if (deleteLogsAfterBackup) {
                buffer.append(" DELETE ALL INPUT");
            } else if (createArchivedLogsBackup) {
                if (numberOfBackups > 1) {
                    buffer.append(' ');
                    buffer.append(numberOfBackups);
                    buffer.append(" TIMES");
                } else if (deleteImmediately) {
                    // Only add delete after if we don't delete later
                    buffer.append(" DELETE ALL INPUT");
                }
            }
            buffer.append(";\n");
        }
    }

    /**
     * Must use the same number that addAllocateDiskChannel received, so that each allocation is
     * matched.
     */
    private void addReleaseDiskChannel(StringBuffer buffer, int channel) {
        // RELEASE CHANNEL SQLDEV_BACKUP_DISK%FILE_INCREMENT;
        buffer.append("RELEASE CHANNEL SQLDEV_BACKUP_DISK");
        buffer.append(channel);
        buffer.append(";\n");
    }

    /**
     * Pairs with addAllocateTapeChannel by channel number.
     */
    private void addReleaseTapeChannel(StringBuffer buffer, int channel) {
        // RELEASE CHANNEL SQLDEV_BACKUP_SBT%FILE_INCREMENT;
        buffer.append("RELEASE CHANNEL SQLDEV_BACKUP_SBT");
        buffer.append(channel);
        buffer.append(";\n");
    }

    /**
     * No channels and no RUN block: each command names its device through addDeviceType.
     * Encryption comes first, then the database backup, copy refresh, archive log backup and the
     * deletions.
     */
    private void generateDefaultScript(StringBuffer buffer) {
        addSetEncryption(buffer);
        addDefaultBackupDatabase(buffer);
        addRecoverCopy(buffer);
        addDefaultBackupArchiveLog(buffer);
        addDeleteArchiveLog(buffer);
        addDeleteObsolete(buffer);
    }

    /**
     * The SET commands stay outside RUN. Channels 0 to n-1 are allocated before any BACKUP and
     * released, with the same numbers, after the archive log deletion. DELETE OBSOLETE comes after
     * the closing brace. Example: diskParallelism 2 gives two ALLOCATE lines, the backups, then
     * two RELEASE lines.
     */
    private void generateNonDefaultScript(StringBuffer buffer) {
        addSetEncryption(buffer);
        addSetCompressionAlgorithm(buffer);

        buffer.append("RUN {\n");
        // The device is chosen by diskMedia alone; any other case allocates tape channels using
        // tapeParallelism.
        if (diskMedia) {
            for (int channel = 0; channel < diskParallelism; channel++) {
                addAllocateDiskChannel(buffer, channel);
            }
        } else {
            for (int channel = 0; channel < tapeParallelism; channel++) {
                addAllocateTapeChannel(buffer, channel);
            }
        }
        addNonDefaultBackupDatabase(buffer);
        addRecoverCopy(buffer);
        addNonDefaultBackupArchiveLog(buffer);
        addDeleteArchiveLog(buffer);
        if (diskMedia) {
            for (int channel = 0; channel < diskParallelism; channel++) {
                addReleaseDiskChannel(buffer, channel);
            }
        } else {
            for (int channel = 0; channel < tapeParallelism; channel++) {
                addReleaseTapeChannel(buffer, channel);
            }
        }
        buffer.append("}\n");

        addDeleteObsolete(buffer);
    }
}
