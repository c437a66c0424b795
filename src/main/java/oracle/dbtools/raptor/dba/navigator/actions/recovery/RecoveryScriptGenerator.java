/*
 * Builds the text of an RMAN job as one string and picks one of three shapes from what it was
 * given: a whole-database job when the dialog is a RestoreWholeDatabaseAction, otherwise a
 * tablespace job when the tablespace list is non-null, otherwise a datafile job. The dialog values
 * supply the restore flag, the new-location flag and folder, and the stop point. The private
 * helpers append the SET NEWNAME, SWITCH and SET UNTIL lines into the same buffer. Inside each RUN
 * block the order is fixed: files go offline, are renamed, restored, switched, recovered, then
 * brought online.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionDialog;

/**
 * Makes the RMAN script of a restore or a recovery: of the whole database (restarted and mounted for it), of
 * tablespaces or of datafiles (taken offline for it). Restored files go back where they were, or with
 * RESTORE_TO_NEW_LOC to the folder RESTORE_LOC; a datafile recovery may stop at the point that RECOVER_TO names.
 */
public class RecoveryScriptGenerator {

  /** The datafiles of the database. */
  public static class WholeDatabaseData {
    public final List<String> datafiles;

    public WholeDatabaseData(List<String> datafiles) {
      this.datafiles = datafiles;
    }
  }

  /** A tablespace and its datafiles. */
  public static class TargetTablespaceData {
    public final String tablespace;
    public final List<String> datafiles;

    public TargetTablespaceData(String tablespace, List<String> datafiles) {
      this.tablespace = tablespace;
      this.datafiles = datafiles;
    }
  }

  /** A datafile and its number. */
  public static class TargetDatafileData {
    public final String datafile;
    public final int datafileNo;

    public TargetDatafileData(String datafile, int datafileNo) {
      this.datafile = datafile;
      this.datafileNo = datafileNo;
    }
  }

  private final boolean _wholeDatabase;
  private final ActionDialog.Values _values;
  private final WholeDatabaseData _wholeDatabaseData;
  private final List<TargetDatafileData> _datafiles;
  private final List<TargetTablespaceData> _tablespaces;

  public RecoveryScriptGenerator(ActionDialog dialog, ActionDialog.Values values, WholeDatabaseData wholeDatabaseData,
                                 List<TargetDatafileData> datafiles, List<TargetTablespaceData> tablespaces) {
    // The branch is fixed here by the dialog's type, so the same values with another dialog give a
    // tablespace or datafile script instead.
    _wholeDatabase = dialog instanceof RestoreWholeDatabaseAction;
    _values = values;
    _wholeDatabaseData = wholeDatabaseData;
    _datafiles = datafiles;
    _tablespaces = tablespaces;
  }

  public String generateScript() {
    StringBuffer script = new StringBuffer();
    // Boolean.parseBoolean gives false for null or any text other than "true" (ignoring case), so
    // no new-location lines are written unless the dialog holds that text.
    boolean newLocation = Boolean.parseBoolean(_values.get(RecoverControlGroup.RESTORE_TO_NEW_LOC));

    if (_wholeDatabase) {
      // Shutdown and mount come before the RUN block and the open after it, so the restore and the
      // recovery run while the database is mounted.
      script.append("SHUTDOWN IMMEDIATE;\n");
      script.append("STARTUP MOUNT;\n");
      script.append("RUN {\n");
      // With a null WholeDatabaseData the new-location flag still writes SWITCH DATAFILE ALL but
      // no SET NEWNAME lines.
      if (newLocation && _wholeDatabaseData != null) {
        for (String datafile : _wholeDatabaseData.datafiles) {
          // Here files are named by their path in single quotes, e.g. '/u01/data/users01.dbf', not
          // by file number.
          appendNewName(script, "'" + datafile + "'", datafile);
        }
      }
      script.append("RESTORE DATABASE;\n");
      appendSwitch(script, newLocation);
      script.append("RECOVER DATABASE;\n");
      script.append("}\n");
      script.append("ALTER DATABASE OPEN;\n");
    } else if (_tablespaces != null) {
      // Collects the tablespaces as a comma list so that one RESTORE and one RECOVER cover them
      // all.
      StringBuffer names = new StringBuffer();
      script.append("RUN {\n");
      for (TargetTablespaceData tablespace : _tablespaces) {
        script.append("SQL 'ALTER TABLESPACE ").append(tablespace.tablespace).append(" OFFLINE IMMEDIATE';\n");
        // The separator is skipped while the list is empty, e.g. USERS then DATA gives "USERS,
        // DATA".
        names.append(names.length() == 0 ? "" : ", ").append(tablespace.tablespace);
      }
      // Renames come after every tablespace is offline and before RESTORE, and SWITCH follows
      // RESTORE, so the restored copies are written to the new names and then adopted.
      if (newLocation) {
        for (TargetTablespaceData tablespace : _tablespaces) {
          for (String datafile : tablespace.datafiles) {
            appendNewName(script, "'" + datafile + "'", datafile);
          }
        }
      }
      script.append("RESTORE TABLESPACE ").append(names).append(";\n");
      appendSwitch(script, newLocation);
      script.append("RECOVER TABLESPACE ").append(names).append(";\n");
      // Each tablespace goes back online only after the joint recovery of all of them.
      for (TargetTablespaceData tablespace : _tablespaces) {
        script.append("SQL 'ALTER TABLESPACE ").append(tablespace.tablespace).append(" ONLINE';\n");
      }
      script.append("}\n");
    } else {
      // Only this branch reads RESTORE; the next line turns the new-location setting off when no
      // restore is asked for, so a plain recovery never renames files.
      boolean restore = Boolean.parseBoolean(_values.get(RecoverControlGroup.RESTORE));
      newLocation = restore && newLocation;
      StringBuffer numbers = new StringBuffer();
      script.append("RUN {\n");
      // SET UNTIL is written first in the RUN block so it bounds the restore and the recovery that
      // follow.
      appendUntil(script);
      for (TargetDatafileData datafile : _datafiles) {
        script.append("SQL 'ALTER DATABASE DATAFILE ").append(datafile.datafileNo).append(" OFFLINE';\n");
        // File numbers form a comma list, e.g. files 4 and 7 give "4, 7".
        numbers.append(numbers.length() == 0 ? "" : ", ").append(datafile.datafileNo);
      }
      if (restore) {
        if (newLocation) {
          for (TargetDatafileData datafile : _datafiles) {
            // Here the spec is the bare file number, e.g. SET NEWNAME FOR DATAFILE 7, while the
            // path only supplies the file name.
            appendNewName(script, String.valueOf(datafile.datafileNo), datafile.datafile);
          }
        }
        script.append("RESTORE DATAFILE ").append(numbers).append(";\n");
        appendSwitch(script, newLocation);
      }
      script.append("RECOVER DATAFILE ").append(numbers).append(";\n");
      for (TargetDatafileData datafile : _datafiles) {
        script.append("SQL 'ALTER DATABASE DATAFILE ").append(datafile.datafileNo).append(" ONLINE';\n");
      }
      script.append("}\n");
    }
    return script.toString();
  }

