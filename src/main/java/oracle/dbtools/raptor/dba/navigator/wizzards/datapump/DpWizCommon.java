/*
 * Prepares and runs Data Pump export and import jobs for a wizard, with an ExtractListModel as the
 * shared state between wizard pages and these static helpers. setupConnection probes the chosen
 * connection for roles, directories, credentials, clock, time zone and features, and stores the
 * answers as model properties. scheduleCommon, superSysdate and autoImport read those properties
 * back to assemble PL/SQL text. onExitRun runs a finished script through a ScriptExecutor, streams
 * its output through a pipe to a reader thread, and turns the marker lines printed by the script's
 * exception handler into a TraversalException. For exports it then calls startOSSTask, which finds
 * the dump files on local disk, uploads them to object storage directly or through DBMS_CLOUD, and
 * can chain a full import, with most database work bracketed by Connections lock and unlock calls.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.CopyOption;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizMain;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizScheduleOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.nls.OraTIMESTAMPTZFormat;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerRunner;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.IProcessMonitor;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.Ide;
import oracle.ide.dialogs.ProgressBar;
import oracle.ide.log.LogPage;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.controls.ProgressPanel;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class DpWizCommon {

/**
 * A to_char format mask for the hour on a 24-hour clock, minutes and seconds joined by
 * underscores, for example 14_05_09. The sysdate queries in setupConnection and superSysdate write
 * the same mask as literals rather than reading this constant, so changing it alone does not
 * change any generated name.
 */
public static final String sysdateTimeString = "hh24_mi_ss";
/**
 * Shared logger for the file expansion and transfer methods. Several other methods create their
 * own loggers by class or literal name, so their records appear under different logger names.
 */
private static final Logger LOGGER = Logger.getLogger(DpWizCommon.class.getName());

/**
 * Returns extra dbms_datapump calls that autoImport splices in right after dbms_datapump.open, so
 * the text relies on the job handle variable being named h1 and on each line ending in a semicolon
 * and newline. fullImport wins: when it is true the withImport flag is not looked at. autoImport
 * passes the dwcs feature flag as fullImport and the atp flag as withImport. A dwcs database
 * therefore gets the larger set (partition merge, segment attributes off, indexes, materialized
 * views and clusters excluded), and an atp one gets only the IOT and constraint conversions plus
 * the cluster and database link exclusions.
 */
public static String getDWCSCanned(boolean fullImport, boolean withImport) {
    String tuCanned = "";
    if (fullImport) {
        // Single quotes inside the EXCLUDE_PATH_EXPR value are doubled because the whole filter is
        // itself a PL/SQL string literal; at run time the filter reads IN ('INDEX','INDEXTYPE',
        // ...).
        tuCanned = "    dbms_datapump.set_parameter(h1, 'TRACE', 167144-96) ; \n" + 
                   "    dbms_datapump.set_parameter (h1, 'PARTITION_OPTIONS', 'MERGE'); \n" + 
                   "    dbms_datapump.metadata_transform(h1, 'SEGMENT_ATTRIBUTES', 0); \n" + 
                   "    dbms_datapump.metadata_transform(h1, 'DWCS_CVT_IOTS', 1); \n" + 
                   "    dbms_datapump.metadata_transform(h1, 'DWCS_CVT_CONSTRAINTS', 1); \n" + 
                   "    dbms_datapump.metadata_filter(h1, 'EXCLUDE_PATH_EXPR',         'IN (''INDEX'',''INDEXTYPE'', ''MATERIALIZED_VIEW'',''MATERIALIZED_VIEW_LOG'',         ''MATERIALIZED_ZONEMAP'', ''CLUSTER'', ''CLUSTERING'')'); \n";
    } else
        if (withImport) {
            tuCanned = "    dbms_datapump.set_parameter(h1, 'TRACE', 167144-96) ; \n" + 
                       "    dbms_datapump.metadata_transform(h1, 'DWCS_CVT_IOTS', 1); \n" + 
                       "    dbms_datapump.metadata_transform(h1, 'DWCS_CVT_CONSTRAINTS', 1); \n" + 
                       "    dbms_datapump.metadata_filter(h1, 'EXCLUDE_PATH_EXPR',         'IN ( ''CLUSTER'', ''CLUSTERING'', ''DB_LINK'' )'); \n";
        }
    // When both flags are false the empty string comes back, so the import script gets no extra
    // lines.
    return tuCanned;
}

/**
 * Builds a SQL expression, padded with spaces, that yields a user-typed identifier in the case the
 * database stores it. A value wrapped in double quotes keeps its exact case: the outer quotes are
 * dropped and the text becomes a literal. Anything else is wrapped in UPPER(...) so the database
 * folds it. Single quotes are doubled in both branches to keep the literal closed. Examples: scott
 * gives UPPER('scott'), "Mixed" gives 'Mixed', and it's gives UPPER('it''s'). Null yields
 * UPPER('') rather than an exception.
 */
public static String getToUpperMaybe(String lString) {
  String qDupString;
  if (lString == null) {
      qDupString = " UPPER('') ";
      return qDupString;
  }
  // Replace all single quotes
  if (lString.startsWith("\"") && lString.endsWith("\"") && lString.length() > 1) {
      qDupString = " '" + lString.substring(1, lString.lastIndexOf("\"")).replace("\'", "\'\'") + "' ";
  } else {
      qDupString = " UPPER('" + lString.replace("\'", "\'\'") + "') ";
  }
  return qDupString;
}

/**
 * Applies the same quoting rules as getToUpperMaybe but without the UPPER wrapper, so quoted and
 * unquoted input differ only in the stripped outer double quotes: "Ab" and Ab both give the
 * literal 'Ab'. Null gives an empty literal.
 */
public static String getNoToUpper(String lString) {
  String qDupString;
  if (lString == null) {
      qDupString = " '' ";
      return qDupString;
  }
  // Replace all single quotes
  if (lString.startsWith("\"") && lString.endsWith("\"") && lString.length() > 1) {
      qDupString = " '" + lString.substring(1, lString.lastIndexOf("\"")).replace("\'", "\'\'") + "' ";
  } else {
      qDupString = " '" + lString.replace("\'", "\'\'") + "' ";
  }
  return qDupString;
}

/**
 * Returns true when the arrays have equal length and every element of first occurs somewhere in
 * second; order is ignored. removeAll drops every copy of a matched value, so duplicates are not
 * counted: {a,a} against {a,b} also gives true, while {a,c} against {a,b} leaves c and gives
 * false. A null array throws NullPointerException at the length check. Elements are compared with
 * equals, so a null entry matches a null entry.
 */
public static boolean compareStringList(String[] first, String[] second) {
    if (first.length != second.length)
        return false;
    ArrayList listA = new ArrayList();
    ArrayList listB = new ArrayList();
    for (int i = 0; i < first.length; i++) listA.add(first[i]);
    for (int i = 0; i < second.length; i++) listB.add(second[i]);
    listA.removeAll(listB);
    return listA.isEmpty();
}


/**
 * Lazily defaults a model property: the initializer is stored only when the key currently reads
 * null, and then the key is read again, so callers get whatever the model holds afterwards.
 * Reading a key therefore also writes its default into the model, and later calls with a different
 * initializer see the first value. Java evaluates the initializer argument before the call, so a
 * default such as the getSysTIMESTAMPTZ call in scheduleCommon is built even when a stored value
 * is used.
 */
public static Object getOrInitializeList(ExtractListModel model, String key,
                                                Object initializer) {
    if (model.getPropertyValue(key)== null) {
        model.setProperty(key, initializer);
    }
    return model.getPropertyValue(key);
}


/**
 * Returns the DIRECTORY: and CREDENTIAL: entries that setupConnection stored under
 * DP_EXP_DIRECTORIES, found through the model kept in the traversal context under
 * KEY_EXPORT_OBJECTS. Before setupConnection has run, an empty array is stored and returned.
 */
public static String[] getDirectories(TraversableContext lContext) {
    return (String[])getOrInitializeList((ExtractListModel)lContext.get("KEY_EXPORT_OBJECTS"),
                                         "DP_EXP_DIRECTORIES", new String[0]);
}

/**
 * Runs the task on the calling thread rather than on a worker: the ProgressBar is built and handed
 * over, then run() is called directly, and this method returns once it finishes. The base
 * setProgressBar discards the bar, so only a subclass that keeps it can update it. A
 * TraversalException recorded by the task is rethrown here; otherwise the task's result string is
 * returned, which is null if the task never called setRetVal.
 */
public static String doProgressBar(DefaultTraversablePanel lPanel, 
                                  ProgressBarRunnable lPBRunnable, 
                                  String lString) throws TraversalException {
    lPBRunnable.setProgressBar(new ProgressBar(lPanel, lString, lPBRunnable, true));
    lPBRunnable.run();
    if (lPBRunnable.getTraversalException() != null)
        throw lPBRunnable.getTraversalException();
    return lPBRunnable.getRetVal();
}

/**
 * The runnable is passed to the ProgressBar, which is then started, and this thread waits in
 * waitUntilDone until the bar reports the work finished. Cancelling is switched off on the bar,
 * yet the user-cancel flag is still checked afterwards. A recorded TraversalException takes
 * precedence over a cancel, and a cancel takes precedence over the result string.
 */
public static String doProgressBarLive(DefaultTraversablePanel lPanel, 
                                      ProgressBarRunnableLive lPBRunnable, 
                                      String lString) throws TraversalException {
    ProgressBar lProgressBar = 
        new ProgressBar(lPanel, lString, lPBRunnable, true);
    lPBRunnable.setProgressBar(lProgressBar);
    lProgressBar.setCancelable(false);
    lProgressBar.start(lString, DpWizardArb.getString("PROCESSING"), 0, 0);
    lProgressBar.waitUntilDone();
    if (lPBRunnable.getTraversalException() != null)
        throw lPBRunnable.getTraversalException();
    if (lProgressBar.hasUserCancelled())
        throw new TraversalException(DpWizardArb.getString("USER_HAS_CANCELLED"),
                                     DpWizardArb.getString("CANCELLED"));
    return lPBRunnable.getRetVal();
}

/**
 * Carries a result string and a checked TraversalException out of run(), which can neither return
 * a value nor throw checked exceptions; doProgressBar and doProgressBarLive read both after the
 * task ends. setProgressBar and setDoneStatus do nothing here, so a plain subclass runs without
 * progress updates.
 */
public static abstract class ProgressBarRunnable implements Runnable {
    /**
     * Stays null until the task calls setRetVal.
     */
    protected String _retVal = null;
    /**
     * Null means the task finished without an error; once set, the progress helpers throw it
     * instead of returning the result.
     */
    protected TraversalException _te = null;
    public abstract void run();
    public void setProgressBar(ProgressBar pb) {
    }
    public void setDoneStatus() {
    }
    public void setRetVal(String lVal) {
        _retVal = lVal;
    }
    public String getRetVal() {
        return _retVal;
    }
    public void setTraversalException(TraversalException lException) {
        _te = lException;
    }
    public TraversalException getTraversalException() {
        return _te;
    }
}


/**
 * Probes the connection named by KEY_CNAME and stores what the wizard pages need as model
 * properties. It first fetches the connection outside any lock, only to report connection errors.
 * Then, under Connections.lock, it checks roles; lists directories, credentials and their paths;
 * and reads feature flags, the server clock, no-export schemas, the SYS and privilege flags, a
 * generated job name, users, tablespaces, the time zone version, UTL_FILE access and the database
 * version. If the lock is not granted, nothing is stored and no exception is raised. Among other
 * cases, it throws TraversalException when the user holds none of the listed roles or no directory
 * entry comes back.
 */
