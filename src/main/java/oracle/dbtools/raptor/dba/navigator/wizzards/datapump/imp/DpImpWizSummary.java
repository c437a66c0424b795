/*
 * Builds the last page of a Data Pump import wizard: a tree summary of the chosen options and the
 * PL/SQL block that opens, configures and starts a DBMS_DATAPUMP import job. onEntry reads the
 * shared ExtractListModel from the wizard context and draws the tree at once. It then runs
 * onEntryTask on a modal background task while holding the connection lock. That method returns
 * the script shown in the PL/SQL tab and also stores, through schedule, the variant to execute in
 * _toRun. When the exit direction is 1, onExit rethrows any stored scheduling error, checks the
 * job-name length and runs _toRun under a progress bar.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSource;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;

/**
 * Panel state spans two calls: the list model and helper are bound in onEntry, and the script
 * strings built by onEntryTask stay in fields so onExit can run them later.
 */
public class DpImpWizSummary extends DefaultTraversablePanel {
	//components                               
    private JTextArea _thePlsql = new JTextArea();
    private JTextArea _theError = new JTextArea();
    /**
     * Set in the constructor to SQL*Plus directives (no substitution scanning, server output on,
     * no escape processing, exit on SQL error) that prefix both the shown and the executed script.
     */
    private String _start = "";
    /**
     * Set in the constructor to the long exception tail that schedule hands to
     * DpWizCommon.scheduleCommon for the executed script.
     */
    private String _end = "";
    /**
     * Script that onExit executes, written by onEntryTask as _start plus schedule(lus); if
     * schedule throws it keeps its earlier value, and _scheduleException then stops onExit before
     * it is used.
     */
    private String _toRun = "";
    /**
     * Tail of the displayed script: on any error it detaches from the job only if the handle was
     * opened (tryGetStatus=1) and the NO_ERROR marker was not reached, ignores a failing detach,
     * and re-raises the original error.
     */
    private String _endNoExceptionBlock = "EXCEPTION\n"+
    "    WHEN OTHERS THEN\n"+
    "    BEGIN \n"+
    "        IF ((errorvarchar = 'ERROR')AND(tryGetStatus=1)) THEN \n"+
    "            DBMS_DATAPUMP.DETACH(h1);\n"+
    "        END IF;\n"+
    "    EXCEPTION \n"+
    "    WHEN OTHERS THEN \n"+
    "        NULL;\n"+
    "    END;\n"+
    "    RAISE;\n"+
    "END;\n"+
    "/\n";
    /**
     * Bare block end, passed to scheduleCommon together with _end.
     */
    private String _endNoExceptionBlockNoNewline = "END;\n";
    private JTabbedPane _jtp = new JTabbedPane();
	/**
	 * Taken from the context key KEY_EXPORT_OBJECTS in onEntry; every tree and script builder
	 * below reads it, so onEntry must run before any of them.
	 */
	private ExtractListModel _listModel = null;
    private ExtractListModelHelper _listModelHelper = null;
    private JPanel _mainJp = null;
    private static final long serialVersionUID = 1L;
    /**
     * Summary tree whose nodes hold JLabel user objects so each row can carry an icon.
     */
    protected JTree _summaryLocal = new JTree();
    /**
     * Error from the last schedule call, cleared at the start of each attempt and thrown from
     * onExit rather than from inside the background task.
     */
    private TraversalException _scheduleException = null;
    
