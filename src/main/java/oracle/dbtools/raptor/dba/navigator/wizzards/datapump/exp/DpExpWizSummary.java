/*
 * Builds the summary page of a Data Pump export wizard: a tree of the chosen options and the
 * PL/SQL block that runs the export. All state is read from the shared ExtractListModel that
 * onEntry takes from the wizard context. onEntry fills the tree on the calling thread, then runs
 * onEntryTask in a modal background task, which renders the script, shown read-only through
 * onEntryTaskUI. onEntryTask also builds the scheduled variant in _toRun and keeps any scheduling
 * error. Moving forward in onExit rethrows that error, checks the job name length, and submits
 * _toRun through DpWizCommon.onExitRun. getEstimatePLSQL is a static helper that builds a separate
 * estimate-only block from a model passed in.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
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
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSource.MetadataEnum;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;

public class DpExpWizSummary  extends DefaultTraversablePanel {
	/**
	 * Holds the script text shown on the PL/SQL tab; onEntryTaskUI fills it and makes it
	 * read-only.
	 */
	private JTextArea _thePlsql = new JTextArea();
	private JTextArea _theError = new JTextArea();
	/**
	 * SQL*Plus settings header, set in the constructor and placed in front of both the displayed
	 * script and _toRun.
	 */
	private String _start = "";
	private String _end = "";
	/**
	 * Script that onExit hands to DpWizCommon.onExitRun; onEntryTask builds it from
	 * schedule(invoker), so onEntry must have completed before a forward onExit.
	 */
	private String _toRun = "";
	/**
	 * Tail of the displayed script. The block detaches h1 only when errorvarchar is still 'ERROR'
	 * and tryGetStatus is 1, that is, when the job was opened but the block failed before its
	 * normal end. Any error from the detach is swallowed so the original error can still be
	 * re-raised. The closing slash line executes the anonymous block in SQL*Plus-style tools.
	 */
	private String _endNoExceptionBlock = 
		"EXCEPTION\n" +
	    "    WHEN OTHERS THEN\n" + 
	    "    BEGIN \n" + 
	    "        IF ((errorvarchar = 'ERROR')AND(tryGetStatus=1)) THEN \n" + 
	    "            DBMS_DATAPUMP.DETACH(h1);\n" + 
	    "        END IF;\n" + 
	    "    EXCEPTION \n" + 
	    "    WHEN OTHERS THEN \n" + 
	    "        NULL;\n" + 
	    "    END;\n" + 
	    "    RAISE;\n" + 
	    "END;\n"+
		"/\n";  
	/**
	 * Bare block terminator passed to DpWizCommon.scheduleCommon together with _end.
	 */
	private String _endNoExceptionBlockNoNewline = 
			"END;\n";    
	private JTabbedPane _jtp = new JTabbedPane();
	/**
	 * Wizard model read from the context key KEY_EXPORT_OBJECTS; it stays null until onEntry, so
	 * every tree and script builder in this class needs onEntry to run first.
	 */
	private ExtractListModel _listModel = null;
	/**
	 * Created in onEntry over _listModel; supplies the connections, data and metadata nodes of the
	 * summary tree.
	 */
	private ExtractListModelHelper _listModelHelper;
	private JPanel _mainJp = null;

	private static final long serialVersionUID = 1L;
	/**
	 * Summary tree on the first tab; onEntry replaces its model each time the page is entered.
	 */
	protected JTree _summaryLocal = new JTree();
	/**
	 * Context saved by onEntry; used by the button listener and by the task listeners to re-enable
	 * wizard buttons.
	 */
	private TraversableContext _dataContext;
	/**
	 * Error from building the scheduled script, kept instead of thrown so that the page still
	 * shows; reset before each build and rethrown by onExit only when moving forward.
	 */
	private TraversalException _scheduleException = null;
	
	/**
	 * Lays out two tabs, the option tree and the PL/SQL text, each filling its panel through
	 * GridBagLayout weights, and fixes the script header and the scheduled-error tail.
	 */
	public DpExpWizSummary() {
		super();
		setLayout(new GridBagLayout());
		_mainJp = new JPanel();
		JPanel _plsqlJp = new JPanel();
		_mainJp.setLayout(new GridBagLayout());
		_plsqlJp.setLayout(new GridBagLayout());
		
		JScrollPane _plsqlScroll = new JScrollPane();
		_plsqlScroll.setViewportView(_thePlsql);
		JScrollPane _localScroll = new JScrollPane();
		// The renderer from ExtractWizSummaryPanel draws nodes whose user objects are the icon
		// JLabels built below.
		_summaryLocal.setCellRenderer(new ExtractWizSummaryPanel.NodeRenderer(new ExtractWizSummaryPanel()));
		_localScroll.setViewportView(_summaryLocal);
		
		_mainJp.add(_localScroll, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		_plsqlJp.add(_plsqlScroll, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		_jtp.add(DpWizardArb.getString("EXP_SUMMARY"), _mainJp);
		_jtp.add("PL/SQL", _plsqlJp);
		// Each statement is on its own line; the whenever directive makes a script run stop at the
		// first SQL error.
		_start = "set scan off\n" +
		 "set serveroutput on\n" +
		 "set escape off\n"+
		 "whenever sqlerror exit \n";
		// Error tail used for the scheduled script. It prints the error text, the backtrace and
		// the job state s when that is not COMPLETED. When the job was opened, it then asks
		// get_status for errors, job status and work-in-progress, and prints each log line,
		// preferring WIP entries over error entries. Last it detaches h1. Each step has its own
		// WHEN OTHERS NULL, so a failure in one step does not stop the next. The final Raise is
		// commented out, so this tail ends the block without re-raising.
		_end = "EXCEPTION\n" + 
				"When Others then \n" + 
		        "    dbms_output.put_line('REMOVE TO START TRACE TEXT');\n" + 
				"     dbms_output.put_line(SQLERRM);\n" +  
				"    dbms_output.put_line( dbms_utility.format_error_backtrace );\n" + 
		        "    IF ((S IS NOT NULL) AND (S!='COMPLETED')) THEN \n" + 
		        "         DBMS_OUTPUT.PUT_LINE('WAIT_FOR_JOB JOB_STATE STATE='||s);\n" + 
		        "    END IF;\n" + 
				"    DECLARE\n" + 
			    "        ind NUMBER;\n" + 
			    "        percent_done NUMBER;\n" + 
			    "        job_state VARCHAR2(30);\n" + 
			    "        le ku$_LogEntry;\n" + 
			    "        js ku$_JobStatus;\n" + 
			    "        jd ku$_JobDesc;\n" + 
			    "        sts ku$_Status;\n" + 
			    "    BEGIN \n" + 
				"        /* on error try getstatus */\n" + 
			    "        if ((errorvarchar = 'ERROR')AND(tryGetStatus=1)) then \n" + 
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
			    "                    dbms_output.put_line('dbms_datapump.get_status('||h1||'...)');\n" + 
			    "                end if;\n" + 
			    "                while ind is not null loop\n" + 
			    "                    dbms_output.put_line(le(ind).LogText);\n" + 
			    "                    ind := le.NEXT(ind);\n" + 
			    "                end loop;\n" + 
			    "            end if;\n" + 
			    "        END IF;\n" + 
			    "    EXCEPTION \n" + 
				"    when others then null;\n" +
			    "    END;\n" + 
			    "    BEGIN \n" + 
				"        IF ((errorvarchar = 'ERROR')AND(tryGetStatus=1)) THEN \n" + 
			    "            DBMS_DATAPUMP.DETACH(h1);\n" + 
			    "        END IF;\n" + 
			    "    EXCEPTION \n" + 
			    "    WHEN OTHERS THEN \n" + 
			    "        NULL;\n" + 
			    "    END;\n" + 
		        "    dbms_output.put_line('REMOVE FINAL TRACE TEXT');\n" + 
				"     --Raise;\n" + 
		    "END;\n"+
			"/\n";         
		this.add(_jtp, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JButton _nextButton= new JButton();
		_nextButton.setText("NextPage");
		
		_nextButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Does nothing until onEntry has stored a context.
				if(_dataContext!=null){
					_dataContext.getWizardCallbacks().nextPage();
				}
			}
		});
	}
	/**
	 * Static builder for an estimate-only export block for the model passed in. The block opens a
	 * job at version COMPATIBLE with KEEP_MASTER 0. It applies the object filter for the branch
	 * and the optional flashback setting, sets ESTIMATE_ONLY, starts the job and returns the
	 * handle through the :out bind. A database query is issued on the model's KEY_CNAME connection
	 * to generate the job name.
	 */
	public static String getEstimatePLSQL(final ExtractListModel listModelPassedIn) {
		String schemaName = "No Schema";
		// In DATA-only mode the schema comes from the first item of getList(8); otherwise it comes
		// from the first item of getList(0, {108}). When the list is empty, the literal No Schema
		// remains.
		if (((MetadataEnum) listModelPassedIn.getPropertyValue("DP_KEY_STOREMETA")).equals(MetadataEnum.DATA)) {
			if (listModelPassedIn.getList(8).size() != 0) {
				schemaName = ((ExtractObject) listModelPassedIn.getList(8).get(0)).getDBObject().getSchemaName();
			}
		} else {
			if (listModelPassedIn.getList(0, new int[]{108}).size() != 0) {
				schemaName = ((ExtractObject) listModelPassedIn.getList(0, new int[]{108}).get(0)).getDBObject().getSchemaName();
			}
		}

		String prefixTableName = "";
		if (((MetadataEnum) listModelPassedIn.getPropertyValue("DP_KEY_STOREMETA")).equals(MetadataEnum.DATA) && ((String) listModelPassedIn.getPropertyValue("DP_KEY_BRANCH")).equals("DP_TABLE")) {
			// Each name is wrapped as ''name'', and its quotes are quadrupled because the value is
			// a SQL literal nested inside a PL/SQL literal. For example, O'B becomes ''O''''B'',
			// which PL/SQL reads as 'O''B' and SQL then reads as O'B.
			Iterator<ExtractObject> itTables = ((List<ExtractObject>) (List) listModelPassedIn.getList(8)).iterator();
			while (itTables.hasNext()) {
				prefixTableName += "''" + (itTables.next()).getDBObject().getObjectName().replace("\'", "\'\'\'\'") + "'',";
			}
		} else {
			Iterator<ExtractObject> itTables = ((List<ExtractObject>) (List) listModelPassedIn.getList(0, new int[]{108})).iterator();
			while (itTables.hasNext()) {
				prefixTableName += "''" + (itTables.next()).getDBObject().getObjectName().replace("\'", "\'\'\'\'") + "'',";
			}
		}

		// Without a comma, no table was added and a localized text replaces the list. Otherwise
		// the trailing comma is cut, so ''A'',''B'', becomes ''A'',''B''.
		if (prefixTableName.lastIndexOf(",") == -1) {
			prefixTableName = DpWizardArb.getString("EXP_NO_TABLES");
		} else {
			prefixTableName = prefixTableName.substring(0, prefixTableName.lastIndexOf(","));
		}
		String branch = (String) listModelPassedIn.getPropertyValue("DP_KEY_BRANCH");

		String prefix = "";
		String tablespacePrefix = "";
		String schemaNames = "";
		// Builds the same nested-quote list from DP_SCHEMA_LIST, used later in SCHEMA_EXPR; it
		// stays empty for other branches.
		if (branch.equals("DP_SCHEMA")) {
			String tempPrefix = prefix + "\nDump of schemas from selection:";
			Object[] result = ((List<String>) listModelPassedIn.getPropertyValue("DP_SCHEMA_LIST")).toArray();
			for (Object obj : result) {
				schemaNames += "''" + ((String) obj).replace("\'", "\'\'\'\'") + "'',";
			}
			if (schemaNames.lastIndexOf(",") != -1) {
				schemaNames = schemaNames.substring(0, schemaNames.lastIndexOf(","));
			}
		}

		if (branch.equals("DP_TABLESPACE")) {
			Object[] result = ((List<String>) listModelPassedIn.getPropertyValue("DP_TABLESPACE_LIST")).toArray();
			for (Object obj : result) {
				String s = (String) obj;
				// Concatenating one quote with three quotes gives the same four-quote doubling as
				// the table names.
				tablespacePrefix += "''" + s.replace("\'", "\'" + "\'\'\'") + "'',";
			}
			if (tablespacePrefix.lastIndexOf(",") != -1) {
				tablespacePrefix = tablespacePrefix.substring(0, tablespacePrefix.lastIndexOf(","));
			}
		}
		String excludeSysList = "";
		String excludeRoleList = "";

		// BLOCKS is used unless DP_EXP_BLOCKS is explicitly FALSE, which selects STATISTICS.
		String exportStatements = "BLOCKS";
		if (DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_BLOCKS", Boolean.TRUE).equals(Boolean.FALSE)) {
			exportStatements = "STATISTICS";
		}
		MetadataEnum metaDataOptions = (MetadataEnum) DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_KEY_STOREMETA", MetadataEnum.BOTH);
		
		String fileVersion = null;
		String includeMetadata = "0";
		if (metaDataOptions.equals(MetadataEnum.DATA)) {
			includeMetadata = "0";
		} else {
			includeMetadata = "1";
		}
		String dropOnExport ="         "+"dbms_datapump.set_parameter(handle => h1, name => 'INCLUDE_METADATA', value => " + includeMetadata + "); \n";
		if (metaDataOptions.equals(MetadataEnum.DDL)) {
			dropOnExport =  dropOnExport + "         "+"dbms_datapump.data_filter(handle => h1, name => 'INCLUDE_ROWS', value => 0); \n";
		}
		String whereGlobal = listModelPassedIn.getGlobalWhere();
		String datapumpWhereGlobal = null;
		if ((whereGlobal != null) && (!whereGlobal.trim().equals(""))) {
			datapumpWhereGlobal = "        dbms_datapump.data_filter(handle => h1, name => 'SUBQUERY', value => '" + whereGlobal.replace("\'", "\'\'") + "'); \n";
		} else {
			datapumpWhereGlobal = "";
		}
		String datapumpWhereTables = "";
		Iterator<ExtractObject> itWhere = ((List<ExtractObject>) (List) listModelPassedIn.getList(8)).iterator();
		while (itWhere.hasNext()) {
			ExtractObject currentItem = itWhere.next();
			if ((currentItem.getWhere() != null) && (!currentItem.getWhere().trim().equals(""))) {
				BasicDBObject bdbo = listModelPassedIn.getDBObject(currentItem.getUrl());
				datapumpWhereTables += "        dbms_datapump.data_filter(handle => h1, name => 'SUBQUERY', value => '" + currentItem.getWhere().replace("\'", "\'\'") + "', table_name => '" + bdbo.getObjectName() + "', schema_name => '" + bdbo.getSchemaName().replace("\'", "\'\'") + "'); \n";
			}
		}
		String flashStr = "";
		// Flashback is added only when enabled: by the current SCN when DP_EXP_FLASHBACKSCNBOOL is
		// TRUE (its default), or else by the current sysdate converted to a timestamp.
		if (DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_FLASHBACK_ENABLED", Boolean.FALSE).equals(Boolean.TRUE)) {
			if(DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_FLASHBACKSCNBOOL", Boolean.TRUE).equals(Boolean.TRUE)){
				flashStr =  "        dbms_datapump.set_parameter(handle => h1, name => 'FLASHBACK_SCN', value => dbms_flashback.get_system_change_number); \n";
			}else{
				flashStr =  "        dbms_datapump.set_parameter(handle => h1, name => 'FLASHBACK_TIME', value => 'to_timestamp(TO_CHAR(sysdate,''YYYY-MM-DD hh24.mi.ss''),''YYYY-MM-DD hh24.mi.ss'')'); \n";
			}
		}
		Boolean dirFileListIsSelected 	= (Boolean)DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_INCLUDE_SELECTED", Boolean.TRUE);
		Boolean useDirectoryObjectsToInclude = 	(Boolean)DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", Boolean.FALSE);
		String exportFilter = "";
		if (useDirectoryObjectsToInclude){
			 ArrayList<String[]>filePathAndNames = (ArrayList<String[]>)DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<String[]>());
			 String paths = "";
			 for ( String[] filePathAndName2 : filePathAndNames) {
				 if((filePathAndName2[1] != null) && (!filePathAndName2[1].equals(""))){
					 exportFilter = exportFilter + "    dbms_datapump.metadata_filter(handle => h1, name => 'NAME_EXPR', value => '" + filePathAndName2[1].replace("\'", "\'\'") + "', object_type => '" + filePathAndName2[0] + "'); \n";
				 }
				 if  ((dirFileListIsSelected)||((!dirFileListIsSelected)&&(filePathAndName2[1]==null || filePathAndName2[1].equals("")))){
					 paths = paths + "''" + filePathAndName2[0] +  "'',";
				 }
			 }
			 String thePathExpr = null;
			 if(!paths.equals("")){
					if(dirFileListIsSelected){
						thePathExpr = "INCLUDE_PATH_EXPR";
					}else{
						thePathExpr = "EXCLUDE_PATH_EXPR";
					}
				 exportFilter = exportFilter + "    dbms_datapump.metadata_filter(handle => h1, name => '"+thePathExpr+"', value => 'IN(" + paths.substring(0, paths.lastIndexOf(",")) + ")'); \n";
			}
		 }
		
		// Maps the wizard branch to the Data Pump job_mode: DP_DATABASE to FULL, DP_TABLESPACE to
		// TABLESPACE, DP_SCHEMA to SCHEMA and DP_TABLE to TABLE; any other value passes through
		// unchanged.
		String branch1 = (String) listModelPassedIn.getPropertyValue("DP_KEY_BRANCH");
		if (branch1.equals("DP_DATABASE")) {
			branch1 = "FULL";
		} else if (branch1.equals("DP_TABLESPACE")) {
			branch1 = "TABLESPACE";
		} else if (branch1.equals("DP_SCHEMA")) {
			branch1 = "SCHEMA";
		} else if (branch1.equals("DP_TABLE")) {
			branch1 = "TABLE";
		}
		String objectWhat = "";

		// Table mode filters by the single schema found above plus the table-name list; schema and
		// tablespace modes filter by their lists; FULL mode adds no object filter.
		if (branch.equals("DP_TABLE")) {
			objectWhat = "    dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN(''" + schemaName.replace("\'", "\'\'\'\'") + "'')'); \n" + "    dbms_datapump.metadata_filter(handle => h1, name => 'NAME_EXPR', value => 'IN(" + prefixTableName + ")'); \n";
		} else if (branch.equals("DP_SCHEMA")) {
			objectWhat = "    dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN(" + schemaNames + ")'); \n";
		} else if (branch.equals("DP_TABLESPACE")) {
			objectWhat = objectWhat + "    dbms_datapump.metadata_filter(handle => h1, name => 'TABLESPACE_EXPR', value => 'IN(" + tablespacePrefix + ")'); \n";
		}

		String encryptionstring = "";
		
        String jname = "";
        // Asks the scheduler for a fresh job name with the EXP_SD_ prefix, passes a non-empty
        // result through superSysdate, and stores it under EXP_GEN_ESTIMATE_NAME, where it can be
        // read back after the call.
        jname = DBUtil.getInstance((String)listModelPassedIn.getPropertyValue("KEY_CNAME")).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME('EXP_SD_') from dual", new HashMap<>());

		if (!jname.equals("")) {
			jname = DpWizCommon.superSysdate(listModelPassedIn, jname,true);
		}
		listModelPassedIn.setProperty("EXP_GEN_ESTIMATE_NAME", jname);
		String plsqa;
		// An empty generated name leaves job_name out of open, so the server picks the name.
		if (jname.equals("")) {
			plsqa = "    h1 := dbms_datapump.open (operation => 'EXPORT', job_mode => '" + branch1 + "', version => 'COMPATIBLE'); \n";
		} else {
			plsqa = "    h1 := dbms_datapump.open (operation => 'EXPORT', job_mode => '" + branch1 + "', job_name => '" + jname.replace("\'", "\'\'") + "', version => 'COMPATIBLE'); \n";
		}
		// The parallel degree is spliced in as text from DP_EXP_THREAD_NUMBER, default 1, so it
		// must hold a number. The handle is returned through the :out bind so the caller can
		// follow the job.
		String retString =
				"Declare\n" + 
				"      jobState  user_datapump_jobs.state%TYPE := 'INITIAL';\n" + 
				"      sts ku$_Status;\n" + 
				"      h1 number;\n" + 
				"      js ku$_JobStatus;\n" + 
				"begin\n" + 
	             plsqa + 
				"         dbms_datapump.set_parallel(handle => h1, degree => " + ((String)DpWizCommon.getOrInitializeList(listModelPassedIn, "DP_EXP_THREAD_NUMBER", "1")) + "); \n" + 
				"         dbms_datapump.set_parameter(handle => h1, name => 'KEEP_MASTER', value => 0); \n" +
				objectWhat + 
				flashStr +
				"         dbms_datapump.set_parameter(handle => h1, name => 'DATA_ACCESS_METHOD', value => 'AUTOMATIC'); \n" + 
				"         dbms_datapump.set_parameter(handle => h1, name => 'ESTIMATE', value => '"+exportStatements+"'); \n" +
				"         dbms_datapump.set_parameter(handle => h1, name => 'ESTIMATE_ONLY', value => 1); \n" +
				"         dbms_datapump.start_job(handle => h1, skip_current => 0, abort_step => 0); \n"+
				"         :out:=h1;\n"+
				"END;";
				
		 return retString;
	}
	
	/**
	 * Wraps text in a label with the attribute icon, for option rows of the tree.
	 */
	private JLabel jLableWithAttribute(String arg) {
		JLabel attribute = new JLabel(arg);
		attribute.setIcon(OracleIcons.getIcon("attribute.png"));
		return attribute;
	}
	/**
	 * Wraps text in a label with the save icon, for file-related rows.
	 */
	private JLabel jLableWithDisk(String arg) {
		JLabel attribute = new JLabel(arg);
		attribute.setIcon(OracleIcons.getIcon("filesave.png"));
		return attribute;
	}

	/**
	 * Appends one folder of option rows to top and returns top. Every value is read with
	 * DpWizCommon.getOrInitializeList and a default matching the one onEntryTask uses for the
	 * script, so the tree describes the settings the script applies.
	 */
	public DefaultMutableTreeNode getPostListModelOpts(final DefaultMutableTreeNode top){
		JLabel attribute;
		DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(""+DpWizardArb.getString("EXP_FLASHBACK_OPTIONS_STEP"));
		String branch1 = null;
		String branch = (String) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_BRANCH","DP_TABLE");
		if (branch.equals("DP_DATABASE")) {
			branch1 = DpWizardArb.getString("EXP_DATABASE");
		} else if (branch.equals("DP_TABLESPACE")) {
			branch1 = DpWizardArb.getString("EXP_TABLESPACE");
		} else if (branch.equals("DP_SCHEMA")) {
			branch1 = DpWizardArb.getString("EXP_SCHEMA");
		} else if (branch.equals("DP_TABLE")) {
			branch1 = DpWizardArb.getString("EXP_TABLE");
		}
		attribute = jLableWithAttribute(DpWizardArb.format("EXP_TYPE", branch1));
		folderNode.add(new DefaultMutableTreeNode(attribute));

		MetadataEnum metaDataOptions = (MetadataEnum) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_STOREMETA", MetadataEnum.BOTH);;
		String ddlNodeName = "";
		switch (metaDataOptions) {
		case BOTH:
			ddlNodeName = DpWizardArb.getString("EXP_DDL_COMBO_BOTH");
			break;
		case DATA:
			ddlNodeName = DpWizardArb.getString("EXP_DDL_COMBO_DATA");
			break;
		case DDL:
			ddlNodeName = DpWizardArb.getString("EXP_DDL_COMBO_DLL");
			break;
		}
		attribute=jLableWithAttribute(DpWizardArb.format("EXP_DDL_LABEL_ARG", ddlNodeName));
		folderNode.add(new DefaultMutableTreeNode(attribute));

		attribute=jLableWithAttribute(DpWizardArb.format("EXP_THREADS", (String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_THREAD_NUMBER", "1")));
		folderNode.add(new DefaultMutableTreeNode(attribute));
		// The log row is shown unless logging was switched off; directory and file fall back to
		// DATA_PUMP_DIR and EXPDAT.LOG.
		if(((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOG_ENABLED", Boolean.TRUE)).equals(Boolean.TRUE)){
			attribute=jLableWithDisk(DpWizardArb.format("EXP_LOG_FILE_ARG", (String)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGDIR", "DATA_PUMP_DIR")+" "+(String)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGFILE", "EXPDAT.LOG")));
	    	folderNode.add(new DefaultMutableTreeNode(attribute));
		}

		ArrayList<String[]> dirs = new ArrayList<String[]>() ;
		Connection conn1=null;
		try {
			conn1 = Connections.getInstance().getConnection((String) _listModel.getPropertyValue("KEY_CNAME"));
		} catch (DBException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
		// The default dump file entry is offered only when no connection is available or the
		// database is 10.2 or later; otherwise the default list is empty and the no-output-files
		// row appears.
		if((conn1==null)||(RaptorVersionTracker.getDbVersion(conn1).compareTo(new Version("10.2"))>=0)){
			dirs.add(new String[] {"DATA_PUMP_DIR","EXPDAT%U.DMP", ""});
		}		
		ArrayList<String[]> outputFiles = (ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_OUTDIRFILESIZE", dirs); 
		if (outputFiles.size() == 0) {
			attribute=jLableWithDisk(DpWizardArb.getString("EXP_NO_OUTPUT_FILES"));
			folderNode.add(new DefaultMutableTreeNode(attribute));
		}
		for (String outputFileInfo[] : (ArrayList<String[]>)outputFiles) {
			// A size is shown only for three-element entries with a non-empty third element, the
			// same element onEntryTask turns into filesize.
			if ((outputFileInfo.length==3) && (outputFileInfo[2]!=null) && (!outputFileInfo[2].equals(""))){
				attribute = jLableWithDisk(DpWizardArb.format("EXP_OUTPUT_FILE_WITH_SIZE", outputFileInfo[0], outputFileInfo[1],outputFileInfo[2]));
			}else{
				attribute = jLableWithDisk(DpWizardArb.format("EXP_OUTPUT_FILE", outputFileInfo[0], outputFileInfo[1]));
			}
			folderNode.add(new DefaultMutableTreeNode(attribute));
		}	
		if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_REUSEDUMP_FILE", Boolean.FALSE)).equals(Boolean.TRUE)) {
			attribute=jLableWithDisk(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("EXP_REUSE_LABEL"), DpWizardArb.getString("EXP_TRUE")));
			folderNode.add(new DefaultMutableTreeNode(attribute));
		}
		if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_APPENDSYSDATEDUMPFILE", Boolean.FALSE)).equals(Boolean.TRUE)) {
			attribute=jLableWithDisk(DpWizardArb.getString("EXP_APPEND_DATE"));
			folderNode.add(new DefaultMutableTreeNode(attribute));
		}
		Boolean dirFileListIsSelected 	= (Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_SELECTED", Boolean.TRUE);

		if ((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", Boolean.FALSE)){
			 ArrayList<String[]>filePathAndNames = (ArrayList<String[]>)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<String[]>());
			if (dirFileListIsSelected){
				attribute=jLableWithAttribute(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), DpWizardArb.getString("EXP_INCLUDE_LABEL")));
			}else{
				attribute=jLableWithAttribute(DpWizardArb.format("IMP_OPTION_LABEL_VALUE", DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), DpWizardArb.getString("EXP_EXCLUDE_LABEL")));
			}
			folderNode.add(new DefaultMutableTreeNode(attribute));
			
			 for ( String[] filePathAndName2 : filePathAndNames) {
				attribute = jLableWithAttribute(DpWizardArb.format("IMP_INCLUDE_EXCLUDE_SETTING_VALUE", filePathAndName2[0], filePathAndName2[1]));
				folderNode.add(new DefaultMutableTreeNode(attribute));
			 }
		 }
		
		
		if (DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_FLASHBACK_ENABLED", Boolean.FALSE).equals(Boolean.TRUE)) {
			if(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_FLASHBACKSCNBOOL", Boolean.TRUE).equals(Boolean.TRUE)){
				attribute = jLableWithAttribute(DpWizardArb.format("EXP_READ_CONSISTANT_FORMAT_ONE_ARG", DpWizardArb.getString("EXP_BY_SCN")));
			}else{
				attribute = jLableWithAttribute(DpWizardArb.format("EXP_READ_CONSISTANT_FORMAT_ONE_ARG", DpWizardArb.getString("EXP_BY_DATE")));
			}
			folderNode.add(new DefaultMutableTreeNode(attribute));
		}

		String imidate_value = "";
		// Immediate is the default. Otherwise DP_EXP_MONTHLY_YEARLY equal to 1 is reported as a
		// single later run and any other value as a repeating schedule.
		if(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_RBIMMEDIATE", Boolean.TRUE).equals(Boolean.TRUE)){
			imidate_value = DpWizardArb.getString("EXP_SCHED_IMMEDIATE");
		}else{
			if(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_MONTHLY_YEARLY", new Integer(1)).equals(new Integer(1)) ) {
				imidate_value =  DpWizardArb.getString("EXP_SCHED_LATER");
			}else {
				imidate_value = DpWizardArb.getString("EXP_SCHED_REPEAT");
			}
		}
        attribute=jLableWithAttribute(imidate_value);
        folderNode.add(new DefaultMutableTreeNode(attribute));

        String embor_file1 = DpWizardArb.getString("LABEL_FALSE");
        if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", false)).equals(Boolean.TRUE) ) {
        	embor_file1 = DpWizardArb.getString("LABEL_TRUE");
        }
        attribute = jLableWithAttribute(DpWizardArb.format("LABEL_ISFORDWCS", embor_file1));
    	folderNode.add(new DefaultMutableTreeNode(attribute));

    	// With transfer on, the row names the target connection, the URL under EXP_OUT_11 and the
    	// value under EXP_OUT_10; the URL built here is the fallback when EXP_OUT_11 is unset.
    	if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", false)).equals(Boolean.TRUE)) {
    		URL url = null;
    		try {
				url = new URL("https://localhost");
			} catch (MalformedURLException e) {
				Logger.getLogger(this.getClass().getName()).severe(e.getMessage());
			}
    		attribute = jLableWithAttribute(DpWizardArb.format("ADWC_FILE_TRANSFER_ON", Connections.getConnectionName(
    				(String) DpWizCommon.getOrInitializeList(_listModel, "EXP_OUT_1", "")) , 
            		((URL)DpWizCommon.getOrInitializeList(_listModel, "EXP_OUT_11", url)).toString(),
            		(String) DpWizCommon.getOrInitializeList(_listModel, "EXP_OUT_10", ""))); 
	    } else {
			attribute = jLableWithAttribute(DpWizardArb.getString("ADWC_FILE_TRANSFER_OFF"));
    	}
    	folderNode.add(new DefaultMutableTreeNode(attribute));
    	// The full-import row is on only when transfer and EXP_CHECK_DO_IMPORT are both TRUE.
    	if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", false)).equals(Boolean.TRUE) && ((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_CHECK_DO_IMPORT", false)).equals(Boolean.TRUE)) {
    		attribute = jLableWithAttribute(DpWizardArb.getString("ADWC_FULL_IMPORT_ON"));	    	
	    } else {
			attribute = jLableWithAttribute(DpWizardArb.getString("ADWC_FULL_IMPORT_OFF"));
    	}
    	folderNode.add(new DefaultMutableTreeNode(attribute));
    	
    	folderNode.add(new DefaultMutableTreeNode("VERSION - " + (String) DpWizCommon.getOrInitializeList(_listModel, "EXP_FILE_VERSION", "COMPATIBLE")));

        String encrypt_password01 = DpWizardArb.getString("LABEL_FALSE");
        char[] noPassword = new char[0];

        // Only whether a password exists is shown, never its characters: TRUE needs encryption
        // enabled and a non-empty password array.
        if ((((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPT_ENABLE", Boolean.FALSE)).booleanValue() == true) && (((char[])DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPTION_PASSWORD", noPassword)).length != 0)){
        	encrypt_password01 = DpWizardArb.getString("LABEL_TRUE");
        }
        attribute = jLableWithAttribute(DpWizardArb.format("LABEL_ISFORENCRYPTIONPASSORD", encrypt_password01));
    	folderNode.add(new DefaultMutableTreeNode(attribute));

        String encryptOnly01 = DpWizardArb.getString("LABEL_FALSE");
        if ((((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPT_ENABLE", Boolean.FALSE)).booleanValue() == true) && (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPTION_TRANSPARENT", Boolean.FALSE)).booleanValue() == true)){
        	encryptOnly01 = DpWizardArb.getString("LABEL_TRUE");
        }
         attribute = jLableWithAttribute(DpWizardArb.format("LABEL_ISFORTRANSPARENT", encryptOnly01));
     	folderNode.add(new DefaultMutableTreeNode(attribute));

		top.add(folderNode);
		return top;
	}
	
	/**
	 * Adds the connections node from the helper and, when object storage transfer is on, a row
	 * naming the connection stored under EXP_OUT_1. Returns top.
	 */
	public DefaultMutableTreeNode getPreListModelOpts(final DefaultMutableTreeNode top){
		JLabel attribute;
		DefaultMutableTreeNode conns = _listModelHelper.getConnectionsNode();
		top.add(conns);

		String exb_file = "";
		if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", false)).equals(Boolean.TRUE)) {
			String dis = Connections.getConnectionName((String) DpWizCommon.getOrInitializeList(_listModel, "EXP_OUT_1", ""));
			attribute = new JLabel (DpWizardArb.format("EXP_IMP_CONN", dis));
			attribute.setIcon(OracleIcons.getIcon("database.png"));
			top.add(new DefaultMutableTreeNode(attribute));		
	  }
		return top;
	}

	/**
	 * Builds the whole summary tree under a root named name. The order is pre options, the
	 * where-clause folder, the branch contents, then the post options. Requires onEntry to have
	 * set _listModel and _listModelHelper.
	 */
	public DefaultTreeModel getLocalSummaryTreeModel(String name) {
		DDLTypes types = _listModel.getDDLTypes();
		// These display flags are set on the model's DDL types before any node below is built.
		types.setShow(false);
		types.setShowTable(true);
		DefaultMutableTreeNode local = new DefaultMutableTreeNode(name);
		getPreListModelOpts(local);
		DefaultMutableTreeNode v = _listModelHelper.getDataNode();
		int bool = 0;
		// bool becomes 1 as soon as one item of getList(8) has a non-empty where clause; later
		// items are not checked.
		Iterator<ExtractObject> itWhereExtractObj = ((List<ExtractObject>) (List) _listModel.getList(8)).iterator();		
    	while (itWhereExtractObj.hasNext()) {
			ExtractObject currentItem = itWhereExtractObj.next();
			if ((currentItem.getWhere() != null) && (!currentItem.getWhere().equals(""))){			
				bool = 1;
				break;
			}
		}
		if (v != null) {
			v.getUserObject();
			DefaultMutableTreeNode where = new DefaultMutableTreeNode(DpWizardArb.getString("EXP_TABLES_WITH_WHERE_CLAUSE"));
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) (v).getFirstChild();
			// When some table has a where clause, the first child of the data node and then each
			// following sibling are moved under the where folder until none remain. Otherwise the
			// folder holds a single no-where-clauses row.
			if ((child != null) && (bool == 1)) {
				// adding a node detaches it from its parent, so fetch the sibling first
				DefaultMutableTreeNode next = child.getNextSibling();
				where.add(child);
				while (bool == 1) {
					child = next;
					if (child != null) {
						next = child.getNextSibling();
						where.add(child);
					} else {
						break;
					}
				}
			} else {
				JLabel attribute = new JLabel(DpWizardArb.getString("EXP_NO_WHERE_CLAUSES"));
				attribute.setIcon(OracleIcons.getIcon("attribute.png"));
				where.add(new DefaultMutableTreeNode(attribute));
			}
			JLabel attribute;
			String whereGlobal = _listModel.getGlobalWhere();
			// The global where clause, when set, is added as one more row of the same folder.
			if ((whereGlobal != null) && (!whereGlobal.equals(""))) {
				attribute = new JLabel(DpWizardArb.format("EXP_GLOBAL_WHERE", whereGlobal));
				attribute.setIcon(OracleIcons.getIcon("attribute.png"));
				where.add(new DefaultMutableTreeNode(attribute));
			}else{
				whereGlobal="";
			}
			local.add(where);
		}
		// Table mode shows the helper's metadata node when present. The other modes build a node
		// listing the names in the branch's property list with a matching icon; database mode
		// shows one full-database row.
		if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLE")) {
			DefaultMutableTreeNode meta = _listModelHelper.getMetaNode();
			if (meta!=null){
				local.add(meta);
			}
		} else {
			String loc = null;
			String bt = null;
			String key = null;
			
			if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_TABLESPACE")) {
				loc ="Tablespace";
				bt = "tablespace.png";
				key = "DP_TABLESPACE_LIST";
			} else if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_SCHEMA")) {
				loc = "Schema";
				bt = "user.png";
				key = "DP_SCHEMA_LIST";
			}else if (_listModel.getPropertyValue("DP_KEY_BRANCH").equals("DP_DATABASE")) {
				loc = "Database";
				bt = "database.png";
				key = null;
			}
			DefaultMutableTreeNode tn = new DefaultMutableTreeNode(loc);
			if (key != null) {
				List<String> schemaNameList = (List<String>)  _listModel.getPropertyValue(key);
				JLabel tus;
				for (String s : schemaNameList) {
					tus = new JLabel(s);
					tus.setIcon(OracleIcons.getIcon(bt));
					tn.add(new DefaultMutableTreeNode(tus));
				}
			}else{
				JLabel tus= new JLabel(DpWizardArb.getString("EXP_FULL_DATABASE"));
				tus.setIcon(OracleIcons.getIcon("attribute.png"));
				tn.add(new DefaultMutableTreeNode(tus));
			}
			local.add(tn);
    	}	
		getPostListModelOpts(local);
		DefaultTreeModel tm = new DefaultTreeModel(local);
		return tm;
	}

	/**
	 * Saves the context and model, shows the summary tree at once, then renders the script in a
	 * modal background task. Wizard buttons are disabled before the task is queued and re-enabled
	 * only when it succeeds, so the user cannot leave the page mid-build.
	 */
	public void onEntry(TraversableContext dataContext) {
		_dataContext = dataContext;
		_listModel = (ExtractListModel) dataContext.get("KEY_EXPORT_OBJECTS");
		_listModelHelper= new ExtractListModelHelper(_listModel);
		DDLTypes types = _listModel.getDDLTypes();
		DefaultTreeModel summaryModel = getLocalSummaryTreeModel(DpWizardArb.getString("EXP_DATAPUMP_SUMMARY"));
		_summaryLocal.setModel(summaryModel);
		_summaryLocal.validate();
		
		super.onEntry(dataContext);
		final String connectionName = (String) _listModel.getPropertyValue("KEY_CNAME");
		
		DatabaseQueryTask<String> task = new DatabaseQueryTask<String>(DpWizardArb.getString("EXP_BUILDING_PLSQL_SCRIPT"),
				IRaptorTaskRunMode.MODAL, false, false) {

			protected String doWork() throws TaskException {
				// The connection is locked for the whole build, because onEntryTask runs queries
				// on it, and it is unlocked in finally even when the build throws. If the lock
				// cannot be taken, the task fails with an empty exception.
				if (Connections.getInstance().lock(connectionName)) {
					try {
						return onEntryTask();
					} catch (TraversalException e) {
						throw new TaskException(e);
					} finally {
						Connections.getInstance().unlock(connectionName);
					}
				}
				throw new TaskException(new Exception());
			}

			@Override
			public boolean cancel() {
				return super.cancel();
			}

			public String getQuery() {
				return DpWizardArb.getString("EXP_BUILDING_PLSQL_SCRIPT");
			}

			public String getConnectionName() {
				return (String) _listModel.getPropertyValue("KEY_CNAME");
			}
		};

		// Task events arrive off the event thread, so each handler moves its UI work onto the
		// Swing thread with invokeLater.
		task.getDescriptor().addListener(new RaptorTaskAdapter() {
			@Override
			public void taskFinished(final RaptorTaskEvent rte) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						TraversalException error = null;
						String stringErroIfRunning = null;
						String plsql = null;
						try {
							try {
								// getResult rethrows a failure of doWork as ExecutionException,
								// which is turned into a dialog below; only success reaches the
								// button re-enabling.
								plsql = task.getResult();
								onEntryTaskUI(plsql);
								// Enables Back and Finish, leaves Next off, matching the disabled
								// state set before the task started.
								_dataContext.getWizardCallbacks().wizardEnableButtons(true, false, true);
								return;
							} catch (InterruptedException e) {
								stringErroIfRunning = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
								error = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), stringErroIfRunning);
							} catch (ExecutionException e) {
								stringErroIfRunning = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
								error = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), stringErroIfRunning);
							}
							if (error != null) {
								error.showMessageDialog(DpExpWizSummary.this);
								return;
							}
						} catch (Exception cantClose2) {
						}
					}
				});
			}

			@Override
			public void taskFailed(RaptorTaskEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						TraversalException error = null;
						String stringErroIfRunning = DpWizardArb.getString("IMP_TASK_FAILED");
						error = new TraversalException(DpWizardArb.getString("IMP_TASK_FAILED"), stringErroIfRunning);
						error.showMessageDialog(DpExpWizSummary.this);
						return;
					}
				});
			}

			public void taskCancelled(RaptorTaskEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						TraversalException error = null;
						String stringErroIfRunning = DpWizardArb.getString("IMP_TASK_CANCELLED");
						error = new TraversalException(DpWizardArb.getString("IMP_TASK_CANCELLED_CANCEL_WIZARD"), stringErroIfRunning);
						error.showMessageDialog(DpExpWizSummary.this);
						return;
					}
				});
			}
		});		
		
		// Buttons must be disabled before addTask, since the task may finish and re-enable them at
		// any time afterwards.
		_dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
		RaptorTaskManager.getInstance().addTask(task);		
	}	
	/**
	 * Returns an empty string for null or empty code. Otherwise it wraps code in a block whose
	 * handler swallows success_with_info, a name that is declared only inside the generated export
	 * block, so the result compiles only when placed there.
	 */
	String ignoreMoreInfo(String code){
		if(code==null||code.equals("")){
			return "";
		}else{
			return "BEGIN\n"+code+"EXCEPTION\nWHEN success_with_info then null;\nEND;\n";
		}
	}
	/**
	 * Renders the export block and returns the displayed script, _start + block +
	 * _endNoExceptionBlock. As a side effect it sets _toRun to _start plus the scheduled form from
	 * schedule(), or records _scheduleException. It runs on the background task thread and issues
	 * database calls on the model's connection.
	 */
	public String onEntryTask() throws TraversalException {
		
		Version file_version = null;
		String schemaNameTemp = "";
		String schemaName = "No Schema";	

		// Same schema choice as getEstimatePLSQL: first item of getList(8) in DATA mode, else
		// first item of getList(0, {108}).
		if (((MetadataEnum) _listModel.getPropertyValue("DP_KEY_STOREMETA")).equals(MetadataEnum.DATA)) {
			if (_listModel.getList(8).size() != 0) {
				schemaName = ((ExtractObject) _listModel.getList(8).get(0)).getDBObject().getSchemaName();
			}

		} else {
			if (_listModel.getList(0, new int[]{108}).size() != 0) {
				schemaName = ((ExtractObject) _listModel.getList(0, new int[]{108}).get(0)).getDBObject().getSchemaName();
			}
		}

		String prefixTableName = "";
		if (((MetadataEnum) _listModel.getPropertyValue("DP_KEY_STOREMETA")).equals(MetadataEnum.DATA) && ((String) _listModel.getPropertyValue("DP_KEY_BRANCH")).equals("DP_TABLE")) {

			Iterator<ExtractObject> itTables = ((List<ExtractObject>) (List) _listModel.getList(8)).iterator();
			while (itTables.hasNext()) {
				prefixTableName += "''" + itTables.next().getDBObject().getObjectName().replace("\'", "\'\'\'\'") + "'',";
			}
		} else {
			Iterator<ExtractObject> itTables = ((List<ExtractObject>) (List) _listModel.getList(0, new int[]{108})).iterator();
			while (itTables.hasNext()) {
				prefixTableName += "''" + itTables.next().getDBObject().getObjectName().replace("\'", "\'\'\'\'") + "'',";
			}
		}

		// With no tables, the fixed text None chosen is used instead of a localized one.
		if (prefixTableName.lastIndexOf(",") == -1) {
			prefixTableName = "None chosen";
		} else {
			prefixTableName = prefixTableName.substring(0, prefixTableName.lastIndexOf(","));
		}
		String branch = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");

		String prefix = "";
		String tablespacePrefix = "";
		String schemaNames = "";
		if (branch.equals("DP_SCHEMA")) {
			Object[] result = ((List<String>) _listModel.getPropertyValue("DP_SCHEMA_LIST")).toArray();
			for (Object obj : result) {
				schemaNames += "''" + ((String) obj).replace("\'", "\'\'\'\'") + "'',";
			}
			if (schemaNames.lastIndexOf(",") != -1) {
				schemaNames = schemaNames.substring(0, schemaNames.lastIndexOf(","));
			}
		}

		if (branch.equals("DP_TABLESPACE")) {
			Object[] result = ((List<String>) _listModel.getPropertyValue("DP_TABLESPACE_LIST")).toArray();
			for (Object obj : result) {
				String s = (String) obj;
				tablespacePrefix += "''" + s.replace("\'", "\'" + "\'\'\'") + "'',";
			}
			if (tablespacePrefix.lastIndexOf(",") != -1) {
				tablespacePrefix = tablespacePrefix.substring(0, tablespacePrefix.lastIndexOf(","));
			}
		}

		String instead_of_logfile_fff="";

		// Adds the log file as filetype 3 unless logging is off. Double quotes are stripped and
		// single quotes doubled before superSysdate. Its result is spliced in without surrounding
		// quotes, so it must already be a PL/SQL expression.
		if (DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOG_ENABLED", Boolean.TRUE).equals(Boolean.TRUE)) {
			instead_of_logfile_fff = 
			 "    dbms_datapump.add_file(handle => h1, filename => "+
			 DpWizCommon.superSysdate(_listModel, ((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGFILE", "EXPDAT.LOG")).replaceAll("\"", "").replace("\'", "\'\'"),false) +
			 ", directory => '" + DpWizCommon.stripDir(((String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_LOGDIR", "DATA_PUMP_DIR")),false).replace("\'", "\'\'") + "', filetype => 3); \n";
		}
		String dir_file = "";
		ArrayList<String[]> dirs = new ArrayList<String[]>() ;
		Connection conn1=null;
		try {
			conn1 = Connections.getInstance().getConnection((String) _listModel.getPropertyValue("KEY_CNAME"));
		} catch (DBException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}

		// file_version stays null without a connection; the reuse and removal checks below treat
		// null as 11.0 or later.
		if(conn1==null){
				dirs.add(new String[] {"DATA_PUMP_DIR","EXPDAT%U.DMP", ""});
		}else{
				file_version = RaptorVersionTracker.getDbVersion(conn1);
				if(file_version.compareTo(new Version("10.2"))>=0){
					dirs.add(new String[] {"DATA_PUMP_DIR","EXPDAT%U.DMP", ""});
				}
		}
		ArrayList<String[]> outputFiles = (ArrayList<String[]>) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_OUTDIRFILESIZE", dirs); 

		// Wraps the numbered-file checks in a loop of i from 1 to 99; toR is i padded to two
		// digits, so 7 becomes 07 and 12 stays 12.
		String versionHeader = "    Declare\n"+
				"        i number;\n"+
				"        toR varchar2(100);\n"+
				"        dfe BOOLEAN;\n"+
				"        out1 number;\n"+
				"        out2 binary_integer;\n" + 
				"    BEGIN\n"+
				"        for i in 1..99\n"+
				"        loop\n"+
				"            BEGIN\n"+
				"                if (i<10) then\n"+
				"                    toR := '0'||i;\n"+
				"                else \n"+
				"                    toR := i;\n"+
				"                end if;\n" ;
		String versionFooter = "            END;\n"+
				"        END LOOP;\n"+
				"    END;\n";
		String normalOut = "    Declare\n" + 
				"        dfe BOOLEAN;\n" +
				"        out1 number;\n" +
				"        out2 binary_integer;\n" + 
				"    BEGIN\n";
		String normalFooter = "    END;\n";
		String VERSIONED = "";
		String NONVERSIONED = "";
		String sizeOfDumpFile = "";


		// Each entry is directory, file name and optional size in megabytes. Each produces one
		// add_file call, plus an existence check and removal for the pre-11.0 path.
		for (String outputFile[]: (ArrayList<String[]>)outputFiles) {
			// A size of 2000 becomes filesize => '2000M'; an empty or missing size falls back to
			// 500M.
			if ((outputFile[2]!=null) && (!outputFile[2].equals(""))) {
				sizeOfDumpFile = "filesize => '" + outputFile[2].replace("\'", "\'\'") + "M',";
			}else{
				sizeOfDumpFile = "filesize => '500M', ";
			}
			String reuse_format = "";
			// reusefile is added only when reuse is requested and the database is 11.0 or later,
			// or its version is unknown.
			if (((file_version==null)||(file_version.compareTo(new Version("11.0"))>=0))&&(((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_REUSEDUMP_FILE", Boolean.FALSE)).equals(Boolean.TRUE))) {
				reuse_format = ", reusefile => 1";
			}
			int filetype = 1;
			// A directory value starting with CREDENTIAL: makes the file filetype 5 instead of the
			// dump filetype 1.
			if (outputFile[0].startsWith("CREDENTIAL:")){
				filetype = 5;
			}
			String directory = ", directory => '" + DpWizCommon.stripDir(outputFile[0],true).replace("\'", "\'\'") + "'";
			// The literal values NULL and CREDENTIAL:NULL produce an unquoted NULL directory
			// rather than a quoted name.
			if (outputFile[0].equals("NULL") || outputFile[0].equals("CREDENTIAL:NULL")) {
				directory = ", directory => NULL";
			}
			dir_file = dir_file + "    dbms_datapump.add_file(handle => h1, filename => " +
			DpWizCommon.superSysdate(_listModel, outputFile[1].replace("\'", "\'\'") ,false)+
			directory + ", " +
			sizeOfDumpFile + " filetype => " +filetype +
			reuse_format + "); \n";
    		String found="";
	    	// %u is checked after %U, so a name containing both is substituted on %u.
	    	if (outputFile[1].contains("%U")){
	    		found="%U";
	    	}
	    	if (outputFile[1].contains("%u")){
	    		found="%u";
			}
			if (!found.equals("")){
				// numbered dump files: check each of the possible substitutions
				VERSIONED = VERSIONED + 
						"                utl_file.fgetattr('"+outputFile[0].replace("\'", "\'\'")+"',"+
						"replace('"+outputFile[1].replace("\'", "\'\'")+"','"+found+"', toR)"+
						",dfe,out1,out2);\n"+
						"                IF (dfe) THEN \n"+
						"                    utl_file.fremove('"+outputFile[0].replace("\'", "\'\'")+"',"+
						"replace('"+outputFile[1].replace("\'", "\'\'")+"','"+found+"', toR));\n"+
						"                END IF;\n";
				continue;
			}
    		// A plain name is checked once and removed if utl_file.fgetattr reports that it
    		// exists.
    		NONVERSIONED =  NONVERSIONED +  "        utl_file.fgetattr('"+outputFile[0].replace("\'", "\'\'")+"','"+outputFile[1].replace("\'", "\'\'")+"',dfe,out1,out2);\n        IF (dfe) THEN \n"+
    		"          utl_file.fremove('"+outputFile[0].replace("\'", "\'\'")+"','"+outputFile[1].replace("\'", "\'\'")+"');\n        END IF;\n";
		}
		String fresh_file_test = "";
		// Each part is added only when it has content, so with no files fresh_file_test stays
		// empty and no removal block is emitted.
		if (!VERSIONED.equals("")){
			fresh_file_test = fresh_file_test + versionHeader+
			VERSIONED + versionFooter;
		}
		if (!NONVERSIONED.equals("")){
			fresh_file_test = fresh_file_test + normalOut+ 
			NONVERSIONED + normalFooter;
		}		
		
		String instead_of_estimate = "BLOCKS";
		if (DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_BLOCKS", Boolean.TRUE).equals(Boolean.FALSE)) {
			instead_of_estimate = "STATISTICS";
		}

		MetadataEnum metaDataOptions = (MetadataEnum) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_STOREMETA", MetadataEnum.BOTH);
		String ddlNodeName = "";
		String includeMetadata = "0";
		if (metaDataOptions.equals(MetadataEnum.DATA)) {
			includeMetadata = "0";
		} else {
			includeMetadata = "1";
		}
		// INCLUDE_METADATA is 0 only for DATA; DDL keeps metadata and also filters out every row
		// with INCLUDE_ROWS 0.
		String dropOnExport = "    dbms_datapump.set_parameter(handle => h1, name => 'INCLUDE_METADATA', value => " + includeMetadata + "); \n";
		if (metaDataOptions.equals(MetadataEnum.DDL)) {
			dropOnExport =  dropOnExport + "    dbms_datapump.data_filter(handle => h1, name => 'INCLUDE_ROWS', value => 0); \n";
		}
		String whereClauseGlobal = "";
		String whereGlobal = _listModel.getGlobalWhere();
		String datapumpWhereGlobal = null;
		// The global clause has its quotes doubled for the PL/SQL literal and gets a WHERE keyword
		// when it lacks one. The first token is taken after splitting on whitespace, slash and
		// hyphen, so deptno=10 becomes WHERE deptno=10 while where deptno=10 is kept.
		if ((whereGlobal != null) && (!whereGlobal.trim().equals(""))) {
			whereClauseGlobal = whereGlobal.replace("\'", "\'\'");
			if ((whereClauseGlobal!=null)&&(!whereClauseGlobal.trim().split("[\\s/-]+")[0].toLowerCase(Locale.US).equals("where"))){
				whereClauseGlobal = "WHERE "+whereClauseGlobal;
			}
			datapumpWhereGlobal = "    "+"dbms_datapump.data_filter(handle => h1, name => 'SUBQUERY', value => '" + whereClauseGlobal + "'); \n";
		} else {
			datapumpWhereGlobal = "";
		}
		// keep the bare condition so it can be combined with per-table clauses
		if ((!whereClauseGlobal.equals(""))&&(whereClauseGlobal.trim().split("[\\s/-]+")[0].toLowerCase(Locale.US).equals("where"))){
			whereClauseGlobal = whereClauseGlobal.trim().substring("where".length()).trim();
		}
		String datapumpWhereTables = "";
		Iterator<ExtractObject> itWhereExtractObj = ((List<ExtractObject>) (List) _listModel.getList(8)).iterator();		
    	// Each table with its own clause gets a SUBQUERY filter scoped by table and schema name,
    	// using the same WHERE prefixing as the global clause.
    	while (itWhereExtractObj.hasNext()) {
			ExtractObject currentItem = itWhereExtractObj.next();
			if ((currentItem.getWhere() != null) && (!currentItem.getWhere().trim().equals(""))) {

				BasicDBObject bdbo = _listModel.getDBObject(currentItem.getUrl());
				String tableWhere = currentItem.getWhere().replace("\'", "\'\'");
				if ((tableWhere!=null)&&(!tableWhere.trim().split("[\\s/-]+")[0].toLowerCase(Locale.US).equals("where"))){
					tableWhere = "WHERE "+tableWhere;
				}
				// With a global clause, both are joined. Global x=1 and table deptno=10 give WHERE
				// (x=1) AND (deptno=10) for that table, while the global filter still covers the
				// other tables.
				if (!whereClauseGlobal.equals("")){
					if (tableWhere.trim().split("[\\s/-]+")[0].toLowerCase(Locale.US).equals("where")){
						tableWhere = tableWhere.trim().substring("where".length());
					}
					tableWhere = "WHERE ("+whereClauseGlobal.trim()+") AND ("+tableWhere.trim()+")";
				}
				datapumpWhereTables += "    dbms_datapump.data_filter(handle => h1, name => 'SUBQUERY', value => '" + tableWhere + "', table_name => '" + bdbo.getObjectName().replace("\'", "\'\'") + "', schema_name => '" + bdbo.getSchemaName().replace("\'", "\'\'") + "'); \n";
			}
		}
		String flashStr = "";
		if (DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_FLASHBACK_ENABLED", Boolean.FALSE).equals(Boolean.TRUE)) {
			if(DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_FLASHBACKSCNBOOL", Boolean.TRUE).equals(Boolean.TRUE)){
				flashStr =  "    dbms_datapump.set_parameter(handle => h1, name => 'FLASHBACK_SCN', value => dbms_flashback.get_system_change_number);\n";
			}else{
				flashStr =  "    dbms_datapump.set_parameter(handle => h1, name => 'FLASHBACK_TIME', value => 'to_timestamp(TO_CHAR(sysdate,''YYYY-MM-DD hh24.mi.ss''),''YYYY-MM-DD hh24.mi.ss'')');\n";
			}
		}

		// Each include/exclude entry is an object path and an optional name expression. A
		// non-empty expression gives a NAME_EXPR filter for that path.
		Boolean dirFileListIsSelected 	= (Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_SELECTED", Boolean.TRUE);
		Boolean useDirectoryObjectsToInclude = 	(Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", Boolean.FALSE);

		 String exportFilter = "";
		 if (useDirectoryObjectsToInclude){
			 ArrayList<String[]>filePathAndNames = (ArrayList<String[]>)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<String[]>());
			 String paths = "";
			 for ( String[] filePathAndName2 : filePathAndNames) {
				 if((filePathAndName2[1] != null) && (!filePathAndName2[1].equals(""))){
					 exportFilter = exportFilter + "    dbms_datapump.metadata_filter(handle => h1, name => 'NAME_EXPR', value => '" + filePathAndName2[1].replace("\'", "\'\'") + "', object_type => '" + filePathAndName2[0] + "'); \n";
				 }
				 // In include mode every path joins the IN list. In exclude mode only paths
				 // without a name expression join, so [TABLE, expr] and [VIEW, empty] give
				 // EXCLUDE_PATH_EXPR IN('VIEW') plus a NAME_EXPR filter on TABLE.
				 if  ((dirFileListIsSelected)||((!dirFileListIsSelected)&&(filePathAndName2[1]==null || filePathAndName2[1].equals("")))){
					 paths = paths + "''" + filePathAndName2[0] +  "'',";
				 }
			 }
			 String thePathExpr = null;
			 if(!paths.equals("")){
					if(dirFileListIsSelected){
						thePathExpr = "INCLUDE_PATH_EXPR";
					}else{
						thePathExpr = "EXCLUDE_PATH_EXPR";
					}
				 exportFilter = exportFilter + "    dbms_datapump.metadata_filter(handle => h1, name => '"+thePathExpr+"', value => 'IN(" + paths.substring(0, paths.lastIndexOf(",")) + ")'); \n";
			}
		 }

		String branch1 = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");
		
		if (branch1.equals("DP_DATABASE")) {
			branch1 = "FULL";
		} else if (branch1.equals("DP_TABLESPACE")) {
			branch1 = "TABLESPACE";
		} else if (branch1.equals("DP_SCHEMA")) {
			branch1 = "SCHEMA";
		} else if (branch1.equals("DP_TABLE")) {
			branch1 = "TABLE";
		}
		String objectWhat = "";
		
		if (branch.equals("DP_TABLE")) {
			objectWhat = "    dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN(''" + schemaName.replace("\'", "\'\'\'\'") + "'')'); \n" + "    dbms_datapump.metadata_filter(handle => h1, name => 'NAME_EXPR', value => 'IN(" + prefixTableName + ")'); \n";
		} else if (branch.equals("DP_SCHEMA")) {
			objectWhat = "    dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN(" + schemaNames + ")'); \n";
		} else if (branch.equals("DP_TABLESPACE")) {
			objectWhat = objectWhat + "    dbms_datapump.metadata_filter(handle => h1, name => 'TABLESPACE_EXPR', value => 'IN(" + tablespacePrefix + ")'); \n";
		}
		String removeOldFiles;
		// without reusefile (before 11.0) existing dump files are removed up front
		if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_REUSEDUMP_FILE", Boolean.FALSE)).equals(Boolean.TRUE) && !fresh_file_test.equals("") && file_version != null && file_version.compareTo(new Version("11.0")) < 0) {
			removeOldFiles = "    BEGIN \n" + fresh_file_test + "    END;\n";
		} else {
			removeOldFiles = "";
		}
		// A user-given DP_EXP_JNAME wins; otherwise the scheduler generates a name with the
		// EXP_SD_ prefix.
		String jname = (String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_JNAME", "");
		if (jname.equals("")) {
			jname = DBUtil.getInstance((String) _listModel.getPropertyValue("KEY_CNAME")).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME('EXP_SD_') from dual", new HashMap<>());
		}
		String estimateStr = "";
		// No ESTIMATE parameter is set for DDL-only exports.
		if (!metaDataOptions.equals(MetadataEnum.DDL)) {
			estimateStr = "    dbms_datapump.set_parameter(handle => h1, name => 'ESTIMATE', value => '" + instead_of_estimate + "'); \n";
		}
		String fileVersion = (String) DpWizCommon.getOrInitializeList(_listModel, "EXP_FILE_VERSION", "COMPATIBLE");
		// The quoted form is stored under DP_EXP_FULLJNAME_USED before the scheduled case swaps in
		// the superSysdate result computed with false, which is spliced into open without added
		// quotes.
		String jobName = "'" + DpWizCommon.superSysdate(_listModel, jname.replace("\'", "\'\'"), true) + "'";
		_listModel.setProperty("DP_EXP_FULLJNAME_USED", jobName);
		if (DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_RBIMMEDIATE", Boolean.TRUE).equals(Boolean.FALSE)) {
			jobName = DpWizCommon.superSysdate(_listModel, jname.replace("\'", "\'\'"), false);
		}
		String plsqa = "    h1 := dbms_datapump.open (operation => 'EXPORT', job_mode => '" + branch1 + "', job_name => " + jobName + ", version => '" + fileVersion + "'); \n";
		// The master table is kept by default; EXP_DEL_MASTER TRUE drops it.
		String keepMaster = "1";
		if (DpWizCommon.getOrInitializeList(_listModel, "EXP_DEL_MASTER", Boolean.FALSE).equals(Boolean.TRUE)) {
			keepMaster = "0";
		}
		String dbms_meta_tail_stuff_fff ="";	
		if (DpWizCommon.getOrInitializeList(_listModel, "EXP_COMPRESSION_ALL", Boolean.FALSE).equals(Boolean.TRUE)) {
			dbms_meta_tail_stuff_fff = "    dbms_datapump.set_parameter(handle => h1, name => 'COMPRESSION', value => 'ALL'); \n";
		}
		
		String symetricOrMixed ="";
		
		Boolean encrypt_only = (Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPTION_TRANSPARENT", Boolean.FALSE);
		// The password is never written into the script text; it is referenced only through the
		// :ENCRYPTIONBIND bind variable.
		char[] bindChars = (char[]) DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPTION_PASSWORD", new char[0]);
		Boolean isDual = false;
		symetricOrMixed = "";
        // With encryption enabled, password plus transparent gives DUAL mode; password alone gives
        // PASSWORD mode; transparent alone gives TRANSPARENT mode. Each of the three also sets
        // ENCRYPTION ALL and AES256. If neither a password nor transparent is set, no encryption
        // parameter is emitted.
        if ((((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPT_ENABLE", Boolean.FALSE)).booleanValue() == true) && (bindChars!=null) && (bindChars.length!=0) && (encrypt_only)){
        	symetricOrMixed =  symetricOrMixed + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_MODE', value => 'DUAL'); \n";
        	isDual = true;
        } 
        if ((((Boolean)DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPT_ENABLE", Boolean.FALSE)).booleanValue() == true) &&
        	(  ((bindChars!=null)&&(bindChars.length!=0)) || encrypt_only  )){
        	symetricOrMixed =  symetricOrMixed + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION', value => 'ALL'); \n";
         	symetricOrMixed =  symetricOrMixed + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_ALGORITHM', value => 'AES256');--AES128 is the default \n";
        	if ((bindChars!=null) && (bindChars.length!=0)){
        		if (!isDual){
        			symetricOrMixed =  symetricOrMixed + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_MODE', value => 'PASSWORD'); \n";        			
        		}
        		symetricOrMixed =  symetricOrMixed + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_PASSWORD', value => :ENCRYPTIONBIND);\n";
        	}
    		if ((encrypt_only)&&(!isDual)){
    			symetricOrMixed =  symetricOrMixed + "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_MODE', value => 'TRANSPARENT'); \n";
    		}
        }
		// Without transfer, the block detaches after start_job and marks success, so the exception
		// tail never detaches a job that is still running.
		String disconnectStringSuffix = "    dbms_datapump.detach(handle => h1); \n" +
		                        "    errorvarchar := 'NO_ERROR'; \n";
		// With transfer, the block waits for the job to end. tryGetStatus is cleared so the tail
		// skips status and detach, and any final state other than COMPLETED raises
		// success_with_info. That name is bound to error -31627 in the declaration below.
		if (DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", Boolean.FALSE).equals(Boolean.TRUE) ) {
			disconnectStringSuffix = "    s :=  NULL /* 'COMPLETED' */ ; \n DBMS_DATAPUMP.WAIT_FOR_JOB(h1, s);\n"+
				"    errorvarchar := 'NO_ERROR'; \n"+
		        "    tryGetStatus:=0; \n"+
		        "    DBMS_OUTPUT.PUT_LINE('WAIT_FOR_JOB_RETURN:'||s);\n"+ 
		        "    IF (( s IS NULL) OR (s!= 'COMPLETED')) THEN \n"+ 
		        "        RAISE SUCCESS_WITH_INFO; \n"+
		        "    END IF; \n";
		}
		String oss_comment = "";
		if (DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", Boolean.FALSE).equals(Boolean.TRUE) ) {
			// This header is added only when transfer is on, so readers know the block performs
			// the export step alone.
			oss_comment =
		   "/*************************\n"+
	       "* The following plsql will perform\n"+
	       "*\n"+
	       "* Data pump export to local (to the exporting database) Dump file\n"+
	       "*\n"+
	       "* This block will not move the locally exported data pump file to OSS\n"+
	       "* There is an import wizard to generate custom import PL/SQL\n"+
	       "* The wizard producing this block can also do copy to OSS and Full Import.\n"+
	       "* Copy to OSS and Full Import code are not included in this PL/SQL block.\n"+
	       "*\n"+
	       "*************************/\n";
		}
		
		// Order matters: old files are removed before open; tryGetStatus turns 1 only after open
		// returns a handle. Every parameter and filter call precedes start_job, and the suffix
		// runs last.
		String invoker = 

		"DECLARE\n"+
		oss_comment+
		"    h1 number;\n"+
		"    s varchar2(1000):=NULL;\n"+
		"    errorvarchar varchar2(100):= 'ERROR';\n"+
		"    tryGetStatus number := 0;\n"+
		"    success_with_info EXCEPTION;\n"+
		"    PRAGMA EXCEPTION_INIT(success_with_info, -31627);\n"+
		"begin\n"+
					removeOldFiles +
					plsqa +
		"    tryGetStatus := 1;\n"+
				dbms_meta_tail_stuff_fff +
					symetricOrMixed +
					"    dbms_datapump.set_parallel(handle => h1, degree => " + ((String)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_THREAD_NUMBER", "1")) + "); \n" +
					instead_of_logfile_fff +
					"    dbms_datapump.set_parameter(handle => h1, name => 'KEEP_MASTER', value => " + keepMaster + "); \n" +
					objectWhat +
					dir_file +dropOnExport +
                    datapumpWhereGlobal +
					datapumpWhereTables +
					flashStr+      
					exportFilter +
                    "    dbms_datapump.set_parameter(handle => h1, name => 'DATA_ACCESS_METHOD', value => 'AUTOMATIC'); \n" +
					estimateStr +
					"    dbms_datapump.start_job(handle => h1, skip_current => 0, abort_step => 0); \n"+
					disconnectStringSuffix;
		try {
			_scheduleException = null;
			// A scheduling failure is stored, not thrown, so the displayed script is still
			// returned; onExit raises it when the user moves forward.
			_toRun = schedule(invoker);
			_toRun = _start + _toRun;
		} catch (TraversalException e) {
			_scheduleException = e;
		}
		return _start + invoker + _endNoExceptionBlock;
	}
	/**
	 * Runs on the Swing thread with the rendered script; it shows the summary tab rather than the
	 * PL/SQL tab and scrolls the text to the top.
	 */
	public void onEntryTaskUI(String results) {
			_thePlsql.setText(results);
			_thePlsql.setCaretPosition(0);
			_jtp.setSelectedComponent(_mainJp);
			_thePlsql.setEditable(false);
			validate();
	}
	

	/**
	 * Delegates to DpWizCommon.scheduleCommon with the model, the block body and both tails; its
	 * TraversalException propagates to onEntryTask.
	 */
	public String schedule(String readOnlyString) throws TraversalException {
		return DpWizCommon.scheduleCommon(_listModel, readOnlyString, _endNoExceptionBlockNoNewline, _end);
	}
	
	/**
	 * Work happens only when moving forward (direction 1): rethrow any stored scheduling error,
	 * check the job name length, then run _toRun in a background task.
	 */
	public void onExit(TraversableContext dataContext) throws TraversalException {
		super.onExit(dataContext);
		_listModel.setProperty("DBOBJECT",dataContext.get("DBOBJECT"));
		if (dataContext.getDirection() == 1) {
			if(_scheduleException!=null){
				throw _scheduleException;
			}
			// A name longer than 30 characters after superSysdate fails. Scheduled runs also count
			// a SCH_ prefix, so a 27-character name is accepted for an immediate run but rejected
			// when scheduled (4 + 27 = 31).
			String genobject_nameN = (String) DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_JNAME", "");
			if(!genobject_nameN.equals("")){
				genobject_nameN = DpWizCommon.superSysdate(_listModel, genobject_nameN, true);
				if(!DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_RBIMMEDIATE", Boolean.TRUE).equals(Boolean.TRUE)){
					if(("SCH_"+genobject_nameN).length()>30){
						throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_SCHEDULED"), DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
					}
				}else{
					if((genobject_nameN).length()>30){
						throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_NOT_SCHEDULED"), DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
					}
				}
			}
			final RaptorTask<String> exitTask = new RaptorTask<String>(DpWizardArb.getString("EXP_BUILDING_PLSQL_SCRIPT"), true, 
					IRaptorTaskRunMode.MODAL_OPTIONAL) {
				protected String doWork() throws TaskException {
				try {
					// The task's progress updater is stored in the model under DPTASKUPDATER
					// before onExitRun runs, so the run can report progress through the model.
					_listModel.setProperty("DPTASKUPDATER", this.getRaptorTaskProgressUpdater());
					DpWizCommon.onExitRun(_listModel, _toRun, true);
					return "OK";
				} catch (TraversalException e) {
					throw new TaskException(e);
				}
			}
		};
		// Success needs no handling; an interrupt or execution error from getResult goes to
		// ExceptionHandler on the Swing thread.
		RaptorTaskAdapter  exitListener = new RaptorTaskAdapter() {
			@Override
			public void taskFinished(final RaptorTaskEvent rte) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						TraversalException error = null;
						String stringErroIfRunning = null;
						String plsql = null;
						try {
							try {
								plsql = exitTask.getResult(); 
							} catch (InterruptedException e) {
								stringErroIfRunning = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
								error = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), stringErroIfRunning);
							} catch (ExecutionException e) {
								stringErroIfRunning = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
								error = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), stringErroIfRunning);
							}
							if (error != null) {
								ExceptionHandler.handleException(error);
								return;
							}
						} catch (Exception cantClose2) {
						}
					}
				});
			}
			public void taskFailed(RaptorTaskEvent event) {
				// The throwable is read on the task thread and captured for the Swing runnable;
				// when present it is logged with its stack trace.
				final Throwable th = event.getThrowable();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						TraversalException error = null;
						String stringErroIfRunning = DpWizardArb.getString("IMP_TASK_FAILED");
						error = new TraversalException(DpWizardArb.getString("IMP_TASK_FAILED"), stringErroIfRunning);
						if (th != null){
							Logger.getLogger(DpWizCommon.class.getName()).log(Level.SEVERE, th.getMessage(), th);
						}
						TraversalException te = null;
						if (th != null){
							if (th instanceof TraversalException) {
								te = (TraversalException)th;
							}else{
								// Walks the cause chain until a TraversalException or the last
								// cause. For a TaskException wrapping a TraversalException, the
								// first step finds it; a chain with none ends at its root, and te
								// stays null.
								Throwable x = th;
								do {
									if (x.getCause()!=null){
										x = x.getCause(); 
									}else{
										break;
									}
								} while(!(x instanceof TraversalException));
								if (x instanceof TraversalException){
									te = (TraversalException)x;
								}
							}
						}
						// A found TraversalException goes to DpWizCommon.reinflateExport with the
						// model; otherwise the generic failed-task error is shown.
						if (te!=null){
							DpWizCommon.reinflateExport(te, _listModel);
						}else{
							ExceptionHandler.handleException(error);
						}
						return;
					}										
				});
			}

			// A cancelled exit task is only logged as a warning; no dialog is shown.
			public void taskCancelled(RaptorTaskEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Logger.getLogger(DpWizCommon.class.getName()).log(Level.WARNING, DpWizardArb.getString("IMP_TASK_CANCELLED"));
						return;
					}
				});
			}
		};

		exitTask.getDescriptor().addListener(exitListener);
		RaptorTaskManager.getInstance().addTask(exitTask);
		}
	}

	public Object getExitTransition() {
		return super.getExitTransition();
	}
}