public static void setupConnection(ExtractListModel model, boolean exportFlag) throws TraversalException {
    String propName = (String)model.getPropertyValue("KEY_CNAME");
    try {
        // The connection returned here is not kept; the call only surfaces a failure before any
        // property is touched.
        Connections.getInstance().getConnection(propName);
    } catch (Exception lex) {
        // Unwrap DBExceptions to the underlying exception
        Exception cause = lex;
        // Walks down the cause chain while the current exception is a DBException, so the message
        // shown comes from the innermost underlying exception. It stops at a null cause or at a
        // cause that is an Error rather than an Exception. Example: a DBException wrapping a
        // SQLException reports the SQLException's message.
        while (cause instanceof DBException) {
            Throwable next = cause.getCause();
            if (!(next instanceof Exception)) {
                break;
            }
            cause = (Exception)next;
        }
        throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION", 
                                                        cause.getLocalizedMessage()),
                                     DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
    }
    // lock returns false when the connection cannot be locked; the whole probe is then skipped,
    // and the finally that unlocks runs only when the lock was taken.
    if (Connections.getInstance().lock(propName)) {
        try {
            // Records under the ISEXPOT key whether the export or the import flavour is probing.
            model.setProperty("ISEXPOT", exportFlag);
            Connection iConn = null;
            try {
                iConn = Connections.getInstance().getConnection(propName);
            } catch (DBException ex) {
                throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION", 
                                                                ex.getLocalizedMessage()),
                                             DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
            }
            // Any row means the session user holds DBA, IMP_FULL_DATABASE, EXP_FULL_DATABASE or
            // PDB_DBA as a directly granted role, since user_role_privs lists direct grants.
            // Either full-database role passes here for both modes; the mode-specific check
            // further down only sets a flag and does not stop the wizard.
            List iList = 
                DBUtil.getInstance(propName).executeReturnList("select username from user_role_privs where (GRANTED_ROLE = \'DBA\' OR GRANTED_ROLE = \'IMP_FULL_DATABASE\' OR GRANTED_ROLE = \'EXP_FULL_DATABASE\' OR GRANTED_ROLE = \'PDB_DBA\') AND USERNAME = USER",
                                                               null);
            // The loop only detects that at least one row came back; the row contents are ignored.
            Boolean privallowed = Boolean.FALSE;
            Map iRow;
                for (Iterator list$iter = iList.iterator();
                             list$iter.hasNext(); ) {
                    iRow = (Map)list$iter.next();
                    privallowed = Boolean.TRUE;
                }
            if (privallowed.equals(Boolean.FALSE)) {
                throw new TraversalException(DpWizardArb.getString("EXP_DBA_REQUIRED"),
                                             DpWizardArb.getString("EXP_PRIV_ERROR"));
            }

            ArrayList lDirList = new ArrayList();
            String dlPrevious = "";
            DBUtil dbUtil = DBUtil.getInstance(propName);
            SQLException sqlex = null;
            // An error left by the role query is logged as a warning and not thrown.
            sqlex = dbUtil.getLastException();
            if (sqlex != null)
                Logger.getLogger("DpWizCommon").log(Level.WARNING, 
                                                    sqlex.getStackTrace()[0].toString(), 
                                                    sqlex);
            // Directory names are prefixed DIRECTORY: and credential names CREDENTIAL:, and a
            // literal CREDENTIAL:NULL row from dual is added to every successful result. UNION
            // also removes duplicate rows. The num column orders directories first, but the array
            // is sorted again below, after which CREDENTIAL: entries come first because C sorts
            // before D.
            iList = 
                    dbUtil.executeReturnList("select * from (select 1 num,  \'DIRECTORY:\'||DIRECTORY_NAME name from all_directories union select 2 num, \'CREDENTIAL:\'||credential_name name from all_credentials union select 2 num, \'CREDENTIAL:\'||\'NULL\' name from dual) order by num, name", 
                                             null);
            // If we are not privileged to select from all_credentials only get all directories and NULL
            if (dbUtil.getLastException() != null) {
                // Uses the same shape without all_credentials, so a failure of the credential view
                // still yields the directories plus CREDENTIAL:NULL.
                String dlSql = 
                    "select * from (select 1 num,  \'DIRECTORY:\'||DIRECTORY_NAME name from all_directories union select 2 num, \'CREDENTIAL:\'||\'NULL\' name from dual) order by num, name";
                lDirList = new ArrayList();
                iList = dbUtil.executeReturnList(dlSql, null);
            }
            for (Iterator list$iter = iList.iterator();
                         list$iter.hasNext(); ) {
                iRow = (Map)list$iter.next();
                lDirList.add((String)iRow.get("NAME"));
            }
            // The array is sized from iList, which matches lDirList because one name is added per
            // row.
            String[] lDirStrings = 
(String[])lDirList.toArray(new String[iList.size()]);
            // Uses plain String ordering, so case matters and every CREDENTIAL: entry precedes
            // every DIRECTORY: entry.
            Arrays.sort(lDirStrings);
            model.setProperty("DP_EXP_DIRECTORIES", lDirStrings);
            // The property is written before this check, so the model holds the empty array when
            // the exception is thrown.
            if (lDirStrings.length == 0) {
                throw new TraversalException(DpWizardArb.getString("EXP_NO_DIRECTORIES"),
                                             DpWizardArb.getString("EXP_PRIV_ERROR"));
            }
            lDirStrings = null;
            lDirList = new ArrayList();
            // Each entry is stored as String[]{owner, directory name, path}; getFullPath matches
            // on the name at index 1 and reads the path at index 2 to find dump files on local
            // disk.
            iList = 
                    dbUtil.executeReturnList("SELECT owner, directory_name, directory_path from all_directories", 
                                             null);
                for (Iterator list$iter = iList.iterator();
                             list$iter.hasNext(); ) {
                    iRow = (Map)list$iter.next();
                    lDirList.add(new String[] { (String)iRow.get("OWNER"), 
                                 (String)iRow.get("DIRECTORY_NAME"), 
                                 (String)iRow.get("DIRECTORY_PATH") });
                }
            model.setProperty("DP_EXP_DIRECTORIES_PATH", lDirList);
            // check that the DWCS additional options are enabled
            try {
                // The dwcs and atp feature flags are read through the feature registry, keyed by
                // this connection; any failure, not only a SQL error, becomes a
                // TraversalException.
                iConn = Connections.getInstance().getConnection(propName);
                model.setProperty("IMP_DWCS_OPTS_ENABLED", 
                                  DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(iConn), 
                                                                           "dwcs"));
                model.setProperty("IMP_DP_OPTS_ENABLED", 
                                  DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(iConn), 
                                                                           "atp"));
            } catch (Exception ex) {
                throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION", 
                                                                ex.getLocalizedMessage()),
                                             DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
            }

            // Stores the server clock as hh24_mi_ss, for example 14_05_09. superSysdate and
            // injectSysdate append this fixed value to job and file names for scheduled runs and
            // object storage transfers, so names computed later match the ones written into the
            // script.
            model.setProperty("EXP_SYSDATE_STRING", 
                              DBUtil.getInstance(propName).executeOracleReturnOneCol("select to_char(sysdate,\'hh24_mi_ss\') thesysdate from dual",
                                                                                     new HashMap()));
            PreparedStatement lPstmt = null;
            ResultSet lRSet = null;
            Timestamp installDate = null;
            // Reads the server time for DP_EXP_SYSDATE; a SQLException is logged, and the client
            // clock is used instead.
            try {
                lPstmt = 
                        iConn.prepareStatement("select current_timestamp from dual");
                lRSet = lPstmt.executeQuery();
                lRSet.next();
                installDate = lRSet.getTimestamp(1);
            } catch (SQLException lex) {
                Logger.getLogger("DpWizCommon").log(Level.WARNING, 
                                                    lex.getStackTrace()[0].toString(), 
                                                    lex);
            } finally {
                if (lRSet != null) {
                    try {
                        lRSet.close();
                    }
                    catch (SQLException lex) {
                    }
                }
                if (lPstmt != null) {
                    try {
                        lPstmt.close();
                    }
                    catch (SQLException lex) {
                    }
                }
            }
            if (installDate == null) {
                model.setProperty("DP_EXP_SYSDATE", new Date());
            } else {
                model.setProperty("DP_EXP_SYSDATE", 
                                  new Date(installDate.getTime()));
            }
            List list = new ArrayList();
            Statement lStmt = null;
            lRSet = null;
            // Only exports load the list of schemas the server marks as not exportable. A
            // SQLException is ignored, leaving the list empty or partly filled, and imports store
            // an empty list.
            if (exportFlag) {
                try {
                    lStmt = iConn.createStatement();
                    lRSet = 
                            lStmt.executeQuery("select name from sys.ku_noexp_tab where obj_type=\'SCHEMA\'");
                    while (lRSet.next()) {
                        list.add(lRSet.getString(1));
                    }
                } catch (SQLException lex) {
                } finally {
                    if (lRSet != null) {
                        try {
                            lRSet.close();
                            lRSet = null;
                        } catch (SQLException lex) {
                        }
                    }
                    if (lStmt != null) {
                        try {
                            lStmt.close();
                            lStmt = null;
                        } catch (SQLException lex) {
                        }
                    }
                }
            }
            model.setProperty("DP_EXP_NO_EXPORT_LIST", list);
            Boolean valid = Boolean.FALSE;
            DBUtil lDBUtil = DBUtil.getInstance(propName);
                // The query returns a row only when the session user is SYS, so the loop sets
                // DP_EXP_IS_SYS to true exactly in that case.
                for (Iterator list$iter = lDBUtil.executeReturnList("select USER NAME from dual where USER = \'SYS\'",
                                                                    null).iterator();
                             list$iter.hasNext(); ) {
                    Map lRow = (Map)list$iter.next();
                    valid = Boolean.TRUE;
                }
            model.setProperty("DP_EXP_IS_SYS", valid);
            List l;

                // Sets the mode-specific privilege flag: exports accept EXP_FULL_DATABASE and
                // imports accept IMP_FULL_DATABASE, each alongside DBA and PDB_DBA. Unlike the
                // earlier role check, an empty result only stores false.
                String privQuery = null;
                if (exportFlag) {
                    privQuery ="select username from user_role_privs where ( GRANTED_ROLE = \'DBA\' OR GRANTED_ROLE = \'EXP_FULL_DATABASE\' OR GRANTED_ROLE = \'PDB_DBA\' ) AND USERNAME = USER";
                } else {
                    privQuery ="select username from user_role_privs where ( GRANTED_ROLE = \'DBA\' OR GRANTED_ROLE = \'IMP_FULL_DATABASE\' OR GRANTED_ROLE = \'PDB_DBA\' ) AND USERNAME = USER";
                }
                lDBUtil = DBUtil.getInstance(propName);
                l = lDBUtil.executeReturnList(privQuery, null);
            valid = Boolean.FALSE;
            for (Iterator list$iter = l.iterator(); list$iter.hasNext();) {
                Map row = (Map)list$iter.next();
                valid = Boolean.TRUE;
            }
            model.setProperty("DP_EXP_IS_PRIV", valid);
            // DBMS_SCHEDULER.GENERATE_JOB_NAME returns a new unique name that starts with the
            // given prefix, EXP_SD_ for export and IMP_SD_ for import; it is stored as the default
            // job name.
            if (exportFlag) {
                lDBUtil = DBUtil.getInstance(propName);
                String exportCmd =
                    "select DBMS_SCHEDULER.GENERATE_JOB_NAME(\'EXP_SD_\') from dual";
                model.setProperty("DP_EXP_GEN_NAME", 
                                  lDBUtil.executeOracleReturnOneCol(exportCmd, 
                                                                    new HashMap()));
            } else {
                lDBUtil = DBUtil.getInstance(propName);
                String importCmd = 
                    "select DBMS_SCHEDULER.GENERATE_JOB_NAME(\'IMP_SD_\') from dual";
                model.setProperty("DP_EXP_GEN_NAME", 
                                  lDBUtil.executeOracleReturnOneCol(importCmd, 
                                                                    new HashMap()));
            }
            // Only the localized EXP_NOT_PRIVILEGED text is stored here; no SCN is queried.
            model.setProperty("EXP_SCN_ON_ENTRY", 
                              DpWizardArb.getString("EXP_NOT_PRIVILEGED"));
            lDBUtil = DBUtil.getInstance(propName);
            // Results are stored as lists of row maps. EXP_THIS_USER holds one row, whose USERNAME
            // key onExitRun reads to find the schema that owns an immediate job.
            String lSql2 = "select username from all_users order by username";
            iList = lDBUtil.executeReturnList(lSql2, null);
            model.setProperty("EXP_ALL_USERS", iList);
            lSql2 = "select user USERNAME from dual";
            iList = lDBUtil.executeReturnList(lSql2, null);
            model.setProperty("EXP_THIS_USER", iList);
            lSql2 = "select name from v$tablespace order by name";
            iList = lDBUtil.executeReturnList(lSql2, null);
            model.setProperty("EXP_ALL_TABLESPACES", iList);
            // The predicate 1=2 returns no rows, so EXP_NO_TABLESPACES is an empty list produced
            // by the same call path as the real tablespace list.
            lSql2 = "select 'name' NAME from dual where 1=2";
            iList = lDBUtil.executeReturnList(lSql2, null);
            model.setProperty("EXP_NO_TABLESPACES", iList);
            // Read while this method still holds the connection lock; the value is null when
            // v$timezone_file cannot be read.
            Long tzVersion = getTimezoneVersionNeedsLock(iConn);
            model.setProperty("EXP_TIMEZONE_VERSION", tzVersion);
            // Check that UTL_FILE is accessible
            Boolean doText = Boolean.TRUE;
            // The block compiles only if UTL_FILE is visible to the user, because its handler
            // names UTL_FILE.invalid_operation. Any SQLException, from compilation or elsewhere,
            // sets EXP_UTL_FILE to false. The block body itself does nothing.
            Statement lStmt1 = null;
            try {
                lStmt1 = iConn.createStatement();
                lStmt1.execute("begin\n" +
                               "null;\n" +
                               "EXCEPTION WHEN UTL_FILE.invalid_operation then null;\n" +
                               "end;");
                lStmt1.close();
            } catch (SQLException sex) {
                if (lStmt1 != null) {
                    try {
                        lStmt1.close();
                    } catch (SQLException ssex) {
                    }
                }
                doText = Boolean.FALSE;
            }
            model.setProperty("EXP_UTL_FILE", doText);
            model.setProperty("EXP_VERSION", RaptorVersionTracker.getDbVersion(iConn));
        } finally {
            // Releases the lock taken above, even when a TraversalException ends the probe early.
            Connections.getInstance().unlock(propName);
        }
    }
}