    /**
     * Lays out two tabs, the option tree and a PL/SQL text area, and fills the fixed script
     * fragments; the parts that depend on user choices come later from onEntryTask.
     */
    public DpImpWizSummary() {
        super();
        setLayout(new GridBagLayout());         
        _mainJp = new JPanel();
        JPanel sqlPlJp = new JPanel();
        _mainJp.setLayout(new GridBagLayout());        
        sqlPlJp.setLayout(new GridBagLayout());    
        JScrollPane _plsqlScrollPane = new JScrollPane();
        _plsqlScrollPane.setViewportView(_thePlsql);
        JScrollPane treeScrollPane = new JScrollPane();  
        // The renderer is borrowed from ExtractWizSummaryPanel for the JLabel user objects that
        // the builders below put into the nodes.
        _summaryLocal.setCellRenderer(new ExtractWizSummaryPanel.NodeRenderer(new ExtractWizSummaryPanel()));
        treeScrollPane.setViewportView( _summaryLocal); 
        _mainJp.add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0,0,0,0), 0, 0));
        sqlPlJp.add(_plsqlScrollPane,
                           new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0,
                                                  java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH,
                                                  new java.awt.Insets(0, 0, 0, 0), 0, 0));      
         _jtp.add(DpWizardArb.getString("EXP_SUMMARY"),_mainJp);
         _jtp.add("PL/SQL",sqlPlJp);
         _start = "set scan off\n"+
                 "set serveroutput on\n"+
                 "set escape off\n"+
                 "whenever sqlerror exit \n";
         // On error this tail prints SQLERRM and the error backtrace; if the handle was opened it
         // asks get_status for work-in-progress or error log entries and prints each LogText, then
         // detaches. Each inner step ignores its own errors, and the block ends without re-raising
         // because the RAISE is commented out.
         _end = "EXCEPTION\n"+
         "When Others then \n"+
         "    dbms_output.put_line('REMOVE TO START TRACE TEXT');\n"+
         "     dbms_output.put_line(SQLERRM);\n"+
         "    dbms_output.put_line( dbms_utility.format_error_backtrace );\n"+
         "    DECLARE\n"+
         "        ind NUMBER;\n"+
         "        percent_done NUMBER;\n"+
         "        job_state VARCHAR2(30);\n"+
         "        le ku$_LogEntry;\n"+
         "        js ku$_JobStatus;\n"+
         "        jd ku$_JobDesc;\n"+
         "        sts ku$_Status;\n"+
         "    BEGIN \n"+
         "        /* on error try getstatus */\n"+
         "        if ((errorvarchar = 'ERROR')AND(tryGetStatus=1)) then \n"+
         "            dbms_datapump.get_status(h1,\n"+
         "            dbms_datapump.ku$_status_job_error +\n"+
         "            dbms_datapump.ku$_status_job_status +\n"+
         "            dbms_datapump.ku$_status_wip,-1,job_state,sts);\n"+
         "            js := sts.job_status;\n"+
         "    /* If any work-in-progress (WIP) or Error messages were received for the job,\n"+
         "     display them. */\n"+
         "            if (bitand(sts.mask,dbms_datapump.ku$_status_wip) != 0)\n"+
         "            then\n"+
         "                le := sts.wip;\n"+
         "            else\n"+
         "                if (bitand(sts.mask,dbms_datapump.ku$_status_job_error) != 0)\n"+
         "                then\n"+
         "                    le := sts.error;\n"+
         "                else\n"+
         "                    le := null;\n"+
         "                end if;\n"+
         "            end if;\n"+
         "            if le is not null\n"+
         "            then\n"+
         "                ind := le.FIRST;\n"+
         "                if ind is not null \n"+
         "                then\n"+
         "                    dbms_output.put_line('dbms_datapump.get_status('||h1||'...)');\n"+
         "                end if;\n"+
         "                while ind is not null loop\n"+
         "                    dbms_output.put_line(le(ind).LogText);\n"+
         "                    ind := le.NEXT(ind);\n"+
         "                end loop;\n"+
         "            end if;\n"+
         "        END IF;\n"+
         "    EXCEPTION \n"+
         "    when others then null;\n"+
         "    END;\n"+
         "    BEGIN \n"+
         "        IF ((errorvarchar = 'ERROR')AND(tryGetStatus=1)) THEN \n"+
         "            DBMS_DATAPUMP.DETACH(h1);\n"+
         "        END IF;\n"+
         "    EXCEPTION \n"+
         "    WHEN OTHERS THEN \n"+
         "        NULL;\n"+
         "    END;\n"+
         "    dbms_output.put_line('REMOVE FINAL TRACE TEXT');\n"+         
         "     --use dbms_output Raise;\n"+
         "END;\n"+
         "/\n";
        add(_jtp, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0,
                                             java.awt.GridBagConstraints.NORTHWEST,
                                             java.awt.GridBagConstraints.BOTH,
                                             new java.awt.Insets(0, 0, 0, 0),
                                                 0, 0));      
    }
    
    /**
     * Row for a plain setting, drawn with the attribute icon.
     */
    private JLabel jLableWithAttribute(String text) {
        JLabel jl = new JLabel(text);
        jl.setIcon(OracleIcons.getIcon("attribute.png"));
        return jl;
    }
    
    /**
     * Row for a file-related setting, drawn with the save icon.
     */
    private JLabel jLableWithDisk(String text) {
        JLabel jl = new JLabel(text);
        jl.setIcon(OracleIcons.getIcon("filesave.png"));
        return jl;
    }
    
    /**
     * Appends one step node that lists the job options after the object list: import type,
     * metadata or data choice, threads, log file, dump files, filters, remaps, table action,
     * flags, schedule, cloud flags, version and whether a password is set. Unset keys are read
     * through getOrInitializeList with a per-key default.
     */
    public DefaultMutableTreeNode getPostListModelOpts(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode stepNode = new DefaultMutableTreeNode(DpWizardArb.getString("EXP_FLASHBACK_OPTIONS_STEP"));
        String sl = null;
        // The branch defaults to DP_TABLE when unset; a branch outside the four cases leaves sl
        // null, and that null goes to the EXP_TYPE format as is.
        String currentBranch = (String)DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_BRANCH", "DP_TABLE");
        if (currentBranch.equals("IMP_FULL")) {
            sl = DpWizardArb.getString("IMP_FULL");
        } else if (currentBranch.equals("DP_TABLESPACE")) {
            sl = DpWizardArb.getString("EXP_TABLESPACE");
        } else if (currentBranch.equals("DP_SCHEMA")) {
            sl = DpWizardArb.getString("EXP_SCHEMA");
        } else if (currentBranch.equals("DP_TABLE")) {
            sl = DpWizardArb.getString("EXP_TABLE");
        }
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("EXP_TYPE",sl))));
        // Metadata choice defaults to BOTH; the three enum cases map to their combo-box labels.
        DpExpWizSource.MetadataEnum trueEnum = (DpExpWizSource.MetadataEnum) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_STOREMETA", DpExpWizSource.MetadataEnum.BOTH);
        String ddlNodeName = "";
        switch (trueEnum) {
            case BOTH:
                ddlNodeName = DpWizardArb.getString("EXP_DDL_COMBO_BOTH");
                break;
            case DATA:
                ddlNodeName = DpWizardArb.getString("EXP_DDL_COMBO_DATA");
                break;
            case DDL:
                ddlNodeName = DpWizardArb.getString("EXP_DDL_COMBO_DLL");
                break;
            default: break;
        }
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("EXP_DDL_LABEL_ARG",ddlNodeName))));
        /* add threads */
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("EXP_THREADS",((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_THREAD_NUMBER", "1"))))));
        // The log row joins directory and file name with one space, e.g. directory DATA_PUMP_DIR
        // and no file name set gives "DATA_PUMP_DIR IMPORT.LOG".
        if (((Boolean) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOG_ENABLED", Boolean.TRUE)).equals(Boolean.TRUE)) {
            /* add log file and directory */
            stepNode.add(new DefaultMutableTreeNode(jLableWithDisk(DpWizardArb.format("EXP_LOG_FILE_ARG", ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGDIR", "")) + " " + ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGFILE", "IMPORT.LOG"))))));
        }
        ArrayList<String[]> defaultList = new ArrayList<String[]>();
        Connection ddlcon = null;
        try {
            // A failed connection lookup is only logged; ddlcon stays null and the version check
            // below then treats the database as new enough.
            ddlcon = Connections.getInstance().getConnection((String) _listModel.getPropertyValue("KEY_CNAME"));
        } catch (DBException e1) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e1.getStackTrace()[0].toString(), e1);
        }
        // The default dump file (DATA_PUMP_DIR, EXPDAT%U.DMP) is offered when there is no
        // connection or the database is 10.2 or later; an older database gets an empty default
        // list, which shows the no-input-files row.
        if ((ddlcon==null)||RaptorVersionTracker.getDbVersion(ddlcon).compareTo(new Version("10.2")) >=0) { defaultList.add(new String[]{"DIRECTORY:DATA_PUMP_DIR","EXPDAT%U.DMP"}); }
        ArrayList<String[]> dirfileClean = ((ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "IMP_OUTPUTDIRFILESIZE", defaultList));
        if (dirfileClean.size() == 0) {
            stepNode.add(new DefaultMutableTreeNode(jLableWithDisk(DpWizardArb.getString("IMP_NO_INPUT_FILES"))));
        }
        for ( String[] strary : dirfileClean ) {
            // Only entries with exactly a directory and a file name, the file name non-empty, are
            // listed.
            if ((strary.length==2)&&(!strary[1].equals(""))) {
              stepNode.add(new DefaultMutableTreeNode(jLableWithDisk(DpWizardArb.format("IMP_OUTPUT_FILE", strary[0],strary[1]))));  
            }
        }
        // Filters are shown only when the directory-level checkbox is on: a heading that says
        // include or exclude from DP_EXP_INCLUDE_SELECTED, then one row per object path and name
        // pattern.
        Boolean includeExclude = (Boolean)DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_INCLUDE_SELECTED", Boolean.TRUE);
        if ((Boolean)DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", Boolean.FALSE)) {
            ArrayList<String[]> filterList =
                (ArrayList<String[]>)DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<String[]>());
            if (includeExclude) {
                stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), DpWizardArb.getString("EXP_INCLUDE_LABEL")))));
            } else {
                stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"),DpWizardArb.getString("EXP_EXCLUDE_LABEL")))));
            }
            for ( String [] strary : filterList ) {
                stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("IMP_INCLUDE_EXCLUDE_SETTING_VALUE", strary[0],strary[1]))));
            }
        }
        // Remap rows go straight under the step node; remapHelper adds nothing when its list is
        // empty or has no complete pair.
        remapHelper(stepNode, DpWizardArb.getString("IMP_REMAP_SCHEMA"), "IMP_SCHEMAS_STORAGE");
        remapHelper(stepNode, DpWizardArb.getString("IMP_REMAP_TABLESPACE"), "IMP_TABLESPACES_STORAGE");
        remapHelper(stepNode, DpWizardArb.getString("IMP_REMAP_DATAFILE"), "IMP_DATAFILES_STORAGE");
        // A table-exists action is shown only when enabled and set to a value other than NULL; a
        // value outside the four cases gives an empty label.
        if (((Boolean)DpWizCommon.getOrInitializeList(_listModel,"IMP_ACTION_ON_TABLE_ENABLED",Boolean.FALSE)).equals(Boolean.TRUE)){
            if (!((DpImpWizMain.ActionOnTables)DpWizCommon.getOrInitializeList(_listModel,"IMP_ACTION_ON_TABLE_ENUM",DpImpWizMain.ActionOnTables.NULL)).equals(DpImpWizMain.ActionOnTables.NULL)) {
                DpImpWizMain.ActionOnTables tableAction = (DpImpWizMain.ActionOnTables)DpWizCommon.getOrInitializeList(_listModel,"IMP_ACTION_ON_TABLE_ENUM", DpImpWizMain.ActionOnTables.NULL);
                String tableActionName = "";
                switch (tableAction) {
                    case SKIP:
                        tableActionName = DpWizardArb.getString("IMP_SKIP");
                        break;
                    case APPEND:
                        tableActionName = DpWizardArb.getString("IMP_APPEND");
                        break;
                    case TRUNCATE:
                        tableActionName = DpWizardArb.getString("IMP_TRUNCATE");
                        break;
                    case REPLACE:
                        tableActionName = DpWizardArb.getString("IMP_REPLACE");
                        break;
                    default:
                        break;
                }
                stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("IMP_ACTION_ON_TABLE_EXISTS"),tableActionName))));     
            }
        }
        // The append-date flag defaults to TRUE here, so its row appears when the key was never
        // set.
        if (((Boolean)DpWizCommon.getOrInitializeList(_listModel,"DP_APPENDSYSDATEDUMPFILE",Boolean.TRUE)).equals(Boolean.TRUE)) {
            stepNode.add(new DefaultMutableTreeNode(jLableWithDisk(DpWizardArb.getString("EXP_APPEND_DATE"))));
        }
        if (((Boolean)DpWizCommon.getOrInitializeList(_listModel,"IMP_OVERWRIGHT_DATAFILES",Boolean.FALSE)).equals(Boolean.TRUE)) {
            stepNode.add(new DefaultMutableTreeNode(jLableWithDisk(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("IMP_OVERWRITE_EXISTING_DATAFILES"),DpWizardArb.getString("EXP_TRUE")))));
        }
        if (((Boolean)DpWizCommon.getOrInitializeList(_listModel,"IMP_SKIP_INDEXES",Boolean.FALSE)).equals(Boolean.TRUE)) {
            stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("IMP_SKIP_INDEXES"),DpWizardArb.getString("EXP_TRUE")))));
        }
        /* add date setting */
        String monthYearHour = "";
        String ees = "";
        // Schedule label: immediate when DP_EXP_RBIMMEDIATE is true, which is the default;
        // otherwise a DP_EXP_MONTHLY_YEARLY value of 1 means a one-off later run and any other
        // value a repeating run.
        if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_RBIMMEDIATE", Boolean.TRUE).equals(Boolean.TRUE))) {
            ees = DpWizardArb.getString("EXP_SCHED_IMMEDIATE");
        } else if ((DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_MONTHLY_YEARLY", new Integer(1))).equals(new Integer(1))){
            ees = DpWizardArb.getString("EXP_SCHED_LATER");
        } else {
            ees = DpWizardArb.getString("EXP_SCHED_REPEAT");
        }
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(ees)));
        // The default expression Boolean.FALSE.equals(Boolean.TRUE) evaluates to false, so an
        // unset key reads as false; the same holds for the TP flag below.
        Boolean isDWCS = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "IMP_DWCS_OPTS_ENABLED", Boolean.FALSE.equals(Boolean.TRUE));
        String descr = DpWizardArb.getString("LABEL_FALSE");
        if (isDWCS) {
            descr = DpWizardArb.getString("LABEL_TRUE");
        } 
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("LABEL_ISDWCS",descr))));
        Boolean isTP = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "IMP_DP_OPTS_ENABLED", Boolean.FALSE.equals(Boolean.TRUE));
        descr = DpWizardArb.getString("LABEL_FALSE");
        if (isTP) {
            descr = DpWizardArb.getString("LABEL_TRUE");
        } 
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("LABEL_ISTP",descr))));
        // The version row holds a plain string, not a JLabel, so it has no icon; the value
        // defaults to COMPATIBLE, as in the open call.
        stepNode.add(new DefaultMutableTreeNode("VERSION - " + (String) DpWizCommon.getOrInitializeList(_listModel, "EXP_FILE_VERSION", "COMPATIBLE")));
        descr = DpWizardArb.getString("LABEL_FALSE");
        char[] fem = {};
        // Only whether a password was entered is shown, never its characters: any non-empty char
        // array gives the true label.
        if (((char[])DpWizCommon.getOrInitializeList(_listModel, "IMP_ENCRYPTION_PASSWORD",fem)).length!=0) {
            descr = DpWizardArb.getString("LABEL_TRUE");
        } 
        stepNode.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("LABEL_ISFORENCRYPTIONPASSORD",descr))));

        node.add(stepNode);
        return node;
     }
     
    /**
     * Adds the Connections step with one row naming the destination by its display name; KEY_CNAME
     * must already be set in the list model.
     */
    public DefaultMutableTreeNode getPreListModelOpts(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode stepNode =
            new DefaultMutableTreeNode(ExtractResources.getString("CONNECTIONS"));
        JLabel jl3 = new JLabel();
        String tempCon = (String) _listModel.getPropertyValue("KEY_CNAME");
        String cNameLocal = Connections.getDisplayName(tempCon);
        jl3.setText(ExtractResources.getString("DEST")+": "+cNameLocal);
        jl3.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
        stepNode.add(new DefaultMutableTreeNode(jl3));
        node.add(stepNode);
        return node;
    }
    
    /**
     * Adds one row per remap pair from the named list; a pair that is not exactly two long or has
     * an empty old or new value is skipped, e.g. {HR, HR_TEST} is shown and {HR, ""} is not.
     */
    private void remapHelper(DefaultMutableTreeNode local, String label, String listName) {
        ArrayList<String[]> storageTypesMaybe = ((ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, listName, new ArrayList<String[]>()));
        if (storageTypesMaybe.size() == 0) {
            return;
        }
        for (String[] singleStorage : storageTypesMaybe) {
           if ((singleStorage.length==2)&&(!(singleStorage[0].equals("")))&&(!(singleStorage[1].equals("")))) {
               local.add(new DefaultMutableTreeNode(jLableWithAttribute(DpWizardArb.format("IMP_REMAP_LABEL", label, singleStorage[0],singleStorage[1]))));
           }
        }
    }
     
    /**
     * Builds the tree that onEntry shows: the connection step, a data node with the chosen
     * objects, then the option step from getPostListModelOpts, in that order.
     */
    public DefaultTreeModel getLocalSummaryTreeModel(String title){
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(title);
        getPreListModelOpts(treeNode);
        DefaultMutableTreeNode dataNode = null;
        dataNode = new DefaultMutableTreeNode(DpWizardArb.getString("EXP_DATA_LABEL"));
        /* first relevant branch is below */
        String branchName = null;
        String branchIcon = null;
        String listName = null;
        // The branch key selects the heading, icon and list key; IMP_FULL sets no list key, and an
        // unknown branch leaves all three null.
        if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLESPACE")) {
            branchName = DpWizardArb.getString("EXP_TABLESPACE_STEP");
            branchIcon = "tablespace.png";
            listName = "DP_TABLESPACE_LIST";
        } else {
            if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_SCHEMA")) {
                branchName = DpWizardArb.getString("EXP_SCHEMA_STEP");
                branchIcon = "user.png";
                listName = "DP_SCHEMA_LIST";
            } else {
                if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("IMP_FULL")) {
                    branchName = DpWizardArb.getString("IMP_FULL");
                    branchIcon = "database.png";
                } else {
                    if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLE")) {
                        branchName = DpWizardArb.getString("EXP_TABLE_STEP");
                        branchIcon = "table.png";
                        listName = "IMP_TABLE_LIST";
                    }
                }
            }
        }
        DefaultMutableTreeNode branchNode = new DefaultMutableTreeNode(branchName);
        DefaultMutableTreeNode branchPoint2 = null;
        /* we need to add schema node for tables */
        if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLE")) {
            JLabel jl3= new JLabel((String)_listModel.getPropertyValue("DP_TABLE_SCHEMA"));
            jl3.setIcon(OracleIcons.getIcon("user.png"));
            branchPoint2= new DefaultMutableTreeNode(jl3);
            branchNode.add(branchPoint2);
            if (listName!=null) {
                for ( SchemaTable schemaTable : ( List<SchemaTable> )_listModel.getPropertyValue(listName) )
                {
                    JLabel jl2 = null;
                    jl2 = new JLabel(schemaTable.getTable());
                    jl2.setIcon(OracleIcons.getIcon(branchIcon));
                    branchPoint2.add(new DefaultMutableTreeNode(jl2));
                }
            }
        } else if (listName!=null) {
            for ( String objectName : ( List<String> )_listModel.getPropertyValue(listName) )
            {
                JLabel jl2 = null;
                jl2 = new JLabel(objectName);
                jl2.setIcon(OracleIcons.getIcon(branchIcon));
                branchNode.add(new DefaultMutableTreeNode(jl2));
            }
        } else {
            // No list key, which covers a full import and an unknown branch, gives a single
            // full-database row.
            JLabel jl3 = null;
            jl3 = new JLabel(DpWizardArb.getString("EXP_FULL_DATABASE"));
            jl3.setIcon(OracleIcons.getIcon("attribute.png"));
            branchNode.add(new DefaultMutableTreeNode(jl3));
        }
        dataNode.add(branchNode);
        treeNode.add(dataNode);
        getPostListModelOpts(treeNode);
        DefaultTreeModel dtm = new DefaultTreeModel(treeNode);
        return dtm;
    }
     
    /**
     * Alternative summary built from the nodes of ExtractListModelHelper. It sets the list model's
     * DDLTypes to hide general DDL and show tables, and that change stays on the shared DDLTypes
     * object. It then groups data under a where-clause node and lists the branch objects.
     */
    public DefaultTreeModel getLocalSummaryTreeModelOrig(String title){
        DDLTypes mainTS = _listModel.getDDLTypes();
        mainTS.setShow(false);
        mainTS.setShowTable(true);
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(title);
        getPreListModelOpts(treeNode);
        DefaultMutableTreeNode dataNode = _listModelHelper.getDataNode();
        int whereCount = 0;
        // whereCount becomes 1 at the first object in list 8 with a non-empty where clause, and
        // the scan stops there.
        for (ExtractObject extractObject : ( List<ExtractObject> )( List )_listModel.getList(8)) {
            String local = extractObject.getWhere();
            if ((local != null) && (!local.equals("")))
                {
                    whereCount = 1;
                    break;
                }
        }
        if (dataNode != null)
            {
                dataNode.getUserObject();
                JLabel jl2 = null;
                DefaultMutableTreeNode whereNode = new DefaultMutableTreeNode(DpWizardArb.getString("EXP_TABLES_WITH_WHERE_CLAUSE"));
                // With a where clause present, the first child is added to whereNode and the loop
                // keeps taking getNextSibling until it returns null; DefaultMutableTreeNode.add
                // removes a node from its old parent, so siblings are read relative to whereNode.
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)dataNode.getFirstChild();
                if ((child != null) && (whereCount == 1)) {
                    whereNode.add(child);
                    while (whereCount == 1)
                    {
                        child = child.getNextSibling();
                        if (child == null) {
                            break;
                        }
                        whereNode.add(child);
                    }
                } else {
                    jl2= new JLabel(DpWizardArb.getString("EXP_NO_WHERE_CLAUSES"));
                    jl2.setIcon(OracleIcons.getIcon("attribute.png"));
                    whereNode.add(new DefaultMutableTreeNode(jl2));
                }
                // A global where clause adds its own row; a null or empty one adds nothing.
                String whereGlobal = _listModel.getGlobalWhere();
                if ((whereGlobal != null) && (!whereGlobal.equals(""))) {
                    jl2 = new JLabel(DpWizardArb.format("EXP_GLOBAL_WHERE", whereGlobal));
                    jl2.setIcon(OracleIcons.getIcon("attribute.png"));
                    whereNode.add(new DefaultMutableTreeNode(jl2));
                } else {
                    String anotherEmpty = "";
                }
                treeNode.add(whereNode);
            }
        // The table branch uses the helper's metadata node and drops it if null; other branches
        // list their objects, and DP_DATABASE or an unknown branch shows a full-database row.
        if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLE")) {
            DefaultMutableTreeNode metaNode = _listModelHelper.getMetaNode();
            if (metaNode != null) {
                treeNode.add(metaNode);
            }
            /* else toss it */
        } else { 
            String branchName = null;
            String branchIcon = null;
            String listName = null;
            if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLESPACE")) {
                branchName = DpWizardArb.getString("EXP_TABLESPACE_STEP");
                branchIcon = "tablespace.png";
                listName = "DP_TABLESPACE_LIST";
            } else {
                if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_SCHEMA")) {
                    branchName = DpWizardArb.getString("EXP_SCHEMA_STEP");
                    branchIcon = "user.png";
                    listName = "DP_SCHEMA_LIST";
                } else {
                    if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_DATABASE")) {
                        branchName = DpWizardArb.getString("EXP_DATABASE");
                        branchIcon = "database.png";
                    }
                }
            }
            DefaultMutableTreeNode branchNode = new DefaultMutableTreeNode(branchName);
            if (listName != null) {
                for ( String objectName : ( List<String> )_listModel.getPropertyValue(listName) ) {
                    JLabel jl2 = null;
                    jl2 = new JLabel(objectName);
                    jl2.setIcon(OracleIcons.getIcon(branchIcon));
                    branchNode.add(new DefaultMutableTreeNode(jl2));    
                }
            } else {
                JLabel jl2 = null;
                jl2 = new JLabel(DpWizardArb.getString("EXP_FULL_DATABASE"));
                jl2.setIcon(OracleIcons.getIcon("attribute.png"));
                branchNode.add(new DefaultMutableTreeNode(jl2));                
            }
            treeNode.add(branchNode);
        }
        getPostListModelOpts(treeNode);
        DefaultTreeModel dtm = new DefaultTreeModel(treeNode);
        return dtm;
    }
     
     /**
      * Runs on each entry to the page: binds the list model, shows the summary tree at once, then
      * builds the script on a background task. _listModel must be assigned before the task starts,
      * because doWork and the builders read it.
      */
     @Override
     public void onEntry(TraversableContext dataContext) {
         TraversableContext dataContextLocal = dataContext;
         String _ddlText = "";
         _listModel = (ExtractListModel)dataContext.get("KEY_EXPORT_OBJECTS");
         _listModelHelper = new ExtractListModelHelper(_listModel);
         DDLTypes ts = _listModel.getDDLTypes();
         // The tree is built on the calling thread before the task is queued, so the summary is
         // visible while the script is still being generated.
         DefaultTreeModel dtm = getLocalSummaryTreeModel(DpWizardArb.getString("EXP_DATAPUMP_SUMMARY"));
         _summaryLocal.setModel(dtm);
         _summaryLocal.validate();
         super.onEntry(dataContext);
         // Modal task; doWork holds the named connection's lock for the whole of onEntryTask and
         // releases it in finally, even when building throws.
         DatabaseQueryTask task = new DatabaseQueryTask<String>(DpWizardArb.getString("EXP_BUILDING_PLSQL_SCRIPT"), IRaptorTaskRunMode.MODAL, false, false) {
                                                 
             //override the doWork method
             @Override
             protected String doWork() throws TaskException {
                 if(Connections.getInstance().lock((String)_listModel.getPropertyValue("KEY_CNAME")) ){ 
                     String result = null;
                     try {
                         result = onEntryTask();
                     } catch (TraversalException e) {
                         throw new TaskException(e);
                     } finally{
                         Connections.getInstance().unlock((String)_listModel.getPropertyValue("KEY_CNAME"));
                     }

                     return result;
                 }
                 else
                 {
                     // Lock not obtained: the task fails with a TaskException that wraps a bare
                     // Exception, and no script is built.
                     throw new TaskException(new Exception());
                 }
             }
             
             @Override
             public boolean cancel() {
                 return super.cancel();
             }
             
             public String getQuery() {
                 return DpWizardArb.getString("EXP_BUILDING_PLSQL_SCRIPT");
             }
             
             public String getConnectionName() {
                 return (String)_listModel.getPropertyValue("KEY_CNAME");
             }
                                                 
         };
         RaptorTaskAdapter listener = new RaptorTaskAdapter() {
             
         @Override
             public void taskFinished(RaptorTaskEvent e)
             {
                 // Result handling moves to the event thread because it updates Swing components
                 // and the wizard buttons.
                 SwingUtilities.invokeLater(new Runnable()
                     {
                     @Override
                     public void run() {
                         TraversalException toss = null;
                         try {
                             try{
                                 // If getResult throws ExecutionException or InterruptedException,
                                 // the PL/SQL tab is not filled and the buttons are not enabled;
                                 // the error is turned into a TraversalException dialog instead.
                                 String result = (String) task.getResult();
                                 onEntryTaskUI(result);
                                 dataContextLocal.getWizardCallbacks().wizardEnableButtons(true,false, true);
                             } catch(InterruptedException ee){
                                 String msgId = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
                                 toss = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", ee.getLocalizedMessage()),msgId);
                             } catch(ExecutionException ee){
                                 String msgId = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
                                 toss = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", ee.getLocalizedMessage()),msgId);
                             }
                             // A null toss means success, so the dialog is skipped; any exception
                             // raised while showing the dialog is caught and dropped by the outer
                             // catch.
                             if (toss==null) return; else toss.showMessageDialog(DpImpWizSummary.this);
                         } catch (Exception ee) {}
                     }
                     });
             }
             
         @Override
             public void taskFailed(RaptorTaskEvent e)
             {
                 SwingUtilities.invokeLater(new Runnable()
                     {
                     @Override
                     public void run() {
                         // Task failure shows a dialog using the same text for message and title.
                         TraversalException toss = new TraversalException(DpWizardArb.getString("IMP_TASK_FAILED"),
                                                                          DpWizardArb.getString("IMP_TASK_FAILED"));
                         toss.showMessageDialog(DpImpWizSummary.this);
                     }
                     });
             }
             
         @Override
             public void taskCancelled(RaptorTaskEvent e) {
                 SwingUtilities.invokeLater(new Runnable()
                     {
                     @Override
                     public void run() {
                         // Cancellation shows a dialog that asks the user to cancel the wizard.
                         TraversalException toss = new TraversalException(DpWizardArb.getString("IMP_TASK_CANCELLED_CANCEL_WIZARD"),
                                                                          DpWizardArb.getString("IMP_TASK_CANCELLED"));
                         toss.showMessageDialog(DpImpWizSummary.this);
                     }
                     });
             }
                                                 
         };
         // The listener is attached before the task is queued, so it is in place before the task
         // can report.
         task.getDescriptor().addListener(listener);
         RaptorTaskManager.getInstance().addTask(task);
     }
     
     /**
      * Assembles the anonymous PL/SQL block lus from the list-model settings, stores the scheduled
      * variant for onExit and returns the displayed script, _start + lus + _endNoExceptionBlock.
      * It runs off the event thread while the connection is locked and may query the database for
      * a job name.
      */
     public String onEntryTask() throws TraversalException{        
        // Both keys are read without a default, so each must already hold a Boolean; unboxing a
        // null value here throws NullPointerException.
        boolean isDWCS = (Boolean)_listModel.getPropertyValue("IMP_DWCS_OPTS_ENABLED");
        boolean isTP = (Boolean)_listModel.getPropertyValue("IMP_DP_OPTS_ENABLED");
        String _ddlText = "";
        String errorText = "";
        String branch = (String)_listModel.getPropertyValue("DP_KEY_BRANCH");
        String extraParens = errorText;
        String schemaNames = "";
        String tablespaceNames = "";
        String tableNames = "";
        /* at most one of these is used */
        String configFile = "";
        String configObjFile = "";
        String dumpfile = "";
        
        //shared
        String setParamOne = DpWizCommon.getDWCSCanned(isDWCS, isTP);
       
        if (branch.equals("DP_TABLE")) {
            Object[] items = ((List)_listModel.getPropertyValue("IMP_TABLE_LIST")).toArray();
            for (Object item:items) {
                // Names are quoted twice because the list sits inside a PL/SQL literal that itself
                // holds literals: table O'Brien becomes ''O''''Brien'', so the filter value reads
                // IN('O''Brien') and matches O'Brien.
                tableNames = tableNames + "''" + ((SchemaTable)item).getTable().replace("\'", "\'\'\'\'") + "\'\',";
            }
            // Drops the trailing comma; an empty list leaves the string empty, so the filter reads
            // IN().
            if (tableNames.lastIndexOf(",")!=-1) { tableNames = tableNames.substring(0, tableNames.lastIndexOf(",")); }
        }
        
        if (branch.equals("DP_SCHEMA")) {
            Object[] items = ((List)_listModel.getPropertyValue("DP_SCHEMA_LIST")).toArray();
            for (Object item:items) {
                schemaNames = schemaNames + "''" + ((String)item).replace("\'", "\'\'\'\'") + "\'\',";
            }
            if (schemaNames.lastIndexOf(",")!=-1) { schemaNames = schemaNames.substring(0, schemaNames.lastIndexOf(",")); }
        }
        // DP_TABLE_SCHEMA is read for every branch but used only in the table filter.
        String schemaName = (String)_listModel.getPropertyValue("DP_TABLE_SCHEMA");
       
        if (branch.equals("DP_TABLESPACE")) {
            Object[] items = ((List)_listModel.getPropertyValue("DP_TABLESPACE_LIST")).toArray();
            for (Object item:items) {
                tablespaceNames = tablespaceNames + "''" + ((String)item).replace("\'", "\'\'\'\'") + "\'\',";
            }
            if (tablespaceNames.lastIndexOf(",")!=-1) { tablespaceNames = tablespaceNames.substring(0, tablespaceNames.lastIndexOf(",")); }
        }
        
        String temp = "";
        // A table import filters on both schema and table names, while schema and tablespace
        // imports filter on one list each; IMP_FULL and other branches add no object filter.
        if (branch.equals("DP_TABLE")) {
            temp = "    dbms_datapump.metadata_filter(handle => h1, name => \'SCHEMA_EXPR\', value => 'IN(''"+schemaName.replace("\'", "\'\'\'\'")+"'')'); \n"+
            "    dbms_datapump.metadata_filter(handle => h1, name => \'NAME_EXPR\', value => 'IN("+tableNames+")'); \n";
        } else if (branch.equals("DP_SCHEMA")) {
            temp = "    dbms_datapump.metadata_filter(handle => h1, name => \'SCHEMA_EXPR\', value => 'IN("+schemaNames+")'); \n";
        } else if (branch.equals("DP_TABLESPACE")) {
            temp = "    dbms_datapump.metadata_filter(handle => h1, name => \'TABLESPACE_EXPR\', value => 'IN("+tablespaceNames+")'); \n";
        }
        /* finish initializing schemaFilter and table filter */
        String logFile = "";
        // Log file name passes through superSysdate with its quotes doubled, and the directory
        // through stripDir; no log line is written when logging is off.
        if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOG_ENABLED", Boolean.TRUE).equals(Boolean.TRUE))) {
            String directory = ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGDIR", ""));
            logFile = 
                "    dbms_datapump.add_file(handle => h1, filename => "+(DpWizCommon.superSysdate(_listModel,((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGFILE", "IMPORT.LOG")).replace("\'", "\'\'"), false))+", directory => "+"\'"+DpWizCommon.stripDir(directory,false).replace("'", "''")+"\', filetype=>"+"DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE); \n";
        }
        /* now add the file name and directory */
        String dumpFiles = "";
        Connection ddlcon = null;
        try {
            ddlcon = Connections.getInstance().getConnection((String)_listModel.getPropertyValue("KEY_CNAME"));
        } catch (DBException e1) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e1.getStackTrace()[0].toString(), e1);
        }
        ArrayList<String[]> defaultList = new ArrayList<String[]>();
        // Three-element default (directory, file, empty third value) when there is no connection
        // or the database is 10.2 or later; an older database gets no default dump file.
        if (ddlcon==null)  { defaultList.add(new String[]{"DIRECTORY:DATA_PUMP_DIR","EXPDAT%U.DMP",""}); } else if (RaptorVersionTracker.getDbVersion(ddlcon).compareTo(new Version("10.2")) >=0) { defaultList.add(new String[]{"DIRECTORY:DATA_PUMP_DIR","EXPDAT%U.DMP",""}); }
        ArrayList<String[]> dirfileClean = ((ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "IMP_OUTPUTDIRFILESIZE", defaultList));
        // One add_file per entry: a CREDENTIAL: prefix changes filetype from 1 to 5, and NULL or
        // CREDENTIAL:NULL writes a bare NULL directory, e.g. {CREDENTIAL:NULL, X.DMP} gives
        // filename => 'X.DMP', directory => NULL, filetype => 5.
        for (String[] dirFile: dirfileClean ) {
            int tokenType = 1;
            if (dirFile[0].startsWith("CREDENTIAL:")) {
                tokenType = 5;
            }
            String outDirBit = ", directory => " + "\'" + (DpWizCommon.stripDir(dirFile[0], true)).replace("'", "''") + "\'";
            if ((dirFile[0]).equals("NULL")||dirFile[0].equals("CREDENTIAL:NULL")) { 
                outDirBit = ", directory => NULL";
            }
            dumpFiles = dumpFiles + "    dbms_datapump.add_file(handle => h1, filename => '"+dirFile[1].replace("'", "''")+"'"+outDirBit+", filetype => "+tokenType+"); \n";
        }
        /* now set the metadataTo/From */
        DpExpWizSource.MetadataEnum trueEnum = (DpExpWizSource.MetadataEnum) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_STOREMETA", DpExpWizSource.MetadataEnum.BOTH);
        String pls = null;
        // INCLUDE_METADATA is 0 only for a data-only import; a DDL-only import keeps metadata and
        // also sets INCLUDE_ROWS to 0, and BOTH sets neither restriction.
        if (trueEnum.equals(DpExpWizSource.MetadataEnum.DATA)) { pls = "0"; } else { pls = "1"; }
        String cfs = "    dbms_datapump.set_parameter(handle => h1, name => \'INCLUDE_METADATA\', value => "+pls+"); \n";
        if (trueEnum.equals(DpExpWizSource.MetadataEnum.DDL)) {
            cfs = cfs + "    dbms_datapump.data_filter(handle => h1, name => \'INCLUDE_ROWS\', value => 0); \n";
        }
        Boolean includeExclude = (Boolean)DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_INCLUDE_SELECTED", Boolean.TRUE);
        Boolean dirLevel = (Boolean)DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", Boolean.FALSE);
        String metadataFilters = "";
        // Example: filters {TABLE, EMP%} and {INDEX, ""} give one NAME_EXPR line for TABLE, then
        // INCLUDE_PATH_EXPR IN('TABLE','INDEX') when including, or EXCLUDE_PATH_EXPR IN('INDEX')
        // when excluding.
        if (dirLevel) {
            ArrayList<String[]> filterList =
                (ArrayList<String[]>)DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<String[]>());
                String pathList = "";
                for (String[] filter:filterList){
                    if ((filter[1]!=null)&&(!(filter[1].equals("")))) {
                        metadataFilters = metadataFilters + "    dbms_datapump.metadata_filter(handle => h1, name => \'NAME_EXPR\', value => \'"+filter[1].replace("\'", "\'\'")+"\', object_type => \'"+filter[0]+"\'); \n";
                    }
                    /* when excluding, paths that carry a name filter are left out of the path list */
                    if ((includeExclude) || (!((filter[1]!=null)&&(!(filter[1].equals("")))))) {
                        pathList = pathList + "\'\'" +filter[0]+"\'\',";
                    }
                }
                // Builds the single path filter from the collected paths minus the last comma;
                // when no path qualifies, no path filter is emitted.
                if (!(pathList.equals(""))) {
                     String preFix = null;
                     if (includeExclude) { preFix="INCLUDE_PATH_EXPR"; } else { preFix="EXCLUDE_PATH_EXPR"; }           
                     metadataFilters = metadataFilters + "    dbms_datapump.metadata_filter(handle => h1, name => \'"+preFix+"\', value => \'IN("+pathList.substring(0, pathList.lastIndexOf(","))+")\'); \n";
                }
            }

        /* start function arguments */
        String s00 = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");
        // Maps the branch key to the job_mode text for the open call; an unmapped key passes
        // through unchanged.
        if (s00.equals("IMP_FULL")) {
            s00 = "FULL";
        } else if (s00.equals("DP_TABLESPACE")) {
            s00 = "TABLESPACE";
        } else if (s00.equals("DP_SCHEMA")) {
            s00 = "SCHEMA";
        } else if (s00.equals("DP_TABLE")) {
            s00 = "TABLE";
        }
        /* converted branch key to PRETTY TEXT */

        String cName = "";
        String temp1 = "";
        String jname1 = ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_JNAME", ""));
        /* if job name not set the generate it */
        if (jname1.equals("")) {
            DBUtil dbutil = DBUtil.getInstance((String)_listModel.getPropertyValue("KEY_CNAME"));
            String generateName = "select DBMS_SCHEDULER.GENERATE_JOB_NAME('EXP_SD_') from dual";
            jname1 = dbutil.executeOracleReturnOneCol(generateName, new HashMap<String,String>());
        }
        
        // The quoted, date-expanded name is saved as DP_EXP_FULLJNAME_USED; for a run that is not
        // immediate, the open call instead gets superSysdate's false-flag form, concatenated
        // exactly as it is returned.
        String jname2 = "\'"+DpWizCommon.superSysdate(_listModel,jname1.replace("\'", "\'\'"),true)+"\'";
        _listModel.setProperty("DP_EXP_FULLJNAME_USED", jname2);
        if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_RBIMMEDIATE", Boolean.TRUE).equals(Boolean.FALSE))) {
             jname2 = DpWizCommon.superSysdate(_listModel,jname1.replace("\'", "\'\'"), false);
        }

        // Opens the import job with the mapped mode, the job name and the version setting, which
        // defaults to COMPATIBLE.
        String fs2 = "    h1 := dbms_datapump.open (operation => \'IMPORT\', job_mode => \'"+s00+"\', job_name => "+jname2+", version => '"+((String) DpWizCommon.getOrInitializeList(_listModel, "EXP_FILE_VERSION", "COMPATIBLE"))+"'); \n";
        /* reuse datafiles if full database import and reuse checked */
        String reuseDataFiles = "";
        //FULL import for Full branch
        if (branch.equals("IMP_FULL")) {
            // REUSE_DATAFILES is set only for a full import: 1 when overwrite is checked,
            // otherwise 0.
            String doit = "1";
            if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "IMP_OVERWRIGHT_DATAFILES", Boolean.FALSE).equals(Boolean.FALSE))) {
                doit = "0";
            }
            reuseDataFiles = "    dbms_datapump.set_parameter(handle => h1, name => 'REUSE_DATAFILES', value => "+doit+"); \n";
        }
        /* always do this */
        String skipUnusable = "1";
        // SKIP_UNUSABLE_INDEXES is always emitted, as 1 only when IMP_SKIP_INDEXES is true.
        if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "IMP_SKIP_INDEXES", Boolean.FALSE).equals(Boolean.FALSE))) {
            skipUnusable = "0";
        }
        String skipIndexes = "    dbms_datapump.set_parameter(handle => h1, name => 'SKIP_UNUSABLE_INDEXES', value => "+skipUnusable+");\n";
        
        /* is OID transformed or not */
        String oid = "";
        // The double negative adds the OID transform whenever the stored value is anything other
        // than FALSE.
        if (!Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "IMP_TRANSFORMOIDN", Boolean.FALSE).equals(Boolean.FALSE))) {
            oid = "    dbms_datapump.metadata_transform (handle => h1, name => \'OID\', value => 0 , object_type => null);\n";
        }
        
        /* is ENCRYPTION transformed or not */
        String encr = "";
        // Same double negative: the OMIT_ENCRYPTION_CLAUSE transform is added whenever the stored
        // value is not FALSE.
        if (!Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "IMP_OMIT_ENCRYPTION_CLAUSE", Boolean.FALSE).equals(Boolean.FALSE))) {
            encr = "    dbms_datapump.metadata_transform(handle => h1, name => 'OMIT_ENCRYPTION_CLAUSE', value => 1);\n";
        }
        
        String actOnTable = "";
        // TABLE_EXISTS_ACTION is emitted only when enabled and not NULL, using the enum constant's
        // toString as the value.
        if ((Boolean)DpWizCommon.getOrInitializeList(_listModel, "IMP_ACTION_ON_TABLE_ENABLED",Boolean.FALSE).equals(Boolean.TRUE)){
            if (!((DpImpWizMain.ActionOnTables)DpWizCommon.getOrInitializeList(_listModel, "IMP_ACTION_ON_TABLE_ENUM",DpImpWizMain.ActionOnTables.NULL)).equals(DpImpWizMain.ActionOnTables.NULL)){
                actOnTable = "    dbms_datapump.set_parameter(handle => h1, name => 'TABLE_EXISTS_ACTION', value => \'"+((DpImpWizMain.ActionOnTables)DpWizCommon.getOrInitializeList(_listModel, "IMP_ACTION_ON_TABLE_ENUM",DpImpWizMain.ActionOnTables.NULL)).toString()+"\'); \n";
            }
        }
        
        String schemaRemap = "";
        ArrayList<String[]> storageTypesMaybe = ((ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "IMP_SCHEMAS_STORAGE", new ArrayList<String[]>()));
        // The old schema name is quoted with single quotes doubled; the new name goes through
        // getToUpperMaybe, and its output is inserted without extra quotes.
        for (String[] singleStorage : storageTypesMaybe) {
            String remap = "     dbms_datapump.metadata_remap(handle => h1, name => 'REMAP_SCHEMA', old_value => \'"+singleStorage[0].replace("\'","\'\'")+"\', value =>"+
            DpWizCommon.getToUpperMaybe(singleStorage[1])+"); \n";
            schemaRemap = schemaRemap + remap;
        }
        
        String tablespaceRemap = "";
        storageTypesMaybe = ((ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "IMP_TABLESPACES_STORAGE", new ArrayList<String[]>()));
        for (String[] singleStorage : storageTypesMaybe) {
            String remap = "    dbms_datapump.metadata_remap(handle => h1, name => 'REMAP_TABLESPACE', old_value => \'"+singleStorage[0].replace("'", "''")+"\', value =>"+
            DpWizCommon.getToUpperMaybe(singleStorage[1])+"); \n";
            tablespaceRemap = tablespaceRemap + remap;
        }
        
        String dataFileRemap = "";
        storageTypesMaybe = ((ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "IMP_DATAFILES_STORAGE", new ArrayList<String[]>()));
        // For datafiles, both old and new values go through getNoToUpper and are inserted as
        // returned.
        for (String[] singleStorage : storageTypesMaybe) {
            String remap = "    dbms_datapump.metadata_remap(handle => h1, name => 'REMAP_DATAFILE', old_value =>"+DpWizCommon.getNoToUpper(singleStorage[0])+", value =>"+
            DpWizCommon.getNoToUpper(singleStorage[1])+"); \n";
            dataFileRemap = dataFileRemap + remap;
        }
        
        // KEEP_MASTER stays 1 unless deleting the master table was requested.
        String keephow = "1";
        if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "IMP_DEL_MASTER", Boolean.FALSE).equals(Boolean.TRUE))) {
            keephow = "0";
        }
        String encryptText = "";
        // The password itself is never written into the script text; only the bind name
        // :ENCRYPTIONBIND appears, and the value is expected to be bound when the script runs.
        char[] shouldBeWiped = (char[])DpWizCommon.getOrInitializeList(_listModel, "IMP_ENCRYPTION_PASSWORD", new char[]{});
        if (!((shouldBeWiped==null) || (shouldBeWiped.length==0))) {
          encryptText = encryptText + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_PASSWORD', value => :ENCRYPTIONBIND ); \n"; 
        }
        
        // Call order matters for DBMS_DATAPUMP: open comes first, then tryGetStatus := 1 so the
        // exception tails touch h1 only once it holds a handle. Parameters, files, filters and
        // remaps follow, then start_job and detach. errorvarchar becomes NO_ERROR only after
        // detach succeeds.
        String lus = "DECLARE\n" +
        "    s varchar2(1000); \n" +
        "    h1 number;\n" +
        "    errorvarchar varchar2(100):= 'ERROR';\n" +
        "    tryGetStatus number := 0;\n" +
        "begin\n"+ cName + "" + temp1 + fs2 + "    tryGetStatus := 1;\n" + setParamOne + "    dbms_datapump.set_parallel(handle => h1, degree => " + ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_THREAD_NUMBER", "1")) + "); \n" +
            logFile + 
            "    dbms_datapump.set_parameter(handle => h1, name => \'KEEP_MASTER\', value => "+keephow+"); \n" +
        temp+dumpFiles+
        schemaRemap+tablespaceRemap+dataFileRemap+cfs+oid+encr+metadataFilters+"    dbms_datapump.set_parameter(handle => h1, name => 'DATA_ACCESS_METHOD', value => 'AUTOMATIC'); \n"+reuseDataFiles+actOnTable+skipIndexes+encryptText+
            "    dbms_datapump.start_job(handle => h1, skip_current => 0, abort_step => 0); \n" +
            "    dbms_datapump.detach(handle => h1); \n" +
            "    errorvarchar := 'NO_ERROR'; \n";
        // A scheduling error is kept for onExit instead of failing the task, so the displayed
        // script is still returned and shown.
        try {
            _scheduleException = null;
            _toRun = schedule(lus);
            _toRun = _start+_toRun;
        } catch (TraversalException tt) { 
            _scheduleException = tt; 
        }
        // The displayed script ends with the re-raising tail, while the executed one gets the
        // tails chosen by scheduleCommon.
        return _start + lus + _endNoExceptionBlock;
     }
     
     /**
      * Runs on the event thread with the built script: fills the read-only PL/SQL tab, moves the
      * caret to 0 so the view starts at the top, and brings the summary tab forward.
      */
     public void onEntryTaskUI(String _ddlText) {
        //UI stuff
        _thePlsql.setText(_ddlText);
        _thePlsql.setCaretPosition(0);
        _jtp.setSelectedComponent(_mainJp);
        _thePlsql.setEditable(false);
        validate();          
    }
     
    /**
     * Wraps the block for execution according to the schedule settings in the list model, passing
     * both tails; a TraversalException from here is stored by onEntryTask.
     */
    public String schedule(String dp) throws TraversalException {
        return DpWizCommon.scheduleCommon(_listModel, dp,_endNoExceptionBlockNoNewline,_end);
    }
     
     @Override
     public void onExit(TraversableContext dataContext) throws TraversalException {
         int direction = -1;
         super.onExit(dataContext);
         direction = dataContext.getDirection();         
         if (direction == 1) {
             // A stored scheduling error blocks the run before _toRun is used.
             if (_scheduleException != null) throw _scheduleException;
             String jname3 = ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_JNAME", "")); 
             /* scheduled jobs get an SCH_ prefix, so the limit applies to the prefixed name */
             if (!jname3.equals("")) {
                 // Example: a name that superSysdate expands to 28 characters passes for an
                 // immediate run but fails when scheduled, since the SCH_ prefix makes it 32 and
                 // the limit is 30.
                 String jname2 = DpWizCommon.superSysdate(_listModel,jname3,true);
                 if (Boolean.valueOf(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_RBIMMEDIATE", Boolean.TRUE).equals(Boolean.TRUE))) {
                     if (jname2.length()>30) throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_NOT_SCHEDULED"), DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
                 } else {
                     if (("SCH_"+jname2).length()>30) throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_SCHEDULED"), DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
                 }
             }
             // Runs the stored script through DpWizCommon.onExitRun; a failure is recorded on the
             // runnable rather than thrown out of run.
             DpWizCommon.ProgressBarRunnableLive task = new DpWizCommon.ProgressBarRunnableLive() {
                     @Override
                     public void run() {
                         try {
                             // DPTASKUPDATER is cleared before the run, and setDoneStatus in
                             // finally lets the progress bar end on every path.
                             _listModel.setProperty("DPTASKUPDATER", null);
                             DpWizCommon.onExitRun(_listModel,_toRun,false);
                         } catch(TraversalException anyexception) {
                             setTraversalException(anyexception);
                             return;
                         } finally {
                             setDoneStatus();
                         }
                     }
                 };
             try {
                String msg = "";
                msg = DpWizardArb.getString("SETTING_UP_DATAPUMP_JOB");             
                DpWizCommon.doProgressBarLive(this,task,msg);
             } finally {
                // After the progress bar returns, a recorded failure re-enables the wizard buttons
                // with the last flag false, unlike the true passed after a successful build in
                // onEntry.
                if (task.getTraversalException()!=null) {
                    dataContext.getWizardCallbacks().wizardEnableButtons(true,false, false);                    
                } 
             }
         }
     }
     
     @Override
     public Object getExitTransition() {
         return super.getExitTransition();
     }
}