  /** SET UNTIL for the point that the recovery stops at; none for the current time. */
  private void appendUntil(StringBuffer script) {
    // Any value that matches none of the four RECOVER_TO constants, null included, writes nothing.
    String recoverTo = _values.get(RecoverControlGroup.RECOVER_TO);
    if (RecoverControlGroup.RECOVER_TO_DATE.equals(recoverTo)) {
      // The date text is placed inside TO_DATE as it is stored, so it has to match the mask
      // YYYY-MM-DD HH24:MI:SS.
      script.append("SET UNTIL TIME \"TO_DATE('").append(_values.get(RecoverControlGroup.DATE))
            .append("', 'YYYY-MM-DD HH24:MI:SS')\";\n");
    } else if (RecoverControlGroup.RECOVER_TO_RESTORE_POINT.equals(recoverTo)) {
      script.append("SET UNTIL RESTORE POINT '").append(_values.get(RecoverControlGroup.RESTORE_POINT)).append("';\n");
    } else if (RecoverControlGroup.RECOVER_TO_SCN.equals(recoverTo)) {
      script.append("SET UNTIL SCN ").append(_values.get(RecoverControlGroup.SCN)).append(";\n");
    } else if (RecoverControlGroup.RECOVER_TO_SEQUENCE.equals(recoverTo)) {
      script.append("SET UNTIL SEQUENCE ").append(_values.get(RecoverControlGroup.SEQUENCE)).append(";\n");
    }
  }

  /**
   * SET NEWNAME of the datafile to its file name in the new location, after its file number (RMAN's %f), as the CDB,
   * the seed and each PDB may each have a file of the name.
   */
  private void appendNewName(StringBuffer script, String datafileSpec, String datafile) {
    // The separator follows the folder's style: /u02/restore gives "/", so /u01/data/users01.dbf
    // becomes '/u02/restore/%f_users01.dbf'; C:\restore\ already ends in a backslash, so none is
    // added.
    String location = _values.get(RecoverControlGroup.RESTORE_LOC);
    String separator = location.contains("\\") ? "\\" : "/";
    if (location.endsWith(separator)) {
      separator = "";
    }
    // The file name is the text after the last slash or backslash; with neither, both lastIndexOf
    // calls give -1 and the whole string is kept.
    String fileName = datafile.substring(Math.max(datafile.lastIndexOf('/'), datafile.lastIndexOf('\\')) + 1);
    script.append("SET NEWNAME FOR DATAFILE ").append(datafileSpec).append(" TO '").append(location).append(separator)
          .append("%f_").append(fileName).append("';\n");
  }

  /**
   * SWITCH DATAFILE ALL is written only when new names were set, right after the RESTORE that
   * wrote to them.
   */
  private static void appendSwitch(StringBuffer script, boolean newLocation) {
    if (newLocation) {
      script.append("SWITCH DATAFILE ALL;\n");
    }
  }
}