/**
 * Returns the server's time zone file version, or null on any SQLException, including a missing
 * row, since reading a column after next() found none raises one. It takes no lock itself;
 * setupConnection calls it while holding the connection lock. The statement and result set are
 * closed in the finally block, and close errors are ignored.
 */
public static Long getTimezoneVersionNeedsLock(Connection iConn) {
    PreparedStatement lFile = null;
    ResultSet lRSet = null;
    String sql = "select version from v$timezone_file";
    Long res = null;
    try {
        lFile = iConn.prepareStatement(sql);
        lRSet = lFile.executeQuery();
        lRSet.next();
        res = new Long(lRSet.getLong(1));
    } catch (SQLException lex) {
        res = null;
    } finally {
        if (lRSet != null) {
            try {
                lRSet.close();
            }
            catch (SQLException lex) {
            }
        }
        if (lFile != null) {
            try {
                lFile.close();
            }
            catch (SQLException lex) {
            }
        }
    }
    return res;
}

/**
 * Keeps the ProgressBar so the task can call setDoneStatus when it finishes. setProgressBar must
 * therefore be called first, as doProgressBarLive does before starting the bar.
 */
public static abstract class ProgressBarRunnableLive extends ProgressBarRunnable {
    private ProgressBar _pb = null;
    public abstract void run();
    public void setProgressBar(ProgressBar bar) {
        _pb = bar;
    }
    public void setDoneStatus() {
        _pb.setDoneStatus();
    }
}

/**
 * Formats a timestamp with time zone region as YYYY-MM-DD hh24:mi:ss TZR, the same mask
 * scheduleCommon passes to TO_TIMESTAMP_TZ, so the database can parse the text back. The US locale
 * keeps the output independent of the client's locale settings. Any failure, including a null
 * date, is logged and yields the empty string.
 */
public static String utilDateToString(ExtractListModel model, final OraTIMESTAMPTZ lDate) {
    String result = "";
    
    try {
        OraTIMESTAMPTZFormat timezoneFormat =
            new OraTIMESTAMPTZFormat("YYYY-MM-DD hh24:mi:ss TZR", 
                                     OraLocaleInfo.getInstance(Locale.US));
        result = timezoneFormat.format(lDate.getDatum());
    } catch (Exception lex) {
        Logger.getLogger("DpExpWizSummary").log(Level.WARNING, 
                                                lex.getStackTrace()[0].toString(), 
                                                lex);
    }
    return result;
}

// Immediate runs return the script as is, otherwise it is wrapped
// in a DBMS_SCHEDULER.CREATE_JOB block.
public static String scheduleCommon(ExtractListModel model, 
                                    String startNCommon, 
                                    String flowSegment, 
                                    String immedSegment) throws TraversalException {
    // Reading DP_EXP_RBIMMEDIATE also stores TRUE when the key is unset, so an untouched wizard
    // runs immediately; a non-Boolean value counts as false.
    Object immediate = getOrInitializeList(model, "DP_EXP_RBIMMEDIATE", 
                                           Boolean.TRUE);
    Boolean immediateBool = Boolean.valueOf(immediate.equals(Boolean.TRUE));
    if (immediateBool.booleanValue()) {
        return startNCommon + immedSegment;
    }
    // When DP_EXP_RBINDEFINATE is true, no end date is generated.
    Object defin = getOrInitializeList(model, "DP_EXP_RBINDEFINATE", 
                                       Boolean.TRUE);
    Boolean indefBool = Boolean.valueOf(defin.equals(Boolean.TRUE));
    // DP_EXP_MONTHLY_YEARLY picks the repeat mode: 1 runs once, 2 repeats by DP_EXP_FREQCOMBO and
    // DP_EXP_FREQUENCY, 3 repeats monthly and 4 yearly. Any other value adds no repeat clause.
    Integer monthlyYearly = 
        (Integer)getOrInitializeList(model, "DP_EXP_MONTHLY_YEARLY", new Integer(1));
    String paddingCharacter = "                        ";
    // end_date is added only for a bounded repeating job; mode 1 or an indefinite schedule leaves
    // it empty. The value is the DP_EXP_REPEAT_UNTIL timestamp rendered by utilDateToString and
    // parsed back with the matching mask; if the key is unset, the getSysTIMESTAMPTZ result is
    // stored and used.
    String untilPadding = 
        indefBool.booleanValue() || monthlyYearly.equals(new Integer(1)) ? 
        "" : 
        paddingCharacter + "end_date => TO_TIMESTAMP_TZ(\'" + 
        utilDateToString(model, 
                         (OraTIMESTAMPTZ)getOrInitializeList(model, "DP_EXP_REPEAT_UNTIL", 
                                                             DpExpWizScheduleOptions.getSysTIMESTAMPTZ(model))) + 
        "\',\'YYYY-MM-DD hh24:mi:ss TZR\'),\n";
    String mainPadding = "";
    monthlyYearly = 
            (Integer)getOrInitializeList(model, "DP_EXP_MONTHLY_YEARLY", new Integer(1));
    String preMPadding = "";
    // Mode 2 maps DP_EXP_FREQCOMBO 0 to MINUTELY, 1 to HOURLY, 2 to DAILY and 3 to WEEKLY.
    // Example: combo 1 with frequency 15 gives repeat_interval => 'FREQ=HOURLY; INTERVAL=15'. An
    // empty frequency omits repeat_interval altogether.
    if (monthlyYearly.intValue() == 2) {
        String freq = 
            (String)getOrInitializeList(model, "DP_EXP_FREQUENCY", new String(""));
        Integer pr = 
            (Integer)getOrInitializeList(model, "DP_EXP_FREQCOMBO", new Integer(0));
        String more = "";
        if (pr.intValue() == 0) {
            more = "MINUTELY";
        } else if (pr.intValue() == 1) {
            more = "HOURLY";
        } else if (pr.intValue() == 2) {
            more = "DAILY";
        } else if (pr.intValue() == 3) {
            more = "WEEKLY";
        }
        if (!freq.equals("")) {
            mainPadding = 
                    paddingCharacter + "repeat_interval => \'FREQ=" + more + 
                    "; INTERVAL=" + freq + "\',\n";
        }
    } else if (monthlyYearly.intValue() == 3) {
        mainPadding = 
                paddingCharacter + "repeat_interval => \'FREQ=MONTHLY\',\n";
    } else if (monthlyYearly.intValue() == 4) {
        mainPadding = 
                paddingCharacter + "repeat_interval => \'FREQ=YEARLY\',\n";
    }
    // An empty DP_EXP_JNAME lets the scheduler generate the name. Otherwise the typed name is
    // prefixed with SCH_ and its quotes are doubled, so nightly becomes 'SCH_nightly'. The
    // USER||'.'|| prefix puts the job in the current schema.
    String jName = 
        (String)getOrInitializeList(model, "DP_EXP_JNAME", "");
    String jNameStr = 
        jName.equals("") ? "DBMS_SCHEDULER.GENERATE_JOB_NAME()" : 
        "\'SCH_" + jName.replace("\'", "\'\'") + 
        "\'";
    // job_action is the runnable script (startNCommon plus flowSegment) with single quotes doubled
    // so it fits inside one PL/SQL literal, then compacted by tryToReduce; the 4000-character
    // limit is therefore measured after doubling. start_date comes from DP_EXP_CALFROM and
    // defaults to getSysTIMESTAMPTZ. The text ends with END; and a slash line so the script runner
    // executes the block.
    String topOfJob = 
        "BEGIN \n    SYS.DBMS_SCHEDULER.CREATE_JOB (" + 
        "                        job_name => USER||\'.\'||" + jNameStr + 
        ",\n                        job_type => \'PLSQL_BLOCK\',\n" + 
        "                        job_action => \'" + 
        tryToReduce((startNCommon + flowSegment).replace("\'", "\'\'")) + 
        "\',\n                        number_of_arguments => 0,\n" + 
        "                        start_date => TO_TIMESTAMP_TZ(\'" + 
        utilDateToString(model, 
                         (OraTIMESTAMPTZ)getOrInitializeList(model, "DP_EXP_CALFROM", 
                                                             DpExpWizScheduleOptions.getSysTIMESTAMPTZ(model))) + 
        "\',\'YYYY-MM-DD hh24:mi:ss TZR\'),\n" + 
        mainPadding + untilPadding + 
        "                        job_class => \'DEFAULT_JOB_CLASS\',\n" + 
        "                        enabled => true,\n                        auto_drop => true,\n" + 
        "                        comments => \'" + 
        ((String)getOrInitializeList(model, "DP_EXP_JDESCRIPTION", 
                                     "")).replace("\'", "\'\'") + "\');\nEND;\n/\n";
    return topOfJob;
}

/**
 * Compacts script text around line breaks. A run of spaces, tabs or CRs, then a newline, then any
 * mix of CR, LF, spaces and tabs collapses into one newline, and any leftover CR is removed.
 * Example: "a  \r\n\n   b" becomes "a\nb", so indentation and blank lines vanish. Trailing blanks
 * with no newline after them are kept. Text still longer than 4000 characters raises
 * TraversalException.
 */
public static String tryToReduce(String incomingStuff) throws TraversalException {
    String t1 = 
        incomingStuff.replaceAll("[\\r \\t]*\\n[\\r\\n \\t]*", "\n");
    String response = t1.replaceAll("\\r", "");
    if (response.length() > 4000) {
        throw new TraversalException(DpWizardArb.getString("EXP_JOB_OVER_4000_TEXT"),
                                     DpWizardArb.getString("EXP_JOB_OVER_4000"));
    }
    return response;
}

/**
 * Registers the password as a VARCHAR2 bind named ENCRYPTIONBIND in the context's variable map, so
 * a script that references :ENCRYPTIONBIND, as autoImport's does, receives the password without it
 * appearing in the script text. An existing bind with that name is replaced, and the same context
 * is returned.
 */
public static ScriptRunnerContext setEncryptionBind(char[] password, 
                                                   ScriptRunnerContext inCtx) {
    Map bindMap = inCtx.getVarMap();
    String key = "ENCRYPTIONBIND";
    Bind bindStuff = new Bind(key, "VARCHAR2", "VARCHAR2(1000)", key, 
                              String.valueOf(password), key);
    bindMap.put(key, bindStuff);
    return inCtx;
}

/**
 * Runs a finished wizard script and reports its outcome; expMode true means export. The script
 * executes on the named connection, or on a cloned connection that is closed afterwards when it
 * belongs to an object storage flow, and its output is collected by a reader thread. Failure is
 * decided from the output markers rather than from exceptions: exceptions other than
 * TraversalException are logged, and the method returns normally. For immediate runs it opens the
 * job's navigator node, and for exports it finally calls startOSSTask.
 */
