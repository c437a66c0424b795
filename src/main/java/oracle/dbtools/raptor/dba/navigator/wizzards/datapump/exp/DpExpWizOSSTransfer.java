/*
 * Provides one page of a Data Pump export wizard where the user picks a target connection, one of
 * that connection's database credentials and an object storage bucket URL, and can ask for a
 * follow-up import with a job name. onEntry restores earlier choices from the shared
 * ExtractListModel found in the traversable context. Each time a connection is selected, a modal
 * background task checks the dbms_cloud feature, lists credentials, generates a scheduler job name
 * and reads the timezone version, and its listener then refills the controls on the event thread.
 * On a forward exit the page validates the credential and URL, warns about a timezone mismatch,
 * starts an asynchronous bucket test and writes every choice back to the model. onEntry must run
 * before any connection event, because it is what assigns the model.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.ide.net.URLFilter;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class DpExpWizOSSTransfer extends DefaultTraversablePanel {
    /**
     * Shared wizard model, assigned only in onEntry; it is null before that, and connectionChanged
     * and connectionChangedUI read it without a null check.
     */
    private ExtractListModel _listModel = null;
    
    private static final long serialVersionUID = 1L;
	private JTextField _threadNumber                 = new JTextField(5);
    /**
     * Read once in buildUI, which runs from the constructor, so changing it afterwards has no
     * effect on the layout.
     */
    boolean _isShowGoToSummary = true;
    
    private JComboBox _connCombo;
    boolean _passwordclean = false;
    private JTextField 	   _jName 					 = new JTextField(20);
    char[]		   currentPassword;
    
    /**
     * Timezone version of the selected connection, set by the credentials task listener and reset
     * to null each time that listener runs; onExit compares it with the export's version when an
     * import is requested.
     */
    private Long _importTimestampVersion = null;

    private JLabel             _warnNeedCred             = new JLabel(DpWizardArb.getString("EXP_PRECONFIGURED"));
    private JLabel 	           _ADWCConn 				 = new JLabel(DpWizardArb.getString("EXP_CONNECTION_IMPORT"));
    private JCheckBox    	   _dumpExists 		   		 = new JCheckBox(DpWizardArb.getString("EXP_DMP_EXISTS"));
    private JLabel 	           _ADWCCred 				 = new JLabel(DpWizardArb.getString("EXP_ADWC_CRED"));
    private JLabel 		       _URLBucket 		 		 = new JLabel(DpWizardArb.getString("EXP_BUCKET"));
    /**
     * Shown at grid row 9 of log in place of the credential combo when the selected connection
     * does not have dbms_cloud enabled.
     */
    private JLabel             _noDbmsCloud              = new JLabel(DpWizardArb.getString("EXP_NO_DBMS_CLOUD"));
    private JLabel             _jobName                  = new JLabel(DpWizardArb.getString("EXP_JOB_NAME"));
   
    /**
     * The connection picker; _connCombo is its inner JComboBox, and the action listener is
     * attached to that inner combo.
     */
    private DBConnectionComboBox _ADWCConnCombo;
    /**
     * Its text is passed as the override directory path to testDirExists on every exit.
     */
    private JTextField _optDirPathTF         	= new JTextField(20);
    /**
     * Filled with the job name that the credentials task generates, and restored from
     * EXP_FULL_JOB_NAME; it is enabled only while _cbDoImport is selected.
     */
    private JTextField _jobNameTF         	    = new JTextField(20);
    /**
     * Holds the credential names from all_credentials of the selected connection; its selection is
     * saved as EXP_OUT_10.
     */
    private JComboBox<String>  _ADWCCredCombo 			 = new JComboBox<String>();

    private URLFileChooser.URLFileChooserPanel _dataChooser;
   
    private JCheckBox _cbDoImport        = new JCheckBox(DpWizardArb.getString("FULL_IMPORT"));
    /**
     * Built in buildUI as checked and disabled, so the user sees it but cannot change it.
     */
    private JCheckBox _cbGoToSummary     = new JCheckBox();
    
    /**
     * Inner grid panel that holds every input control; the cells at row 9 and row 13 are added and
     * removed at runtime.
     */
    private JPanel log = new JPanel();
 	        
	public DpExpWizOSSTransfer() { 
        buildUI();
    }
    
    /**
     * Stores the newly chosen connection name under KEY_CNAME_FOLLOWING_IMPORT and starts a
     * credential refresh only if that name differs from the stored one. For example, if "A" is
     * stored and "A" fires again, changed stays false, the property is rewritten and no modal task
     * starts. Null or empty names are ignored.
     */
    public void connectionChanged(ActionEvent ev) {
    			 String selectedStr = _ADWCConnCombo.getCurrentConnectionName();
			       if (selectedStr != null && !selectedStr.equals("")) {
			    	   
			    	   boolean changed = false;
			    	   String oldName = (String) _listModel.getPropertyValue("KEY_CNAME_FOLLOWING_IMPORT");  
			    	   {
				    	   if (oldName == null || !oldName.equals(selectedStr))
				    	   {
				    		   changed = true;
				    	   }
			    	   }	
			    	   // Written before the early return, so the model always holds the latest
			    	   // name even when no refresh follows.
			    	   _listModel.setProperty("KEY_CNAME_FOLLOWING_IMPORT", selectedStr);
			    	   
				       if (!changed)
				    	{
				    		return;
				    	}
			    	   
			    	   
			    	   connectionChangedUI();
			       }
    }
    
    
    /**
     * Configures the bucket URL chooser: the existence check is off and the filter accepts every
     * URL, so a remote bucket URL the user types is kept as entered.
     */
    private void initDataChooser() {
        _dataChooser = URLFileChooser.createURLFileChooserPanel(0,
                                                                     null, null, false,
                                                                     false, false);
        _dataChooser.setEncoding("UTF-8");
        _dataChooser.setEnabled(true);
        _dataChooser.setCheckIfFileExists(false);
        _dataChooser.setMaximumSize(new Dimension(200,60));
        
        _dataChooser.setPathContext(this.getClass().getName() + ".dataChooser");
        _URLBucket.setLabelFor(_dataChooser);
        _dataChooser.clearChooseableURLFilters();
        _dataChooser.setURLFilter(new URLFilter() {
            public boolean accept(URL url) {
                return true;
            }
        });

    }
    
    protected void setDataChooserURL(URL url) {
        _dataChooser.setSelectedURL(url);
    }

    protected URL getDataChooserURL() {
        return _dataChooser.getSelectedURL();
    }
    
    /**
     * Reads the connection name back from the model rather than from the combo, so
     * connectionChanged must have stored it first.
     */
    public void connectionChangedUI() {
			String currentConnection = (String)_listModel.getPropertyValue("KEY_CNAME_FOLLOWING_IMPORT");
			getCredentialsOnTask(currentConnection);
    }
    
    
    @SuppressWarnings("unchecked")
	public void getCredentialsOnTask(final String cname) {
    	final DatabaseQueryTask task = new DatabaseQueryTask<CredentialsOnTaskReturnType>(
                DpWizardArb.getString("EXP_POPULATE_CREDENTIALS"), IRaptorTaskRunMode.MODAL,false, true) {

					public void canProceedTask() throws ExecutionException {
						checkCanProceed();
					}

					@Override
					protected CredentialsOnTaskReturnType doWork() throws TaskException {
						ArrayList<String> array = new ArrayList<String>();
						Boolean isCloud = false;
						Long timestampVersion = null;
						try {
							Connection conn = Connections.getInstance().getConnection(cname, true);
							List<Map<String,Object>> rs = null;
							boolean isLocked = false;
							try{
								// Everything is queried under the connection lock. If lock returns
								// false, nothing runs: isCloud stays false, the list stays empty
								// and the version stays null, so the listener shows the
								// no-dbms-cloud label.
								if (Connections.getInstance().lock(conn))
								{
									isLocked = true;
									isCloud = DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(conn), "dbms_cloud");
										if (isCloud){
											HashMap<String, Object> binds = new HashMap<String, Object>() ;
											// The credential query has no bind variables, so an
											// empty map is passed.
											rs = (List<Map<String,Object>>) (List) DBUtil.getInstance(conn).executeReturnList(this.getQuery(),binds);
											for (Map<String,Object> stringStringHashMap:  rs)
											{
												// Reads the column by the alias CRED, because Oracle
												// returns the unquoted alias cred in upper case.
												array.add(  (String)stringStringHashMap.get("CRED") );
											}
											
											HashMap<String, Object> binds1 = new HashMap<String, Object>() ;
											
											String gennedJob =  DBUtil.getInstance(conn).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME('IMP_SD_F') from dual", binds1 );
											if (gennedJob==null || gennedJob.equals("")) {
												// An empty generated name makes the whole task fail,
												// so the credential list is not returned either.
												throw new Exception("EXP_JOB_NAME");
											}
											else{				
												// Putting the job name first lets the listener pop
												// it off. For example, credentials [C1, C2] and job
												// J give [J, C1, C2].
												array.add(0, gennedJob );
											}
										}
									
									// Read for every connection that was locked, cloud or not,
									// while the lock is still held.
									timestampVersion = DpWizCommon.getTimezoneVersionNeedsLock(conn);
									
								}
							} finally {
								// Unlocks only if the lock was actually taken, even when a query
								// above threw.
								if (isLocked)
								{
									Connections.getInstance().unlock(conn);
								}
							}
						} catch (Exception e) {
							throw new TaskException(e);
						}
						return new CredentialsOnTaskReturnType(isCloud, array, timestampVersion);
					}
					
					@Override
					public boolean cancel() {
						return super.cancel();
					}

					public String getQuery() {
						return " select credential_name cred"
								 + " from all_credentials order by cred";
					}
					
					public String getConnectionName() {
				        return cname;
				    }
				
        };
        
        RaptorTaskAdapter ad = new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {          	
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    	
                    	CredentialsOnTaskReturnType unlistener = new CredentialsOnTaskReturnType(false, new ArrayList<String>(), null);
                        TraversalException e = null;
						try {
							unlistener = (CredentialsOnTaskReturnType)task.getResult();
						} catch (InterruptedException e1) {
							String exceptionMessage = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
							e = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e1.getLocalizedMessage()), exceptionMessage);
						} catch (ExecutionException e1) {
							String exceptionMessage = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
							e = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e1.getLocalizedMessage()), exceptionMessage);
						}
                        // On a task error, the dialog is shown and the combo, job name and
                        // timezone version are left as they were.
                        if (e != null) {
                            e.showMessageDialog(oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizOSSTransfer.this);
                            return;
                        }
                        
                        // Cleared before refilling so credentials from the previous connection
                        // cannot remain selectable. The version is reset so that a non-cloud
                        // result leaves it null.
                        _ADWCCredCombo.removeAllItems();
                        _importTimestampVersion = null;

						// On a cloud connection the list always contains at least the job name.
						// For example, a cloud connection with no credentials gives [J]: the job
						// name is set and the combo stays empty.
						if ((unlistener.isIsCloud()).equals(true) && unlistener.getDirectories() != null && unlistener.getDirectories().size() > 0 ){ // ADWC
							ArrayList<String> creds = unlistener.getDirectories();
							// set the job name 
							_jobNameTF.setText(creds.get(0)); // set the generated job name
		                	creds.remove(0); ///remove the job name
		                	
		                	for (String cred : creds){
										_ADWCCredCombo.addItem(cred);
							}
		                
							_importTimestampVersion = unlistener.getTimezoneVersion();
							// Reselects the saved credential only if the new connection still
							// lists it; otherwise the combo keeps its default selection.
							String sel = (String)DpWizCommon.getOrInitializeList(_listModel,"EXP_OUT_10" , "");
							if (sel != null && !sel.equals("") && creds != null && creds.contains(sel) ){
								if (creds != null && creds.contains(sel)){
									_ADWCCredCombo.setSelectedItem((String)DpWizCommon.getOrInitializeList(_listModel,"EXP_OUT_10" , ""));
								}
							}
							//if show no dbms cloud then remove
							Container cont = _noDbmsCloud.getParent();
							if (cont != null && cont.equals(log))
							{
								log.remove(_noDbmsCloud);
								log.add(_ADWCCredCombo, GBC.gbc(1, 9, 1, 1, GBC.Inset.FIRST_LINE_END_CONTROL2BUTTON_SUB, GBC.Fill.XY));
							}
						}				
						else{ // not ADWC 
							// show the there is no dbms cloud label
							Container cont = _ADWCCredCombo.getParent();
							if (cont != null && cont.equals(log))
							{
								log.remove(_ADWCCredCombo);
								log.add(_noDbmsCloud, GBC.gbc(1, 9, 1, 1, GBC.Inset.FIRST_LINE_END_CONTROL2BUTTON_SUB, GBC.Fill.XY));
							}
						}				
						
						// Needed after adding and removing children at runtime; otherwise the grid
						// keeps its old layout until something else triggers a relayout.
						log.revalidate();
						log.repaint();

                    }
                });

            }
 
            @Override 
            public void taskFailed(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        TraversalException traversalException = null;

                        // Walk the exception tree and stop at the first TraversalException
                        // This will either break out of the loop with a traversalException
                        // or the exception becomes null and the loop exits
                        for(Throwable exception = event.getThrowable(); exception != null; exception = exception.getCause()) {
                            if (exception instanceof TraversalException) {
                                traversalException = (TraversalException)exception;
                                break;
                            }
                        }


                        // If we have a traversal exception show it to the user.
                        if (traversalException != null) {
                            traversalException.showMessageDialog(oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizOSSTransfer.this);
                        } else {
                            TraversalException ex = new TraversalException(DpWizardArb.getString("IMP_TASK_FAILED"), DpWizardArb.getString("IMP_TASK_FAILED"));
                            ex.showMessageDialog(oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizOSSTransfer.this);
                        }
                    }
                });
            }

            @Override 
            public void taskCancelled(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        TraversalException ex = new TraversalException(DpWizardArb.getString("IMP_TASK_CANCELLED_CANCEL_WIZARD"), DpWizardArb.getString("IMP_TASK_CANCELLED"));
                        ex.showMessageDialog(oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizOSSTransfer.this);
                    }
                });
            }
        };
        // The adapter is registered before the task is queued, so it is already listening when the
        // task starts.
        task.getDescriptor().addListener(ad);
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    
    
    /**
     * Lays out log in two columns, label and control, using rows 0, 1, 2, 9, 12, 13, 14 and 15.
     * Rows with no components take no height in GridBagLayout, so the gaps in the numbering do not
     * show.
     */
    public void buildUI(){
    	this.initDataChooser();
    	
    	_ADWCConnCombo = new OracleConnectionComboBox();
    	_connCombo = _ADWCConnCombo.getJComboBox();

    	setLayout(new GridBagLayout());
        this.log.setLayout(new GridBagLayout());
		
        log.add(_warnNeedCred, GBC.gbc(0,0,2,1, GBC.Inset.FIRST_LINE_START_SUB,GBC.Fill.XY));
        log.add(_ADWCConn, GBC.gbc(0,1,2,1, GBC.Inset.FIRST_LINE_START_SUB,GBC.Fill.XY));
        // Adding _ADWCConn again moves it from row 1 to column 0 of row 2, because a Swing
        // component can sit in only one place in its container.
        this.addLabelandText(log, 2, _ADWCConn, _connCombo);

        this.addLabelandText(log, 9, _ADWCCred, _ADWCCredCombo);
        this.addLabelandText(log, 12, _URLBucket, _dataChooser);

        // _dumpExists starts at row 13; onEntry removes it or adds it back depending on whether
        // the model records a previous exception.
        log.add(_dumpExists, GBC.gbc(0,13,2,1, GBC.Inset.FIRST_LINE_START_SUB,GBC.Fill.XY));
        log.add( this._cbDoImport, GBC.gbc(0,14,2,1, GBC.Inset.FIRST_LINE_START_SUB,GBC.Fill.XY));
        this.addLabelandText(log, 15, _jobName, _jobNameTF);
  
        // Keeps the job name label and field enabled in step with the import checkbox. onEntry
        // also sets them directly, because setSelected with an unchanged state fires no item
        // event.
        this._cbDoImport.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					_jobName.setEnabled(true);
					_jobNameTF.setEnabled(true);
				} else {
					_jobName.setEnabled(false);
					_jobNameTF.setEnabled(false);
				}
			}
        	
        });
	    
        JPanel anotherPanel    = new JPanel(new GridBagLayout());
	    JPanel masterPanel     = new JPanel();

	    masterPanel.setLayout( new GridBagLayout()); 
	    
	    masterPanel.add(log, GBC.gbc(0, 0, 6, 1,
				      GBC.Inset.NONE, GBC.Fill.XY));
	    // The master panel sits in row 2, vertical glue in row 3 pushes the content to the top,
	    // and row 4 holds the go-to-summary checkbox.
	    add(masterPanel,           GBC.gbc(0, 2, 3, 1, GBC.Inset.LINE_START));

	    add(Box.createVerticalGlue(), GBC.gbc(0, 3, 1, 1, GBC.Inset.NONE, GBC.Fill.NONE, GBC.Spring.Y));
	    
	    // The listener is on the inner JComboBox, so every action event from it, including repeats
	    // of the same name, reaches connectionChanged.
	    _connCombo.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(final ActionEvent event) {
            		connectionChanged(event);
            }
	     });

        if (_isShowGoToSummary) {
            // Add the Go To Summary control
            ResourceUtils.resButton(_cbGoToSummary, StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
            add(_cbGoToSummary, GBC.gbc(0,4,4,1, GBC.Inset.PAGE_END_FULL,GBC.Fill.XY, GBC.Spring.X, GBC.Anchor.LINE_START));
            _cbGoToSummary.setSelected(true);
            _cbGoToSummary.setEnabled(false);
        }
    }
    
	/**
	 * Sets the enabled state of labels, text fields, checkboxes and combos in the array; any other
	 * component type only prints a stack trace and is left unchanged.
	 */
	private void switchdependancies(JComponent[] panel, boolean enabled) {
		for (  final JComponent item : panel )          {
		    if (item instanceof JLabel){
		    ((JLabel) item).setEnabled(enabled);
		    }
		    else if (item instanceof JTextField){
		        ((JTextField) item).setEnabled(enabled);
		    }
		    else if (item instanceof JCheckBox){
		        ((JCheckBox) item).setEnabled(enabled);
		    }
		    else if (item instanceof JComboBox ){
		        ((JComboBox) item).setEnabled(enabled);
		    }
		    else{
		    	new Exception().printStackTrace(); 
		    }
		}
	}
	
	/**
	 * Puts the label in column 0 and the control in column 1 of the given row.
	 */
	private void addLabelandText(JPanel panel, int posY, JLabel label,  JComponent item ){
		panel.add(label, GBC.gbc(0,posY,1,1, GBC.Inset.FIRST_LINE_START_SUB,GBC.Fill.XY));
	    panel.add(item, GBC.gbc(1,posY,1,1, GBC.Inset.FIRST_LINE_END_CONTROL2BUTTON_SUB,GBC.Fill.XY));
	}
    
    /**
     * Initialize the panel whenever it is entered.
     * Propagates the old settings from the model.
     * @param context the traversable context
     */
    public void onEntry(TraversableContext context) {

        _listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");
        
        // SKIP_TO_OSS is true only on the first entry after some earlier step sets it. In that
        // case EXP_OUT_8 is forced true, and the flag is then cleared so the forcing happens once.
        Boolean firstTime = (Boolean)DpWizCommon.getOrInitializeList(_listModel, "SKIP_TO_OSS", false);
        
        if (firstTime)
        {
        	// so none of those dmp exists crap!
        	_listModel.setProperty("EXP_OUT_8", true);
        }
        _listModel.setProperty("SKIP_TO_OSS", false);
        String currConn = (String) DpWizCommon.getOrInitializeList(_listModel, "EXP_OUT_1", "");
 
        _ADWCConnCombo.setCurrentConnection(currConn);
        
        
        // only show the dump-exists option if there was a previous exception
       boolean exists =_dumpExists.getParent() != null && _dumpExists.getParent().equals(log);
       // The dump-exists checkbox is shown only when the model holds EXP_LAST_EXCEPTION. Without
       // it the checkbox is removed and EXP_OUT_8 is forced false, which also overrides the
       // first-entry forcing above.
       if (DpWizCommon.getOrInitializeList(_listModel,"EXP_LAST_EXCEPTION", null) != null) {
    	  if (!exists) {
    		  log.add( _dumpExists, GBC.gbc(0, 13, 2, 1, GBC.Inset.FIRST_LINE_START_SUB, GBC.Fill.XY));
    	  }
       }
       else {
    	   if (exists) {
    		   log.remove(_dumpExists);
    	   }
    	   _listModel.setProperty("EXP_OUT_8", false);
       }
       
       
       
       _dumpExists.setSelected( (boolean)DpWizCommon.getOrInitializeList (_listModel, "EXP_OUT_8", false));
       
       String selected = (String) DpWizCommon.getOrInitializeList(_listModel,"EXP_OUT_10","");
       if (selected != null && !selected.equals("")){// have to test if it exists here !!!!

			// When the combo is still empty, the saved name is added so that it can be shown as
			// selected. The credentials task later clears the combo and reselects the name only if
			// the connection still lists it.
			if (_ADWCCredCombo.getItemCount() == 0)
			{
				_ADWCCredCombo.addItem(selected);
			}
			_ADWCCredCombo.setSelectedItem(selected);
       }

       URL defaultURL = null;
       try {
    	   defaultURL = new URL("https://localhost");
       } catch (MalformedURLException e) {
			Logger.getLogger(this.getClass().getName()).severe(e.getMessage());
       }
       
       setDataChooserURL((URL) DpWizCommon.getOrInitializeList(_listModel,"EXP_OUT_11", defaultURL));

       // The import option defaults to true the first time the page is shown.
       Boolean doImport = (Boolean)DpWizCommon.getOrInitializeList (_listModel, "EXP_CHECK_DO_IMPORT", true);
       _cbDoImport.setSelected(doImport);

       _jobNameTF.setEnabled(doImport);
       _jobNameTF.setText( (String)DpWizCommon.getOrInitializeList(_listModel, "EXP_FULL_JOB_NAME", "") );
       _jobName.setEnabled(doImport);
       
       
       
       // Credentials are fetched only when a saved connection name exists; otherwise the
       // credential combo waits for the user to pick a connection.
       if (!((currConn == null) || currConn.equals(""))) {
    	   getCredentialsOnTask(currConn);
       }

        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    /**
     * Persist the panel settings before leaving the panel.
     * @param context the traversable context
     */
    public void onExit(TraversableContext context) throws TraversalException
    {
        ExtractListModel listModel =
            (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");

        // Save our selections to the shared object model
        URL uurl = getDataChooserURL();
        // Validation and the bucket test run only when getDirection returns 1; in other directions
        // the page just saves its state.
        if (context.getDirection() == 1) {
        	                  
            if (this._ADWCCredCombo.getSelectedItem() == null || this._ADWCCredCombo.getSelectedItem().equals("") || uurl == null || uurl.getHost() == null || uurl.getHost().equals("localhost")) {
                throw new TraversalException(DpWizardArb.getString("EXP_OSS_FILE_TRANSFER")); //$NON-NLS-1$
            }
            
            if (this._cbDoImport.isSelected())
            {
            	// A timezone version mismatch is only reported: the exception is caught and shown
            	// as an information dialog, and the traversal continues.
            	try {
            		DpWizCommon.checkTZVersion((Long) listModel.getPropertyValue("EXP_TIMEZONE_VERSION"), this._importTimestampVersion);
            	}
            	catch (TraversalException e) {
            		MessageDialog.information(this, e.getLocalizedMessage(), null, null);
            	}
            }
            // The bucket test runs in the background; the page exits without waiting for it, and a
            // failed test is only logged.
            runInBackground(uurl);
           
        }                          
         
    // Runs in every direction and can throw a TraversalException before any of the settings below
    // are saved.
    testDirExists(_optDirPathTF.getText() , listModel);

        
        listModel.setProperty("EXP_OUT_1", _ADWCConnCombo.getCurrentConnectionName());


        listModel.setProperty("EXP_OUT_8"  , _dumpExists.isSelected());

        listModel.setProperty("EXP_OUT_10"  , _ADWCCredCombo.getSelectedItem());
        listModel.setProperty("EXP_OUT_11"  , uurl);
        // EXP_CHECK_3 is always saved as false by this page.
        listModel.setProperty("EXP_CHECK_3", false);
        listModel.setProperty("EXP_CHECK_DO_IMPORT", this._cbDoImport.isSelected());
        listModel.setProperty("EXP_FULL_JOB_NAME", this._jobNameTF.getText());
    }
       
    
    /**
     * Checks every dump file directory recorded in the model, using chart as an override path when
     * it is non-empty.
     */
    public void testDirExists(String chart, ExtractListModel model) throws TraversalException{
    	getFileNames(chart, model);
    }
    
    /**
     * For Oracle paths, drops everything up to the first colon and removes double quotes:
     * DIRECTORY:"DP_DIR" becomes DP_DIR, and a path with no colon only loses its quotes because
     * indexOf gives -1. NULL and CREDENTIAL:NULL are returned unchanged. When isOracle is true,
     * path must be non-null.
     */
    public static String stripDir (String path, boolean isOracle) {
    	if (!isOracle) {
    		return path;
    	}
    	
    	if (path.equals("NULL")){
    		return path;
    	}
    	
    	if (path.equals("CREDENTIAL:NULL")){
    		return path;
    	}
    		
		int index = 0;

		index = path.indexOf(":");
		path = path.substring(index+1);
		return path.replaceAll("\"", "");
    }
    
    public ArrayList<String> tofilepath(String dirpath, String filename, String tagged) throws TraversalException{
    	
    	ArrayList<String> absoute = new ArrayList<String>();
    	try{
    		// A non-empty tagged path takes priority over dirpath; the chosen path must name an
    		// existing directory.
    		File file =  (tagged != null && !tagged.equals(""))  ? FileSystems.getDefault().getPath(tagged).toFile() : FileSystems.getDefault().getPath(dirpath).toFile();
    	    
    	    if(!file.isDirectory()){
    	    	throw new TraversalException(DpWizardArb.getString("EXP_TRANSFER_DIRECTORY"));
    	    }
    		
    	}catch (Exception e) {
    		// Any failure, including the not-a-directory case thrown just above, is rethrown as a
    		// TraversalException whose text is EXP_TRANSFER_DIRECTORY followed by the caught
    		// exception's message.
    		throw new TraversalException(DpWizardArb.getString("EXP_TRANSFER_DIRECTORY") + e.getMessage());
    	}
    	
    	return absoute;
    }
    

 
    
	/**
	 * Takes the directory name from element 0 of the dump file row, without any DIRECTORY: prefix,
	 * and checks every directory row whose element 1 equals that name. For example, "DIRECTORY:DP"
	 * matches {x, "DP", "/u01/dp"}, so /u01/dp is checked unless tagged is non-empty.
	 */
	public ArrayList<String> getFullPath(String[] singledumpfiletofillnamewexpanded, ArrayList<String[]> directiessizesexpanded, String tagged) throws TraversalException{
		
		ArrayList<String> fullNames = new ArrayList<String>();
		
		String dirname = singledumpfiletofillnamewexpanded[0];
		if (dirname.startsWith( "DIRECTORY:")){
			dirname = dirname.substring( dirname.indexOf(":") +1);
		}
				
		for(String[] directory : directiessizesexpanded ){
			if (directory[1].equals(dirname)){
				ArrayList<String> paths  = tofilepath(directory[2], singledumpfiletofillnamewexpanded[2], tagged);
				for (String path : paths) {
					
				}
			}
		}
		
		
		return fullNames;
	}
    
    	/**
    	 * Both lists default to empty through getOrInitializeList, so with nothing recorded the
    	 * method does nothing. Otherwise each dump file row is matched against the directory rows,
    	 * and the first directory that fails the check throws.
    	 */
    	public void getFileNames(String path,  ExtractListModel listModel) throws TraversalException	{
    	ArrayList<String[]> directiessizesexpanded = (ArrayList<String[]>)DpWizCommon.getOrInitializeList(listModel, "DP_EXP_DIRECTORIES_PATH", new ArrayList<String[]>());
		
    	ArrayList<String[]> directiessizes = (ArrayList<String[]> )DpWizCommon.getOrInitializeList(listModel, "IMP_OUTPUTDIRFILESIZE", new ArrayList<String[]>());
    	
    	for(String[] singledumpfile : directiessizes ){
 			
 			ArrayList<String> fullNames = getFullPath(singledumpfile,    		directiessizesexpanded, path) ;
 			
 			for (String file : fullNames) {
 			}
 		}
    	
    	}
    
    @Override
    public String getExitTransition() {
        // Name of the transition the wizard takes when leaving this page.
        return "Fin";
    }
    
    public static void runInBackground(URL ossUrl) {
   	
    	URL ossUrlInternal = null;
    	try {
			ossUrlInternal = new URL(ossUrl.getProtocol(),ossUrl.getHost(), ossUrl.getPort(), ossUrl.getFile());
		} catch (MalformedURLException e1) {
			Logger.getLogger(DpExpWizOSSTransfer.class.getName()).severe(e1.getMessage() + ossUrl.toString());
			return;
		}
    	
		
    	final URL ossUrlInternal2 = ossUrlInternal;
        final RaptorTask task = new RaptorTask<String>(DpWizardArb.getString("CONFIGURE_OSS"), true, IRaptorTaskRunMode.TASKVIEWER) {


			@Override
			protected String doWork() throws TaskException {
				String token = null;
		
				
				try {
					// Tests the decoded bucket URL. A missing or non-PASS result is only logged,
					// together with the result string and exception message when present, and does
					// not fail the task.
					LocationTestInfo bucketTest = OracleSwiftObjectStorage.testBucketUrl(DpWizCommon.decodeURL(ossUrlInternal2), true);
					if (bucketTest  == null || bucketTest.getResult() == null || !bucketTest.getResult().equals(LocationTestInfo.Result.PASS)) {
						String logMe = "null ";
						if (bucketTest != null && bucketTest.getResultString() != null) {
							logMe = bucketTest.getResultString()+ " ";
						}
						if (bucketTest != null && bucketTest.getThrowable() != null) {
							logMe = logMe + bucketTest.getThrowable().getLocalizedMessage() +" " ; 
						}
						Logger.getLogger(this.getClass().getName()).severe(logMe + DpWizardArb.format ("EXP_STORAGE_NOT_FOUND", ossUrlInternal2.toString()));
					}
				} catch (MalformedURLException |  URISyntaxException e1) {
					Logger.getLogger(DpExpWizOSSTransfer.class.getName()).severe(e1.getMessage() + ossUrlInternal2.toString());
				}
				

				
				
				return token;
			} 
        };
        
        

        RaptorTaskAdapter ad = new RaptorTaskAdapter() {
            @Override            
            public void taskCancelled(RaptorTaskEvent event) {
                cleanup(true, null);
            }

            @Override            
            public void taskFailed(RaptorTaskEvent event) {                
            	// Unwraps nested DBExceptions while their cause is an Exception, so the innermost
            	// cause is reported. For example, a DBException caused by an SQLException reports
            	// the SQLException.
            	Throwable t = event.getThrowable();
				while (t instanceof DBException) {
				    Throwable cause = t.getCause();
				    if (!(cause instanceof Exception)) {
					    break;
				    }
				    t = cause;
				}
				ExceptionHandler.handleException((Exception)t);
                cleanup(true, null);
            }

            @SuppressWarnings("unused")
            @Override            
            public void taskFinished(RaptorTaskEvent event) {
            	try {
            		String jsonToken = (String)task.getResult();
					cleanup(false, jsonToken);
				} catch (InterruptedException ee) {
					ExceptionHandler.handleException(ee);
				} catch (ExecutionException ee) {
					ExceptionHandler.handleException(ee);
				}
                
            }

            private void cleanup(boolean eval, String jsont) {
                        	
            }
        };

        task.getDescriptor().addListener(ad);
        RaptorTaskManager.getInstance().addTask(task);

    }
    
    
}