public static void onExitRun(ExtractListModel model, 
                             String script, 
                             boolean expMode) throws TraversalException {
    Connection myConn;
    ScriptRunnerContext ctx;
    PipedOutputStream pos;
    PipedInputStream pis;
    BufferedOutputStream bos;
    WrapListenBufferOutputStream tos;
    OutputRedirectorToStringBuffer ret5;
    // True for an export with object storage transfer enabled, or for an import flagged
    // EXP_CHECK_DO_IMPORT, which is how startOSSTask_OSSBMC chains its import. doingIt turns this
    // into 1 or 0, and 1 makes the script run on a cloned connection.
    boolean fromAutoImport = 
        (expMode && 
         ((Boolean)getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                       Boolean.FALSE)).booleanValue()) || 
        (!expMode && 
         ((Boolean)getOrInitializeList(model, "EXP_CHECK_DO_IMPORT", 
                                       Boolean.FALSE)).booleanValue());
    int doingIt = fromAutoImport ? 1 : 0;
    String sName = null;
    // The script runs unless this is an export with both EXP_EXP_OSSTRANSFER_ENABLED and EXP_OUT_8
    // set, or an export with EXP_CHECK_DO_IMPORT_ONLY set; imports always run. When the run is
    // skipped, the export still reaches startOSSTask after this block, so only the upload and the
    // optional import happen.
    try {
        // Determine if we continue processing
        if ((!expMode || (!Boolean.valueOf(getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                                              Boolean.FALSE).equals(Boolean.TRUE)) || 
                          !Boolean.valueOf(getOrInitializeList(model, "EXP_OUT_8", 
                                                               Boolean.FALSE).equals(Boolean.TRUE)))) &&
            (!expMode || !((Boolean)getOrInitializeList(model, "EXP_CHECK_DO_IMPORT_ONLY", Boolean.FALSE)))) {
            // Create a PipedInputStream
            pis = new PipedInputStream();
            // Output path: the runner writes to tos, which feeds bos and the piped output stream,
            // and ret5 reads the connected input stream on its own thread. The reader must be
            // started before the script runs, because a piped stream has a small fixed buffer and
            // the writer blocks once it is full.
            pos = new PipedOutputStream(pis);
            bos = new BufferedOutputStream(pos);
            ctx = new ScriptRunnerContext();
            // Password choice: an encrypted export uses EXP_ENCRYPTION_PASSWORD, and a plain
            // import uses IMP_ENCRYPTION_PASSWORD. An import with object storage transfer and
            // encryption enabled, which is the chained auto-import, reuses the export password. An
            // empty array becomes null, so no bind is registered.
            char[] password = null;
            if (expMode && ((Boolean)getOrInitializeList(model, 
                                                         "EXP_ENCRYPT_ENABLE", 
                                                         Boolean.FALSE))) {
                password = 
                        (char[])getOrInitializeList(model, "EXP_ENCRYPTION_PASSWORD", 
                                                    new char[] { });
                if (password == null || password.length == 0) {
                    password = null;
                }
            }
            
            if (!expMode && 
                !((Boolean)getOrInitializeList(model, 
                                               "EXP_EXP_OSSTRANSFER_ENABLED", 
                                               Boolean.FALSE))) {
                password = 
                        (char[])getOrInitializeList(model, "IMP_ENCRYPTION_PASSWORD", 
                                                    new char[] { });
                if (password == null || password.length == 0) {
                    password = null;
                }
            }
            // OSS AND IMPORT - TRANSPORT ENCRYPT
            if (!expMode && 
                (Boolean)getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                             Boolean.FALSE) && 
                (Boolean)getOrInitializeList(model, "EXP_ENCRYPT_ENABLE", 
                                             Boolean.FALSE)) {
                password = 
                        (char[])getOrInitializeList(model, "EXP_ENCRYPTION_PASSWORD", 
                                                    new char[] { });
                if (password == null || password.length == 0) {
                    password = null;
                }
            }
            // The bind is added before the runner receives the context.
            if (password != null)
                ctx = setEncryptionBind(password, ctx);
            // Substitution scanning and escape processing are switched off so that ampersands and
            // escape characters in the generated PL/SQL reach the database unchanged.
            ctx.setScanOn(false);
            tos = new WrapListenBufferOutputStream(bos, null);
            tos.setRemoveForcePrint(true);
            ctx.setOutputStreamWrapper(tos);
            ctx.consumerRuning(true);
            ctx.setEscape(false);
            ctx.setSqlError(4);
            ctx.consumerRuning(true);
            // ret5 fills a new StringBuffer and writes to no log page; its buffer is read only
            // after join.
            ret5 = 
                    new OutputRedirectorToStringBuffer(pis, new StringBuffer(), null);
            ret5.start();

            Connection lConn = null;
            Connection pConn = null;
            try {
                // The shared named connection is always fetched, even when a clone is used, and a
                // failure becomes EXP_NO_CONNECTION.
                pConn = Connections.getInstance().getConnection((String)model.getPropertyValue("KEY_CNAME"));
            } catch (DBException ex) {
                throw new TraversalException(DpWizardArb.getString("EXP_NO_CONNECTION"));
            }

            ScriptExecutor runner = null;
            String cName = (String)model.getPropertyValue("KEY_CNAME");
            if (doingIt == 1) {
                // The clone gives the chained run its own session; the finally block below closes
                // it.
                lConn = Connections.getInstance().cloneConnection(cName);
                runner = new ScriptExecutor(script, lConn);
            } else {
                runner = new ScriptExecutor(script, pConn);
            }
            runner.setOut(tos);
            runner.setScriptRunnerContext(ctx);
            runner.setStmt(script);

            // The runner's connection is locked for the whole run. If the lock is refused, the
            // script, the name generation and the node opening are skipped, but the pipe is still
            // closed and the output checked below.
            int noLock = 0;
            Boolean itLocked = Boolean.FALSE;
            if (doingIt == 1) {
                itLocked = Connections.getInstance().lock(lConn);
            } else {
                itLocked = Connections.getInstance().lock(pConn);
            }
            // Handle OSS Behavior
            boolean needsToWrapOSS =
                expMode &&
                (Boolean.valueOf(getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", Boolean.FALSE).equals(Boolean.TRUE)) &&
                 Boolean.valueOf(getOrInitializeList(model, "EXP_OUT_8", Boolean.FALSE).equals(Boolean.TRUE)));

            boolean skipIt = false;
            if (itLocked) {
                try {
                    // A job name with the EXP_SD_ or IMP_SD_ prefix is generated on the same
                    // connection before the run; it is used only to fill DP_EXP_JNAME when the
                    // output shows an error.
                    if (doingIt == 1) {
                        if (expMode) {
                            sName =
                                    DBUtil.getInstance(lConn).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME(\'EXP_SD_\') from dual", new HashMap());
                        } else {
                            sName =
                                    DBUtil.getInstance(lConn).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME(\'IMP_SD_\') from dual", new HashMap());
                        }
                    } else {
                        if (expMode) {
                            sName =
                                    DBUtil.getInstance(pConn).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME(\'EXP_SD_\') from dual", new HashMap());
                        } else {
                            sName =
                                    DBUtil.getInstance(pConn).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME(\'IMP_SD_\') from dual", new HashMap());
                        }
                    }
                    if (!needsToWrapOSS && !(expMode && ((Boolean)getOrInitializeList(model, "EXP_CHECK_DO_IMPORT_ONLY", Boolean.FALSE)))) {
                        // run() executes the script synchronously on this thread, writing into the
                        // pipe as it goes.
                        runner.run();
                        // On immediate runs open the job node
                        if (Boolean.valueOf(getOrInitializeList(model, 
                                                                "DP_EXP_RBIMMEDIATE", 
                                                                Boolean.TRUE).equals(Boolean.TRUE))) {
                            // For an immediate run the job's node is opened, with the schema taken
                            // from the single EXP_THIS_USER row and the job name from
                            // DP_EXP_FULLJNAME_USED. This happens before the output is checked for
                            // error markers.
                            String exSchema = null;
                            myConn = doingIt == 1 ? lConn : pConn;
                            // Get Schema 
                            exSchema = 
(String)((Map)((List)model.getPropertyValue("EXP_THIS_USER")).get(0)).get("USERNAME");
                            // Get JobName
                            String lJobName = 
                                (String)getOrInitializeList(model, 
                                                            "DP_EXP_FULLJNAME_USED", 
                                                            "");
                            String cName1 = (String)model.getPropertyValue("KEY_CNAME");
                            // OSS must be true if call is from autoimport
                            if (!expMode && 
                                ((Boolean)getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                                              Boolean.FALSE)).equals(Boolean.TRUE) && 
                                ((Boolean)getOrInitializeList(model, "EXP_CHECK_DO_IMPORT", 
                                                              Boolean.FALSE)).equals(Boolean.TRUE)) {
                                // For the chained auto-import, the job name is the one autoImport
                                // stored, and the schema is queried on the connection that ran the
                                // script, since KEY_CNAME points at the target database at that
                                // moment. An empty or non-string answer throws; the catch below
                                // logs it, and the node is not opened.
                                lJobName = 
                                        (String)model.getPropertyValue("EXP_FULL_JOB_NAME_USED_AUTOIMPORT");
                                List sList = 
                                    DBUtil.getInstance(myConn).executeReturnList("select user USERNAME from dual", 
                                                                                 null);
                                if (sList == null || 
                                    sList.size() == 0)
                                    throw new Exception("NO USER");
                                if (sList.size() > 0) {
                                    Map row = (Map)sList.get(0);
                                    Object res = row.get("USERNAME");
                                    if (!(res instanceof String))
                                        throw new Exception("NO USER");
                                    exSchema = (String)res;
                                }
                            }
                            // Final copies for the anonymous Runnable, which may only capture
                            // effectively final locals.
                            final String lSchema = exSchema;
                            final String lFullJobName = lJobName;
                            // The navigator view is Swing UI, so opening it is queued on the event
                            // dispatch thread instead of running on the calling thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        DpWizCommon.launchDataPumpNode(cName1, 
                                                                       lSchema, 
                                                                       lFullJobName, 
                                                                       expMode);
                                    }
                                });
                        }
                    }
                } catch (Exception lExc) {
                    // Failures while naming, running or opening the node are only logged; the
                    // script's success or failure is decided from its output below.
                    Logger.getLogger(DpWizCommon.class.getName()).log(Level.WARNING, 
                                                                      lExc.getStackTrace()[0].toString(), 
                                                                      lExc);
                } finally {
                    // A clone is closed and then unlocked; if close throws, the unlock still
                    // happens before the error is rethrown. The shared connection is only
                    // unlocked, never closed.
                    if (doingIt == 1) {
                        try {
                            lConn.close();
                        } catch (Exception ex) {
                            Connections.getInstance().unlock(lConn);
                            throw new TraversalException(ex);
                        }
                        Connections.getInstance().unlock(lConn);
                    } else {
                        Connections.getInstance().unlock(pConn);
                    }
                }
            }


            // Close the pipedoutputstream & inputstream
            try {
                // Closing the write side is what lets the reader's readLine return null, so its
                // loop ends and join can return; without it, join would keep waiting.
                if (tos != null) {
                    tos.flush();

                    tos.close();
                }
            } catch (Exception lEx) {
            }
            // Wait for the output reader to finish
            ret5.join();
            // getStringBuffer returns the same buffer ret5 filled, which is complete now that the
            // reader thread has ended.
            StringBuffer stdOut = new StringBuffer();
            stdOut = ret5.getStringBuffer();

            // An error is assumed when the context reports that the script exited, or when the
            // output contains the start marker that the generated exception handlers print. The
            // message is then cut down to the text between the last start marker and the last
            // final marker.
            if (ctx.getExited() || 
                (stdOut != null && stdOut.indexOf("REMOVE TO START TRACE TEXT") != 
                 -1)) {
                String bString = "Error";
                if (stdOut != null) {
                    bString = stdOut.toString();
                }
                // The final marker may be followed by CR or LF, so both positions are found and
                // the later one wins. Text from there on is cut off, unless the marker starts
                // within the first three characters.
                int bPos1 = 
                    bString.lastIndexOf("REMOVE FINAL TRACE TEXT\r");
                int bPos2 = 
                    bString.lastIndexOf("REMOVE FINAL TRACE TEXT\n");
                int bPos = bPos1;
                if (bPos2 > bPos1) {
                    bPos = bPos2;
                }
                if (bPos != -1 && bPos > 2)
                    bString = bString.substring(0, bPos);
                // Keeps only what follows the last start marker, including the line break after
                // it, unless the text ends with the bare marker.
                bPos1 = 
                        bString.lastIndexOf("REMOVE TO START TRACE TEXT\r");
                bPos2 = 
                        bString.lastIndexOf("REMOVE TO START TRACE TEXT\n");
                bPos = bPos1;
                if (bPos2 > bPos1) {
                    bPos = bPos2;
                }
                if (bPos != -1 && 
                    !bString.endsWith("REMOVE TO START TRACE TEXT")) {
                    bString = 
                            bString.substring(bPos + "REMOVE TO START TRACE TEXT".length());
                }
                // Long messages keep only the tail: with 620 as the limit, substring(length - 619)
                // leaves 619 characters after a "...\n" prefix. Example: 1000 characters of output
                // keep characters 381 to 999.
                int titleLength = 620;
                if (bString.length() > titleLength) {
                    bString = 
                            "...\n" + bString.substring(bString.length() - titleLength + 
                                                        1);
                }

                // DataPump1 is used when no name was generated, for example when the lock was
                // refused.
                if (sName == null) {
                    sName = "DataPump1";
                }
                model.setProperty("DP_EXP_JNAME", 
                                  sName);

                // The trimmed output becomes the message, with EXP_ERROR_SUMIT as the title.
                throw new TraversalException(bString, DpWizardArb.getString("EXP_ERROR_SUMIT"));
            }
            
            // For an export with object storage transfer, success means the output contains
            // WAIT_FOR_JOB_RETURN:COMPLETED. Otherwise the full output is thrown, and startOSSTask
            // is not reached.
            if (expMode && Boolean.valueOf(getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", Boolean.FALSE).equals(Boolean.TRUE)) && !stdOut.toString().contains("WAIT_FOR_JOB_RETURN:COMPLETED")) {
                if (!needsToWrapOSS) {
                    throw new TraversalException(stdOut.toString(),
                                                 DpWizardArb.getString("EXP_ERROR_WAIT"));
                }
            }
        }
        // Runs for every export that gets this far, including the skipped-run cases above;
        // startOSSTask returns at once when object storage transfer is disabled.
        if (expMode) {
            // if had oss, on exit check to start oss task
            startOSSTask(model);
        }
    } catch (Exception ex) {
        // TraversalExceptions pass through untouched. Anything else, such as a pipe IOException or
        // an interrupted join, is logged, and the caller sees a normal return.
        if (ex instanceof TraversalException)
            throw (TraversalException)ex;
        Logger.getLogger(DpWizCommon.class.getName()).log(Level.WARNING, 
                                                          ex.getStackTrace()[0].toString(), 
                                                          ex);
    }

}

// Collects the script output from the pipe into a string buffer
private static class OutputRedirectorToStringBuffer extends Thread {
    /**
     * Reader thread for the script's piped output. It reads lines in batches, appends each batch
     * to the shared StringBuffer and, when one is set, to a LogPage, and ends when the pipe
     * reports end of stream or an exception occurs. onExitRun starts it before running the script
     * and joins it after closing the write side.
     */
    private Logger logger =
        Logger.getLogger(OutputRedirectorToStringBuffer.class.getName());
    private PipedInputStream _in;
    // String buffer for results
    private StringBuffer _text;
    /**
     * _line starts as the empty string rather than null, so the outer loop in run is entered at
     * least once.
     */
    private String _line = "";
    private BufferedReader _reader;
    // Number of lines read before each flush
    private final int DISPLAY_NUMBER_OF_LINES = 50;
    private StringBuffer _editor;
    private LogPage _logPage;
    private ProgressPanel _progress;
    // Thrown when a stop is requested
    private Exception stopRunning;
    // Flag if we need to stop
    private boolean doStop = false;
    // Encoding of the piped output
    public static final String OUTPUTREADER_ENCODING = "UTF-8";

    /**
     * Variant that logs to a page without collecting text; _text stays null, so getStringBuffer
     * returns null.
     */
    public OutputRedirectorToStringBuffer(PipedInputStream in,
                                          LogPage lLogPage) {
        this(in, null, null, lLogPage);
    }

    public OutputRedirectorToStringBuffer(PipedInputStream in, StringBuffer b,
                                          StringBuffer edit) {
        this(in, b, edit, null);
    }

    /**
     * A failure to build the reader is only logged; _reader then stays null, and run ends through
     * its catch on the first read. UTF-8 is a charset every Java platform supports.
     */
    public OutputRedirectorToStringBuffer(PipedInputStream in, StringBuffer b,
                                          StringBuffer edit,
                                          LogPage lLogPage) {
        _in = in;
        _text = b;
        _editor = edit;
        _logPage = lLogPage;
        try {
            _reader =
                    new BufferedReader(new InputStreamReader(_in, OUTPUTREADER_ENCODING));
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       e.getStackTrace()[0].toString(),
                                                       e);
        }
    }

    /**
     * Call the reader method
     */ public void run() {
        // Lines are gathered into newTextLocal and flushed once per batch; the buffer is replaced
        // after each flush so earlier text is never appended twice.
        StringBuffer newTextLocal = new StringBuffer();
        boolean force_print = false;
        try {
            // The outer loop ends once readLine has returned null; that last batch is still
            // flushed before the condition is checked again.
            while (_line != null) {
                for (int i = 0; i <= DISPLAY_NUMBER_OF_LINES && !force_print;
                     i++) {
                    if (doStop) {
                        throw stopRunning;
                    }
                    _line = _reader.readLine();
                    // Break here, _line will not be used in buffer
                    if (_line == null) {
                        break;
                    }
                    // A line holding just force_print, ignoring surrounding blanks, ends the batch
                    // at once and is not copied into the output.
                    if (_line.trim().equals("force_print")) {
                        // Force a print to happen
                        _line = "";
                        // Get out of loop make sure the new line is outputted.
                        force_print = true;
                    }
                    // Append the last line
                    if (!force_print) {
                        newTextLocal.append(_line + "\n");
                    }
                }
                if (_text != null) {
                    _text.append(newTextLocal.toString());
                }
                // A flush is skipped only for a batch that force_print ended with nothing
                // collected; an ordinary empty batch is still logged.
                if (_logPage != null && // Do not print blank lines.
                    (!force_print || newTextLocal.length() > 0)) {
                    _logPage.log(newTextLocal.toString() + "\n");
                }
                // Clear the string buffer
                newTextLocal = null;
                newTextLocal = new StringBuffer();
                moveToLastRow();
                force_print = false;
            }
        } catch (Exception ex) {
            // Reached on a stop request, a read error or a null reader; reading ends quietly.
            logger.info("Output Pipe finished");
        } finally {
            // Final update with left over lines
            if (_text != null)
                _text.append(newTextLocal.toString());
            // After a normal end the leftover batch is empty, so _text gains nothing, but the log
            // page still receives a newline.
            if (_logPage != null)
                _logPage.log(newTextLocal.toString() + "\n");
            moveToLastRow();
        }
    }

    /**
     * Does nothing; it is called after each flush and at the end of run.
     */
    public void moveToLastRow() {
        return;
    }

    // Set the progress panel
    public void setProgressPanel(ProgressPanel panel) {
        // Only stored; run does not read it.
        _progress = panel;
    }

    public void setLogPage(LogPage logPage) {
        _logPage = logPage;
    }

    // Request the reader to stop
    public void stopRun() {
        // The flag is checked before each readLine, so a stop takes effect only between lines and
        // never interrupts a blocked read.
        doStop = true;
    }

    /**
     * Get the string buffer returned
     */ public StringBuffer getStringBuffer() {
        // Returns the caller's buffer itself, not a copy; its content is complete only after the
        // thread has ended.
        return _text;
    }


}

/**
 * Turns a DP_EXP_DIRECTORIES entry into the bare name for SQL: the text up to and including the
 * first colon is dropped, and all double quotes are removed, so DIRECTORY:"DP_DIR" gives DP_DIR.
 * NULL and CREDENTIAL:NULL come back unchanged, as does any input when doWork is false. A string
 * without a colon keeps all its text apart from quotes, since indexOf gives -1 and substring(0)
 * takes everything.
 */
public static String stripDir(String iString, boolean doWork) {
    String oString = iString;
    if (!doWork)
        return oString;
    if (iString.equals("NULL") || 
        iString.equals("CREDENTIAL:NULL")) {
        oString = iString;
    } else {
        int sSeqPos = iString.indexOf(":");
        oString = 
                iString.substring(sSeqPos + 1).replaceAll("\"", "");
    }
    return oString;
}

/**
 * Finds the local dump files a Data Pump file name refers to and returns their canonical paths. A
 * name with %u or %U is expanded with 01, 02 and so on, replacing every occurrence, and expansion
 * stops at the first number with no file. For exp%U.dmp with exp01.dmp and exp02.dmp present, both
 * are returned; if exp01.dmp is missing, none are, even when exp02.dmp exists. A plain name gives
 * one path if the file exists. Errors are logged at FINE and end the search, keeping the paths
 * found so far.
 */
public static ArrayList<String> tofilepath(String dir, String file) {
    ArrayList<String> files = new ArrayList<String>();
    if (file.contains("%u") || file.contains("%U")) {
        int id = 1;
        try {
            loop: while (true) {
              String id2 = id + "";
              // Numbers below 10 get a leading zero to make two digits; from 10 on they are used
              // as they are, so the eleventh file is exp11.dmp and the hundredth is exp100.dmp.
              if (id < 10) {
                  id2 = "0" + id;
              }
              String expandfile = 
                  file.replaceAll("%U", id2).replaceAll("%u", id2);
              Path expfile = null;
              try {
                  expfile = FileSystems.getDefault().getPath(dir, expandfile);
                  File file2 = expfile.toFile();
                  if (!file2.exists()) {
                      break loop;
                  } else {
                      try {
                          files.add(file2.getCanonicalPath());
                          id++;
                      } catch (IOException ioex) {
                          LOGGER.log(Level.FINE, ioex.getMessage(), ioex);
                          break loop;
                      }
                  }
              } catch (Exception pex) {
                  LOGGER.log(Level.FINE, pex.getMessage(), pex);
                  break loop;
              }
            }
        } catch (Exception pex) {
            LOGGER.log(Level.FINE, pex.getMessage(), pex);
        }
    } else {
        try {
            Path expfile = FileSystems.getDefault().getPath(dir, file);
            File file2 = expfile.toFile();
            if (file2.exists()) {
                try {
                    files.add(file2.getCanonicalPath());
                } catch (IOException ioex) {
                    LOGGER.log(Level.FINE, ioex.getMessage(), ioex);
                }
            }
        } catch (Exception pex) {
            LOGGER.log(Level.FINE, pex.getMessage(), pex);
        }
    }
    return files;
}

/**
 * outfileitem holds a directory object name at index 0 and a file name at index 1. Every outdir
 * entry whose name at index 1 equals that directory name, compared case-sensitively, contributes
 * the files found under its path at index 2, or under recordoverride when that is non-empty. Two
 * owners with the same directory name therefore both contribute, and with an override the same
 * files can appear twice. No match yields an empty list.
 */
public static ArrayList<String> getFullPath(String[]outfileitem, ArrayList<String[]> outdir, String recordoverride) {
    ArrayList<String> ret = new ArrayList<String>();
    String dir = outfileitem[0];
    for (String i[] : outdir) {
        if (i[1].equals(dir)) {
            String dirPath = i[2];
            if (recordoverride != null && !recordoverride.equals("")) {
                dirPath = recordoverride;
            }
            ArrayList<String> files = tofilepath(dirPath, outfileitem[1]);
            for (String file : files) {
                ret.add(file);
            }
        }
    }
    return ret;
}

/**
 * Collects the local dump files of an export into the FileSet. For each DP_EXP_OUTDIRFILESIZE
 * entry, the stored sysdate suffix is put into the file name, the entry is mapped through the
 * DP_EXP_DIRECTORIES_PATH table or through the EXP_OUT_7 override when EXP_OPT_DIR_SELECTED is
 * set, and its existing files are added. Nothing is found unless the server-side directory path is
 * readable from this machine.
 */
public static void getFileNames(FileSet files, ExtractListModel model) {
    ArrayList<String[]> lDirList = 
        (ArrayList)getOrInitializeList(model, "DP_EXP_DIRECTORIES_PATH", 
                                       new ArrayList<String[]>());
    ArrayList<String[]> outdirfilesize = 
        (ArrayList)getOrInitializeList(model, "DP_EXP_OUTDIRFILESIZE", 
                                       new ArrayList<String[]>());
    for (String[] outfileitem : outdirfilesize) {
        outfileitem = injectSysdate(model, outfileitem);
        String recordoverride = "";
        if (Boolean.valueOf(getOrInitializeList(model, 
                                                "EXP_OPT_DIR_SELECTED", 
                                                Boolean.FALSE).equals(Boolean.TRUE))) {
            recordoverride = 
                    (String)getOrInitializeList(model, "EXP_OUT_7", "");
        }
        ArrayList<String> fullfilepaths = 
            getFullPath(outfileitem, lDirList, recordoverride);
        for (String fullfilepath : fullfilepaths) {
            files.add(fullfilepath);
        }
    }
}

/**
 * Rewrites only the file name, through superSysdate in its plain form, so the name carries the
 * EXP_SYSDATE_STRING captured by setupConnection. Indices 0 and 2 are copied, so the entry needs
 * at least three elements. The model's own entry is not changed.
 */
private static String[] injectSysdate(ExtractListModel model, 
                                     String[] outfileitem) {
    String filename = 
        superSysdate(model, outfileitem[1], true);
    String[] replaceitem = 
        new String[] { outfileitem[0], filename, outfileitem[2] };
    return replaceitem;
}

/**
 * perform transfer of osstransfer to <url>
 * @param model
 * @throws TraversalException
 */
public static void startOSSTask(ExtractListModel model) throws TraversalException {
    // Does nothing unless EXP_EXP_OSSTRANSFER_ENABLED is true; the stored default FALSE keeps an
    // untouched model from transferring.
    if ((Boolean)getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                     Boolean.FALSE)) {
        startOSSTask_OSSBMC(model);
    }
}

/**
 * Fills the transfer files
 * @param lDir
 * @param url
 * @param files
 * @param useCompression
 * @param model
 * @throws TraversalException
 */
public static void fillFiles(String lDir, URL url, FileSet files, 
                          boolean useCompression,ExtractListModel model) throws TraversalException {
    // Computes the object URL for each file already in the FileSet and stores [lDir, url] pairs
    // under EXP_TRANS_FILES, which autoImport turns into dump file entries. Each local path is
    // reduced to the text after its last slash or backslash, percent-encoded with encodePath, and
    // appended to the base URL path. Any error, or an empty FileSet, becomes a
    // TraversalExportException.
    ArrayList<String[]> transferFiles = new ArrayList<String[]>();
    try {
        for (Path path : (List<Path>)(List)files.getPaths()) {
            File file = path.toFile();

            String lFileName = path.toUri().getPath();

            int slicepos = -1;
            int slashpos = lFileName.lastIndexOf("/");
            int backslashpos = lFileName.lastIndexOf("\\");
            if (slashpos > slicepos)
                slicepos = slashpos;
            if (backslashpos > slicepos)
                slicepos = backslashpos;
            if (slicepos != -1) {
                lFileName = lFileName.substring(slicepos + 1);
            }
            // A backslash anywhere in the URL path makes the file part join with a backslash
            // instead of a slash.
            String encodedStart = "/";
            if (url.getPath() != null && url.getPath().contains("\\")) {
                encodedStart = "\\";
            }
            String lFixName = encodedStart + encodePath(lFileName);

            // One trailing separator is removed from the base path so joining does not produce a
            // doubled separator; for example, a base path ending in /o/ becomes /o before
            // /exp01.dmp is added.
            String urlPath = url.getPath();
            if (urlPath != null) {
                if (urlPath.endsWith("/")){
                   urlPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
                } else if (urlPath.endsWith("\\")) {
                  urlPath = urlPath.substring(0, urlPath.lastIndexOf("\\"));
                }
            }
            // Need to double escape %
            lFixName = lFixName.replaceAll("%([a-fA-F0-8][a-fA-F0-9])","%%$1");

            // After encodePath and the % doubling, a file named my file.dmp becomes
            // /my%%20file.dmp. The URL keeps the protocol, host and port of the given url; only
            // its path changes.
            URL target = new URL(url.getProtocol(), url.getHost(), 
                                 url.getPort(), urlPath + lFixName);
            transferFiles.add(new String[] { lDir, target.toString() });
        }
    } catch (Exception lEx) {
        throw new TraversalExportException(lEx.getMessage(),
                                           DpWizardArb.getString("EXP_EXPAND_FILES"),
                                           true);
    }
    if (transferFiles.size() == 0) {
        throw new TraversalExportException(DpWizardArb.getString("EXP_NO_FILES_BIG"),
                                           DpWizardArb.getString("EXP_NO_FILES_TITLE"),
                                           true);
    }
    model.setProperty("EXP_TRANS_FILES", transferFiles);
}

/**
 * Transfers the files through DBMS_CLOUD when an earlier transfer failed.
 * @param result exception of the earlier transfer, null when not needed
 * @param connection
 * @param Dir
 * @param url
 * @param files
 * @param useCompression
 * @param model
 * @param doCurl
 * @return
 * @throws TraversalException
 */
public static String doTransfer(TraversalException result, Connection connection, 
                             String Dir, URL url, 
                             FileSet files, boolean useCompression,
                             ExtractListModel model, IRaptorTaskProgressUpdater doCurl) throws TraversalException{
    // With result null, nothing is transferred and OK is returned. Otherwise DBMS_CLOUD is tried,
    // and if it fails too, both messages are joined, earlier failure first, into one
    // TraversalExportException. A call that does not throw returns OK either way.
    String rets = "";
    if (result == null) {
        rets = "OK";
    }

    try {
        if (!rets.equals("OK")) {
            rets = doTransferDBMS_CLOUD(connection, Dir, url, files, useCompression, model, doCurl);
        }
    } catch (TraversalException ex1) {
        if (result != null)
            throw new TraversalExportException(result.getMessage() + "\n" +
                                               ex1.getMessage(),
                                               DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                               true);
        throw ex1;
    }
    return "OK";
}

/**
     * 
     * @param string
     * @return
     * @throws URISyntaxException 
     */
private static String encodePath(String string) throws URISyntaxException {
    // URI does not handle % inside the path, so a "/" is prefixed and a dummy host used
    boolean s = string.startsWith("/");
    // Percent-encodes a file name with java.net.URI's multi-argument constructor, which quotes
    // spaces, other illegal characters and every percent sign, using a fixed scheme and host that
    // are cut off again afterwards. The constructor needs an absolute path when a host is given,
    // so the slash is removed again if the caller's string lacked it. Examples: my file.dmp gives
    // my%20file.dmp, and 50%.dmp gives 50%25.dmp.
    if (!s)
        string = "/" + string;
    String out =
        new URI("http", "www.oracle.com", string, null).toASCIIString().substring("http://www.oracle.com".length());
    if (s)
        return out;
    return out.substring(1);
}

/**
 * 
 * @param url
 * @return
 * @throws MalformedURLException
 * @throws URISyntaxException
 */
public static String decodeURL(URL url) throws MalformedURLException,
                                               URISyntaxException {
    // Decodes percent escapes by converting the URL to a URI and taking its scheme-specific part,
    // then puts the protocol back in front; for example, %20 in the path comes back as a space. A
    // URL that is not a valid URI throws URISyntaxException.
    String doubleDeEncode = url.toURI().getSchemeSpecificPart(); // automatically decodes
    return url.getProtocol() + ":" + doubleDeEncode;
}


/**
 * 
 * @param lSrcPath
 * @return
 */
private static String lastOf(String lSrcPath) throws TraversalException {
  // Returns the last path segment after the final slash or backslash or, when there is neither,
  // the text after the last colon; for example, /dp/exp01.dmp and C:exp01.dmp both give exp01.dmp.
  String lFileName = lSrcPath;
  if (lFileName == null) {
      new TraversalExportException(DpWizardArb.format("EXP_CANNOT_GET_FILENAME",
                                                      lSrcPath),
                                   DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                   true);
  }
  int slicepos = -1;
  int slashpos = lFileName.lastIndexOf("/");
  int backslashpos = lFileName.lastIndexOf("\\");
  if (slashpos > slicepos)
      slicepos = slashpos;
  if (backslashpos > slicepos)
      slicepos = backslashpos;
  if (lFileName.endsWith("/") || lFileName.endsWith("\\")) {
      new TraversalExportException(DpWizardArb.format("EXP_CANNOT_GET_FILENAME",
                                                      lSrcPath),
                                   DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                   true);
  }
  if (slicepos != -1) {
      lFileName = lFileName.substring(slicepos + 1);
  } else {
    int colpos = lFileName.lastIndexOf(":");
    if (colpos != -1 && !lFileName.endsWith(":")) {
        lFileName = lFileName.substring(colpos + 1);
    } else {
        new TraversalExportException(DpWizardArb.format("EXP_CANNOT_GET_FILENAME",
                                                        lSrcPath),
                                     DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                     true);
    }
  }
  return lFileName;
}

/**
 * Uploads each file straight from this machine to the object storage bucket, without going through
 * the database. The bucket URL is tested first with its percent escapes decoded, and a failed test
 * throws with its result text and cause message. Each file is then opened, a storage handle is
 * found for the URL and connected, and the file is copied with REPLACE_EXISTING so a rerun
 * overwrites earlier objects; the handle is disconnected in finally. Copy progress messages go to
 * the task updater. Failures other than TraversalExportException are wrapped in one.
 */
public static String doTransferNonDBMS_CLOUD(String Dir, URL url, FileSet files, 
                                         boolean useCompression, ExtractListModel model,
                                         IRaptorTaskProgressUpdater lUpdater) throws TraversalException {
    ArrayList<String[]> transferFiles = new ArrayList<String[]>();
        try {  
           // Check that the bucket exists first
           String decodedUrl = decodeURL(url);
           LocationTestInfo lBucketTest =  OracleSwiftObjectStorage.testBucketUrl(decodedUrl, false);
           if (lBucketTest.getResult().equals(LocationTestInfo.Result.PASS) == false) {
              String msgString = "null ";
              if (lBucketTest != null && lBucketTest.getResultString() != null) {
                  msgString = lBucketTest.getResultString() + " ";
              }
              if (lBucketTest != null && lBucketTest.getThrowable() != null) {
                  msgString = msgString + lBucketTest.getThrowable().getLocalizedMessage() + " ";
              }
              throw new Exception(msgString + DpWizardArb.format("EXP_STORAGE_NOT_FOUND" , url.toString()));
            }
            for (Path path : (List<Path>)(List)files.getPaths()) {
                  OracleSwiftObjectStorage cos = null;
                  try(BufferedInputStream in = new BufferedInputStream(new FileInputStream(path.toFile())); ) {
                    cos = OracleSwiftObjectStorage.find(decodeURL(url));
                      if (cos != null) {
                          // The object name is built from the URL path: everything up to and
                          // including the first slash at or after index 4 is dropped, and then the
                          // file name is appended. Example: the path /v1/ns/bkt gives bkt, and a
                          // file /dp/exp01.dmp becomes bkt/exp01.dmp.
                          String bucketName = url.toURI().getPath();
                          String bucketName2 = bucketName.substring(bucketName.indexOf('/', 4)+1);
                          String lFileName = path.toUri().getPath();
                          lFileName = bucketName2 + "/" + lastOf(lFileName) ;
                          cos.connect();
                        cos.copy(in, lFileName, new SimpleByteProgressMonitor() {
                            protected void out(String message) {
                                lUpdater.getDescriptor().setMessage(message);
                            }
                        }, new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
                      } else {
                          throw new Exception(DpWizardArb.format("EXP_STORAGE_NOT_FOUND" , url.toString()));
                      }
                  } catch (Exception e) {
                      throw e;
                  } finally {
                      if (cos != null) {
                          cos.disconnect();
                      }
                  }
            }
        } catch (Exception lEx) {
          if (lEx instanceof TraversalExportException) {
              throw (TraversalExportException)lEx;
          }
          throw new TraversalExportException(lEx.getMessage(),
                                             DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                             true);
        }
    LOGGER.info(DpWizardArb.getString("EXP_TRANSFER_NON_DBMS_CLOUD"));
    lUpdater.getDescriptor().setMessage(DpWizardArb.getString("EXP_TRANSFER_NON_DBMS_CLOUD"));
    return "OK";
}


/**
 * Uploads through the database instead. Under a lock on the given connection, each file is
 * streamed as a BLOB into DBMS_CLOUD.put_object, with the Dir argument bound as the credential
 * name and the object URL built as in fillFiles but without doubling % signs. Compression is
 * COMPRESS_AUTO when requested and NULL otherwise. Each file is committed on its own, so files
 * uploaded before a failure remain. Errors become a TraversalExportException, and the lock is
 * released in finally.
 */
public static String doTransferDBMS_CLOUD(Connection connection, 
                                         String Dir, URL url, FileSet files, 
                                         boolean useCompression, ExtractListModel model, 
                                         IRaptorTaskProgressUpdater doCurl) throws TraversalException {
    ArrayList<String[]> transferFiles = new ArrayList<String[]>();
    if (Connections.getInstance().lock(connection)) {
        try {
            Connection lConn = connection;
            // The three question marks are positional binds in the order credential, object URI,
            // contents; the inline comments only label them.
            String lplsqlHead = 
                "Begin DBMS_CLOUD.put_object( credential_name => /*cred1*/?, \n" + 
                "object_uri      => /*uri2*/?, \n" + 
                "contents        => /*theBlob3*/?, \n";
            String lplsql = lplsqlHead + "compression     => DBMS_CLOUD.COMPRESS_AUTO\n );" + 
                      "end;";
            if (!useCompression) {
                lplsql = lplsqlHead + "compression     => NULL\n );" + 
                          "end;";
            }

          BufferedInputStream in = null;
            for (Path path : (List<Path>)(List)files.getPaths()) {
                CallableStatement cPstmt = null;
                try {
                    File file = path.toFile();

                    String lFileName = path.toUri().getPath();

                    int slicepos = -1;
                    int slashpos = lFileName.lastIndexOf("/");
                    int backslashpos = lFileName.lastIndexOf("\\");
                    if (slashpos > slicepos)
                        slicepos = slashpos;
                    if (backslashpos > slicepos)
                        slicepos = backslashpos;
                    if (slicepos != -1) {
                        lFileName = lFileName.substring(slicepos + 1);
                    }
                    String encodedStart = "/";
                    if (url.getPath() != null && url.getPath().contains("\\")) {
                        encodedStart = "\\";
                    }
                    // Object names get the same separator choice and percent-encoding as in
                    // fillFiles.
                    String URIPARTIAL =
                        encodedStart + encodePath(lFileName);
                    in = new BufferedInputStream(new FileInputStream(file));

                    cPstmt = lConn.prepareCall(lplsql);
                    cPstmt.setString(1, Dir);

                    String urlPath = url.getPath();
                    if (urlPath != null) {
                        if (urlPath.endsWith("/")){
                           urlPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
                        } else if (urlPath.endsWith("\\")) {
                          urlPath = urlPath.substring(0, urlPath.lastIndexOf("\\"));
                        }
                    }
                    URL target = new URL(url.getProtocol(), url.getHost(), 
                                         url.getPort(), urlPath + URIPARTIAL);
                    transferFiles.add(new String[] { Dir, 
                                      target.toString() });

                      cPstmt.setString(2, target.toString());
                      cPstmt.setBlob(3, in);
                      // executeUpdate runs the put_object block for this file before the commit.
                      cPstmt.executeUpdate();
                      // update to show file transfer completion
                      transferFiles.add(new String[] { Dir, 
                                        url + URIPARTIAL });
                      lConn.commit();
                } finally {
                    try {
                        in.close();
                    } catch (Exception lEx) {
                    }
                    try {
                        cPstmt.close();
                    } catch (Exception lEx) {
                    }
                }
            }
        } catch (Exception lEx) {
            throw new TraversalExportException(lEx.getMessage(),
                                               DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                               true);
        } finally {
            Connections.getInstance().unlock(connection);
        }
    }
    LOGGER.info(DpWizardArb.getString("EXP_TRANSFER_DBMS_CLOUD"));
    doCurl.getDescriptor().setMessage(DpWizardArb.getString("EXP_TRANSFER_DBMS_CLOUD"));
    return "OK";
}

public static void startOSSTask_OSSBMC(ExtractListModel lModel) throws TraversalException {
        // Reads the object storage settings from the wizard outputs: EXP_CHECK_3 turns on
        // compression, EXP_OUT_1 names the target connection, EXP_OUT_11 holds the bucket URL,
        // EXP_OUT_10 holds the credential name passed on as Dir, and DPTASKUPDATER holds the
        // optional progress updater. After validation it finds the local files, records their
        // object URLs and tries a direct upload. When needed, it then clones the target connection
        // for the DBMS_CLOUD fallback and the chained full import. Import failures are shown in a
        // dialog instead of being thrown.
        boolean doUseCompression = (Boolean)getOrInitializeList(lModel, "EXP_CHECK_3", 
                                                   Boolean.FALSE);
        String connectionName = (String)getOrInitializeList(lModel, "EXP_OUT_1", "");
        URL url = (URL)getOrInitializeList(lModel, "EXP_OUT_11", null);
        String dir = (String)getOrInitializeList(lModel, "EXP_OUT_10", "");
        IRaptorTaskProgressUpdater lTask =
            (IRaptorTaskProgressUpdater)getOrInitializeList(lModel, 
                                                            "DPTASKUPDATER", 
                                                            null);
        try {
            FileSet lFileSet = new FileSet();
            Location from = Location.getLocal();
            getFileNames(lFileSet, lModel);

            // getFileNames found no existing local file, so there is nothing to upload.
            if (lFileSet.getPaths().size() == 0) {
                throw new TraversalExportException(DpWizardArb.getString("EXP_NO_FILES_EXPANDING"),
                                                   DpWizardArb.getString("EXP_NO_FILES_TITLE"),
                                                   true);
            }
            if (connectionName == null || connectionName.length() == 0) {
                throw new TraversalExportException(DpWizardArb.getString("EXP_NO_CONNECTION_MESSAGE"),
                                                   DpWizardArb.getString("EXP_NO_CONNECTION_TITLE"),
                                                   true);
            }

            // A URL without a host, or one pointing at localhost, is rejected before any upload.
            if (url == null || url.getHost() == null ||
                "localhost".equals(url.getHost())) {
                throw new TraversalExportException(DpWizardArb.getString("EXP_NO_URL_MESSAGE"),
                                                   DpWizardArb.getString("EXP_NO_URL_TITLE"),
                                                   true);
            }
            if (dir == null || dir.length() == 0) {
                throw new TraversalExportException(DpWizardArb.getString("EXP_NO_CONNECTION_MESSAGE"),
                                                   DpWizardArb.getString("EXP_NO_CONNECTION_TITLE"),
                                                   true);
            }
            // Marks the collected paths as local files.
            lFileSet.setLocation(from);

            // Fill in the file names
            fillFiles(dir, url, lFileSet, doUseCompression, lModel);

            String status = "";
            TraversalException result = null;

            // Import-only runs skip the direct upload. Otherwise a failed upload is logged and
            // kept in result for doTransfer, and status stays empty.
            if (!((Boolean)getOrInitializeList(lModel, "EXP_CHECK_DO_IMPORT_ONLY", 
                                               Boolean.FALSE))) {
                // checkCanProceed is called before each long step. Separately, the final catch
                // treats an ExecutionException caused by a CancellationException as a quiet stop.
                if (lTask != null)
                  lTask.checkCanProceed();
                try {
                    status = doTransferNonDBMS_CLOUD(dir, url, lFileSet, doUseCompression, lModel, lTask);
                } catch (TraversalException lEx) {
                    result = lEx;
                    LOGGER.log(Level.WARNING, lEx.getMessage(), lEx);
                }
            }

            // Fall back to DBMS_CLOUD, or run the import
            if (((Boolean)getOrInitializeList(lModel, "EXP_CHECK_DO_IMPORT_ONLY", 
                                              Boolean.FALSE)) || !status.equals("OK") ||
                (Boolean.valueOf(getOrInitializeList(lModel, 
                                                     "EXP_EXP_OSSTRANSFER_ENABLED", 
                                                     Boolean.FALSE).equals(Boolean.TRUE)) && Boolean.valueOf(getOrInitializeList(lModel, 
                                                                                                                                             "EXP_CHECK_DO_IMPORT", 
                                                                                                                                             Boolean.FALSE).equals(Boolean.TRUE)))) {
                // The target connection is opened and then cloned while its name is locked, so the
                // fallback upload and the import run on a private session that is closed at the
                // end.
                Connection copy = null;
                Connections.getInstance().getConnection(connectionName);
                if (Connections.getInstance().lock(connectionName)) {
                    try {
                        copy = 
                                Connections.getInstance().cloneConnection(connectionName);
                    } finally {
                        Connections.getInstance().unlock(connectionName);
                    }
                }
                final Connection lConn = copy;
              // Under the clone's lock, the DBMS_CLOUD fallback runs unless this is import-only;
              // doTransfer does nothing when the direct upload already succeeded.
              if (Connections.getInstance().lock(lConn)) {
                  try {
                            if (!((Boolean)getOrInitializeList(lModel, "EXP_CHECK_DO_IMPORT_ONLY", 
                                                               Boolean.FALSE))) {
                                if (lTask != null)
                                  lTask.checkCanProceed();
                              doTransfer(result, lConn, dir, url, lFileSet, 
                                                      doUseCompression, lModel, lTask);
                      }
                      String oldConnectionName=null;
                      try {
                          // The source connection under KEY_CNAME must still be available before
                          // the import is chained.
                          Connections.getInstance().getConnection((String)lModel.getPropertyValue("KEY_CNAME"));
                      } catch (DBException ex) {
                          throw new TraversalException(DpWizardArb.getString("EXP_NO_CONNECTION"));
                      } 
                      if (((Boolean)getOrInitializeList(lModel, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                                        Boolean.FALSE)).equals(Boolean.TRUE) && 
                          ((Boolean)getOrInitializeList(lModel, "EXP_CHECK_DO_IMPORT", 
                                                        Boolean.FALSE)).equals(Boolean.TRUE)) {
                                  // KEY_CNAME is pointed at the target connection so that
                                  // autoImport and onExitRun work on the database that received
                                  // the files; the finally block puts the old name back even when
                                  // the import fails.
                                  try {
                                    oldConnectionName =
                                            (String)lModel.getPropertyValue("KEY_CNAME");
                                      lModel.setProperty("KEY_CNAME", 
                                                         connectionName);
                                  try {
                                      // Needs to import
                                    lModel.setProperty("DPTASKUPDATER", null);
                                    // The updater is removed from the model before the nested run,
                                    // while the local lTask still refers to it.
                                    if (lTask != null)
                                       lTask.checkCanProceed();
                                    // autoImport builds the script first and stores its job name;
                                    // onExitRun then runs it in import mode, which takes the
                                    // chained-run path with its own cloned connection.
                                    onExitRun(lModel, autoImport(lModel), false);
                                  } catch (TraversalException lEx) {
                                      // A failed import is marked as a full-import failure and
                                      // shown on the event dispatch thread; the export itself is
                                      // treated as successful, and the method returns normally.
                                      final TraversalExportException teImp =
                                          new TraversalExportException(DpWizardArb.format("IMP_FULL_IMPORT_FAILED_COLON",
                                                                                          lEx.getLocalizedMessage()),
                                                                       DpWizardArb.getString("IMP_FULL_IMPORT_FAILED"),
                                                                       true);
                                      teImp.setFullImport(true);
                                      SwingUtilities.invokeLater(new Runnable() {
                                                      public void run() {
                                                          MessageDialog.error(Ide.getMainWindow(),
                                                                              teImp.getLocalizedMessage(),
                                                                              teImp.getTitle(),
                                                                              null);
                                                      }
                                                  });
                                      // Export succeeded but you could not import the file that got produced
                                  }
                              }

                              finally {
                                      lModel.setProperty("KEY_CNAME", 
                                                     oldConnectionName);
                              }
                          }
                      }
                    finally {
                      // The clone is unlocked before it is closed; a close failure is logged but
                      // not thrown.
                      Connections.getInstance().unlock(lConn);
                      // Just close the connection
                      try {
                        lConn.close();
                      } catch (Exception lEx) {
                        LOGGER.log(Level.SEVERE, lEx.getMessage(), lEx);
                      }
                    }
                  }
              }
        } catch (Exception ex) {
          // TraversalExceptions pass through. Other exceptions are logged, and all except a
          // cancellation (an ExecutionException caused by a CancellationException) are rethrown as
          // TraversalExportException.
          if (ex instanceof TraversalException) {
              throw (TraversalException)ex;
          }
          LOGGER.severe(ex.getLocalizedMessage());
          if (ex instanceof ExecutionException &&
              ex.getCause() != null &&
              ex.getCause() instanceof CancellationException) {
              // Just bow out of it;
          } else {
              throw new TraversalExportException(ex.getMessage(),
                                                 DpWizardArb.getString("EXP_FILE_TRANSFER"),
                                                 true);
          }
        }
}

/**
 * Reopens the export wizard with the same model, first storing the exception under
 * EXP_LAST_EXCEPTION and passing the DBOBJECT property as the wizard's object. On the event
 * dispatch thread it runs at once; from any other thread it is queued there.
 */
public static void reinflateExport(final TraversalException te,
                                  final ExtractListModel listModel) {
    Runnable runnable = new Runnable() {
            public void run() {
                listModel.setProperty("EXP_LAST_EXCEPTION", te);
                DpExpWizMain.getInstance().launchWizard(listModel.getPropertyValue("DBOBJECT"), 
                                                        listModel);
            }
        };
    if (SwingUtilities.isEventDispatchThread()) {
        runnable.run();
    } else {
        SwingUtilities.invokeLater(runnable);
    }
}

// now generate a full import for this location...
public static String autoImport(ExtractListModel lModel) throws TraversalException {
  // Generates a full-import script for the files just uploaded, to be run on the target database;
  // the script is returned, not run. It reads the feature flags from the connection under
  // KEY_CNAME, and takes the job name, file version, log file, encryption password and the
  // EXP_TRANS_FILES list from the model. The script ends with an exception handler whose marker
  // lines onExitRun uses to detect and trim errors. The job name actually used is stored under
  // EXP_FULL_JOB_NAME_USED_AUTOIMPORT.
  Connection iConn = null;
  try {
      iConn = 
Connections.getInstance().getConnection((String)lModel.getPropertyValue("KEY_CNAME"));
  } catch (DBException ex) {
      throw new TraversalException(ex);
  }
  final Connection lConn = iConn;
  String lJobName = 
      (String)getOrInitializeList(lModel, "EXP_FULL_JOB_NAME", 
                                  "");
  // Uses the plain form of superSysdate: with EXP_FULL_JOB_NAME FULLJOB and EXP_SYSDATE_STRING
  // 14_05_09, the job is named FULLJOB-14_05_09. When sysdate appending is off, the name is
  // unchanged.
  lJobName = superSysdate(lModel, lJobName, true);
  lModel.setProperty("EXP_FULL_JOB_NAME_USED_AUTOIMPORT", lJobName);
  Boolean dwcsImported = Boolean.valueOf(false);
  Boolean atpImported = Boolean.valueOf(false);
  try {
      // If the lock is refused, both flags stay false, and getDWCSCanned adds nothing.
      if (Connections.getInstance().lock(lConn)) {
          try {
              dwcsImported = 
Boolean.valueOf(DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(lConn), 
                                                          "dwcs"));
              atpImported = 
Boolean.valueOf(DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(lConn), 
                                                          "atp"));
          } finally {
              Connections.getInstance().unlock(lConn);
          }
      }
  } catch (Exception ex1) {
      throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION", 
                                                      ex1.getLocalizedMessage()),
                                   DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
  }
  // whenever sqlerror exit makes a failing statement end the script. tryGetStatus turns 1 only
  // after open returns a handle, and errorvarchar turns NO_ERROR only after start_job and detach,
  // so the handler calls get_status and detach only when a handle exists and the block failed. The
  // log file is DP_EXP_LOGFILE with EXP replaced by IMP in any case, double quotes dropped and
  // single quotes doubled, placed in DATA_PUMP_DIR; with object storage transfer on, EXPDAT.LOG
  // becomes 'IMPDAT-'||'14_05_09'||'.LOG'.
  String script = "" +
           "set scan off \n" + 
           "set serveroutput on \n" +
           "set escape off \n" +
           "whenever sqlerror exit  \n" +

          "DECLARE \n" + "    s varchar2(1000);  \n" + 
          "    h1 number; \n" + 
          "    errorvarchar varchar2(100):= \'ERROR\'; \n" + 
          "    tryGetStatus number := 0; \n" + 
          "begin \n" + 
          "    h1 := dbms_datapump.open (operation => \'IMPORT\', job_mode => \'"+"FULL"+
          "\', job_name => \'"+lJobName+"\', version => \'"+((String)getOrInitializeList(lModel, 
                                                                                          "EXP_FILE_VERSION", 
                                                                                          "COMPATIBLE"))+
          "\');  \n" + 
          "    tryGetStatus := 1; \n" +

          getDWCSCanned(dwcsImported, atpImported) +

          "    dbms_datapump.set_parallel(handle => h1, degree => 1);  \n" + 
          "    dbms_datapump.add_file(handle => h1, filename => "+superSysdate(lModel, 
                                                                                 ((String)getOrInitializeList(lModel, 
                                                                                                              "DP_EXP_LOGFILE", 
                                                                                                              "EXPDAT.LOG")).replaceAll("(?i)EXP", 
                                                                                                                                        "IMP").replaceAll("\"", 
                                                                                                                                                        "").replace("\'", 
                                                                                                                                                                    "\'\'"),
                                                                                 false)+", directory => \'"+"DATA_PUMP_DIR"+
          "\', filetype=>DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE);  \n" + 
          "    dbms_datapump.set_parameter(handle => h1, name => \'"+"KEEP_MASTER"+
          "\', value => 1);  \n";

          // Only a bind placeholder enters the script; onExitRun registers the value for an import
          // with object storage transfer and encryption enabled.
          char[] password = 
              (char[])getOrInitializeList(lModel, "EXP_ENCRYPTION_PASSWORD", 
                                          new char[] { });
          if (password != null && password.length != 0) {
              script+="    dbms_datapump.set_parameter(handle => h1, name => \'ENCRYPTION_PASSWORD\', value => :ENCRYPTIONBIND);\n";
          }
            // Each [credential, url] pair from fillFiles is added as a dump file, with the object
            // URL as the filename, the credential as the directory, quotes doubled in both, and
            // filetype 5 as written.
            ArrayList<String[]> files = 
                (ArrayList<String[]>)lModel.getPropertyValue("EXP_TRANS_FILES");
            for (int i = 0; i < files.size(); i++) {
                String[] file = files.get(i);
                script +=
                "    dbms_datapump.add_file(handle => h1, filename => \'"+file[1].replaceAll("\'", 
                                                                                             "\'\'")+"\', directory => \'"+file[0].replaceAll("\'", 
                                                                                                                                              "\'\'")+
                        "\', filetype => 5);\n";
            }
            
          // The handler prints the start marker, SQLERRM and any get_status messages, detaches,
          // and prints the final marker. With Raise commented out, the block ends normally, so
          // errors surface only through the markers that onExitRun looks for.
          script+=
                    "    dbms_datapump.set_parameter(handle => h1, name => \'"+"INCLUDE_METADATA"+
                        "\', value => 1);  \n" + 
                "    dbms_datapump.set_parameter(handle => h1, name => \'"+"DATA_ACCESS_METHOD"+
                "\', value => \'AUTOMATIC\');  \n" + 
                "    dbms_datapump.set_parameter(handle => h1, name => \'"+"REUSE_DATAFILES"+
               "\', value => "+0+");  \n" + 
               "    dbms_datapump.set_parameter(handle => h1, name => \'"+"SKIP_UNUSABLE_INDEXES"+
               "\', value => "+0+"); \n" + 
          "    dbms_datapump.start_job(handle => h1, skip_current => 0, abort_step => 0);  \n" + 
          "    dbms_datapump.detach(handle => h1);  \n" + 
          "    errorvarchar := \'NO_ERROR\';  \n" + 
          "    tryGetStatus:=0;\n" + 
          "EXCEPTION\n" + 
          "When Others then \n" + 
          "    dbms_output.put_line(\'REMOVE TO START TRACE TEXT\');\n" + 
          "    dbms_output.put_line(SQLERRM);\n" + "    " + 
          "DECLARE\n" + "        ind NUMBER;\n" + 
          "        percent_done NUMBER;\n" + 
          "        job_state VARCHAR2(30);\n" + 
          "        le ku$_LogEntry;\n" + 
          "        js ku$_JobStatus;\n" + 
          "        jd ku$_JobDesc;\n" + 
          "        sts ku$_Status;\n" + "    BEGIN \n" + 
          "        /* on error try getstatus */\n" + 
          "        if ((errorvarchar = \'ERROR\')AND(tryGetStatus=1)) then \n" + 
          "            dbms_datapump.get_status(h1,\n" + 
          "            dbms_datapump.ku$_status_job_error +\n" + 
          "            dbms_datapump.ku$_status_job_status +\n" + 
          "            dbms_datapump.ku$_status_wip,-1,job_state,sts);\n" + 
          "            js := sts.job_status;\n" + 
          "    /* If any work-in-progress (WIP) or Error messages were received for the job,\n" + 
          "     display them.*/\n" + 
          "            if (bitand(sts.mask,dbms_datapump.ku$_status_wip) != 0)\n" + 
          "            then\n" + 
          "                le := sts.wip;\n" + 
          "            else\n" + 
          "                if (bitand(sts.mask,dbms_datapump.ku$_status_job_error) != 0)\n" + 
          "                then\n" + 
          "                    le := sts.error;\n" + 
          "                else\n" + 
          "                    le := null;\n" + 
          "                end if;\n" + 
          "            end if;\n" + 
          "            if le is not null\n" + 
          "            then\n" + 
          "                ind := le.FIRST;\n" + 
          "                if ind is not null \n" + 
          "                then\n" + 
          "                    dbms_output.put_line(\'dbms_datapump.get_status(\'||h1||\'...)\');\n" + 
          "                end if;\n" + 
          "                while ind is not null loop\n" + 
          "                    dbms_output.put_line(le(ind).LogText);\n" + 
          "                    ind := le.NEXT(ind);\n" + 
          "                end loop;\n" + 
          "            end if;\n" + 
          "        END IF;\n" + 
          "    EXCEPTION \n" + 
          "    when others then null;\n" + 
          "    END;\n" + "    BEGIN \n" + 
          "        IF ((errorvarchar = \'ERROR\')AND(tryGetStatus=1)) THEN \n" + 
          "            DBMS_DATAPUMP.DETACH(h1);\n" + 
          "        END IF;\n" + 
          "    EXCEPTION \n" + "    WHEN OTHERS THEN \n" + 
          "        NULL;\n" + "    END;\n" + 
          "    dbms_output.put_line(\'REMOVE FINAL TRACE TEXT\');\n" + 
          "     --Raise;\n" + "END;\n" + "/\n";
      // The text ends with a slash line so the runner executes the block.
      return script;
  }



public static String superSysdate(ExtractListModel model, 
                               String DCAValue, 
                               boolean forShedule) {
    // Adds a time suffix to a job or file name before its last extension and returns the result in
    // one of two forms. With forShedule true, the result is plain text using the stored
    // EXP_SYSDATE_STRING, so exp.dmp becomes exp-14_05_09.dmp. With forShedule false, it is a SQL
    // expression: the quoted name joined with || to a time taken either from the stored string or
    // from to_char(sysdate,'hh24_mi_ss') when the script runs. With DP_APPENDSYSDATEDUMPFILE
    // false, the name is returned bare or quoted. Quotes inside the name are not escaped here.
    Boolean append = 
        (Boolean)getOrInitializeList(model, "DP_APPENDSYSDATEDUMPFILE", 
                                    Boolean.TRUE);
    if (!append.equals(Boolean.TRUE)) {
        if (forShedule) {
            return DCAValue;
        } else {
            return "\'" + DCAValue + "\'";
        }
    }
    String sysDateString = "to_char(sysdate,\'hh24_mi_ss\')";
    if (forShedule) { // for schedule execution use sysdate now string
        String lResult = DCAValue;
        String tSysDateString = 
            (String)getOrInitializeList(model, "EXP_SYSDATE_STRING", 
                                        "");
        // No dot, a dot only at the start or a dot at the end puts the suffix after the whole
        // name: .dmp gives .dmp-14_05_09, and exp gives exp-14_05_09.
        int ix = DCAValue.lastIndexOf(".");
        if (ix == -1 || ix == 0 || DCAValue.endsWith(".")) {
            lResult = DCAValue + "-" + tSysDateString;
        } else {
            lResult =
                    DCAValue.substring(0, ix) + "-" + tSysDateString + DCAValue.substring(ix);
        }
        return lResult;
    }
    String lTime = sysDateString;
    // An object storage export uses the stored string, so the name inside the script matches what
    // getFileNames later looks for on disk. An immediate run without transfer uses the database
    // clock at run time, and a scheduled run uses the stored string.
    if (Boolean.valueOf(getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                            Boolean.FALSE).equals(Boolean.TRUE))) {
        sysDateString = "\'" + (String)getOrInitializeList(model, "EXP_SYSDATE_STRING", "") + "\'";
    } else if (Boolean.valueOf(getOrInitializeList(model, "EXP_EXP_OSSTRANSFER_ENABLED", 
                                                   Boolean.FALSE).equals(Boolean.TRUE)) ||
               Boolean.valueOf(getOrInitializeList(model, "DP_EXP_RBIMMEDIATE", 
                                                   Boolean.TRUE).equals(Boolean.TRUE))) {
        sysDateString = lTime;
    } else {
        sysDateString = "\'" + (String)getOrInitializeList(model, "EXP_SYSDATE_STRING", "") + "\'";
    }
    // Example with the run-time clock: exp.dmp gives
    // 'exp-'||to_char(sysdate,'hh24_mi_ss')||'.dmp'.
    String lResult = "\'" + DCAValue + "\'";
    if (((Boolean)getOrInitializeList(model, "DP_APPENDSYSDATEDUMPFILE", 
                                      Boolean.TRUE)).equals(Boolean.TRUE)) {
        int ix = DCAValue.lastIndexOf(".");
        if (ix == -1 || ix == 0 || DCAValue.endsWith(".")) {
            lResult =
                    "\'" + DCAValue + "-\'||" + sysDateString;
        } else {
            lResult =
                    "\'" + DCAValue.substring(0, ix) + "-\'||" + sysDateString + "||\'" + 
                    DCAValue.substring(ix) + "\'";
        }
    }
    return lResult;
}

/**
 * Opens the navigator node for one Data Pump job: the export or import jobs folder of the given
 * connection and schema, with the job addressed as "schema"."job". A name wrapped in single quotes
 * has one pair removed and its doubled quotes undone, so 'MY''JOB' becomes MY'JOB. onExitRun calls
 * it through SwingUtilities.invokeLater.
 */
public static void launchDataPumpNode(String lConnectionName, String exSchema, String lJobName, boolean isExport) {
    String lName = "DATAPUMP_IMPORT_JOBS";
    if (isExport) {
        lName = "DATAPUMP_EXPORT_JOBS";
    }
    if (lJobName.startsWith("\'") && lJobName.endsWith("\'") && 
        lJobName.length() > 1) {
        lJobName =
                lJobName.substring(1, lJobName.length() - 1).replace("\'\'", "\'");
    }
    URL url =
        DBAURLFormatHelper.getURL(DBAURLFormatHelper.getURL("sqldev.dbanav", 
                                                            lConnectionName, 
                                                            null, exSchema, 
                                                            lName), 
                                  "\"" + exSchema + "\".\"" + lJobName + 
                                  "\"");
    IProcessMonitor monitor =
        new AsynchronousViewerRunner(url, true);
    monitor.show();
}

/**
 * Rejects an import whose dump was written with a newer time zone file than the destination's;
 * equal versions, or a null on either side, pass. Example: 35 against 32 throws, while 32 against
 * 35 does not.
 */
public static void checkTZVersion(Long tzDump, Long tzDest) throws TraversalException {
      if (tzDump != null && tzDest != null && tzDump > tzDest) {
          throw new TraversalException(DpWizardArb.getString("IMP_TIMEZONE_VERSION"));
      }
    }
}
