/*
 * Builds a Swing panel that lets the user save a generated RMAN script to a file or submit it as a
 * scheduler job, and reports those choices as one composite ActionControl value. The constructor
 * first checks that the connection has the SYSDBA role and a major version of 12 or later. If so,
 * it loads credential names from the database while holding the connection lock. It then builds a
 * file card and a job card inside a CardLayout that the processing-type combo switches.
 * enableControls runs again whenever the type or the credential changes, and after the configure
 * button succeeds; it keeps enablement, visibility and the validity flag in step and notifies any
 * registered ValidityListener. Static helpers read the job name from a dialog lookup and store the
 * default credential and save directory in preferences.
 */
package oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs.ConfigurationGenerator;
import oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs.NewSelectionControl;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FilePathActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.dialogs.MessageDialog;

/**
 * An ActionControl for choosing how an RMAN script is processed: saved to a file or run as a scheduler job.
 */
public class RMANScriptProcessorActionControl extends ActionControl {
  /**
   * Keys of the sub-controls; getJobName reads PROCESSING_TYPE and JOB_NAME back from an
   * ActionDialog lookup under these same keys.
   */
  public static final String PROCESSING_TYPE = "RMANScriptProcessor/Type";
  public static final String SCRIPT_FILE_PATH = "RMANScriptProcessor/FilePath";
  public static final String CREDENTIAL = "RMANScriptProcessor/Credential";
  public static final String JOB_NAME = "RMANScriptProcessor/Job";
  public static final String CONFIGURED = "RMANScriptProcessor/Configured";
    
  /**
   * These localized strings serve both as combo items and as CardLayout card names, so the combo's
   * current value selects the matching card directly.
   */
  public static final String SAVE_TO_FILE = DbaNavigatorResources.getString("SAVE_TO_FILE");
  public static final String RUN_SCHEDULER_JOB = DbaNavigatorResources.getString("RUN_SCHEDULER_JOB");
  /**
   * Preference keys: the constructor reads DEFAULT_CREDENTIAL to preselect a credential and
   * updateDefaultCredential writes it; defaultFilePath reads DEFAULT_SAVE_DIR and
   * updateDefaultSaveDir writes it.
   */
  public static final String DEFAULT_CREDENTIAL = "DBA.DEFAULT_CREDENTIAL";
  public static final String DEFAULT_SAVE_DIR = "DBA.DEFAULT_SAVE_DIR";
  
  private ComboBoxActionControl processingTypeCtl;
  private TextBoxActionControl jobNameCtl;
  /**
   * Stays null unless scheduler processing is supported, which is why most uses test it first.
   */
  private ActionControl credentialCtl;
  private FilePathActionControl filePathCtl;
  
  private JPanel ui;
  
  /**
   * Reentrancy guard: enableControls calls set and enableUI on controls whose listeners call
   * enableControls again, and this flag makes those nested calls return at once.
   */
  private boolean inEnableControls = false;
  
  /**
   * Fixed at construction: true only for a SYSDBA connection whose database major version is 12 or
   * higher.
   */
  private boolean schedulerProcessingSupported = false;
  
  private ValidityListener validityListener;
  /**
   * Result of the latest enableControls pass, kept so that a listener registered later can be told
   * the current state straight away.
   */
  private boolean validWhenLastChecked;
  
  /**
   * Callback that receives the current validity; it is invoked at the end of each enableControls
   * branch and once when it is registered.
   */
  public interface ValidityListener {
    public void onChange(boolean valid);
  }
  
  /**
   * Delegates with the scheduler option enabled and the non-compact layout.
   */
  public RMANScriptProcessorActionControl(Connection conn, String defaultFileName) {
    this(conn, defaultFileName, true);
  }
  
  public RMANScriptProcessorActionControl(Connection conn, String defaultFileName, boolean schedulerOptionEnabled) {
    this(conn, defaultFileName, schedulerOptionEnabled, false);
  }
  
  /**
   * Compact mode drops the type prompt and the grey borders, shows credential help text and a
   * configure-server button in the job card, and omits the job-name row and the error label.
   */
  public RMANScriptProcessorActionControl(Connection conn, String defaultFileName, boolean schedulerOptionEnabled, boolean compact) {
    super("RMANScriptProcessor", null);
    
    schedulerProcessingSupported = DbaUtil.isSysdbaRole(conn) && DbaUtil.getDatabaseMajorVersion(conn) >= 12;
    //query for the available credentials when the scheduler can be used
    String[] credentials = new String[0];
    String credential = null;
    // The credential query runs only if the connection lock is obtained; otherwise credentials
    // stays empty and credential stays null.
    if (schedulerProcessingSupported && Connections.getInstance().lock(conn)) { //12c and SYSDBA
      ResultSet rs = null;
      try {
        HashMap bindings = new HashMap();
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true);
        rs = dbUtil.executeOracleQuery(getQuery(conn,"getCredentials"), bindings);
        if (rs != null) {
          String defaultCredential = Preferences.getPreferences().getProperties().getString(DEFAULT_CREDENTIAL);
          ArrayList<String> list = new ArrayList<String>();
          // Collects every credential name and picks the saved default if it appears; for example,
          // rows A and B with preference B give B, preference C gives A (the first row), and no
          // rows give null.
          while (rs.next()) {
            String cred = rs.getString("CREDENTIAL_NAME");
            list.add(cred);
            if (cred.equals(defaultCredential)) {
              credential = defaultCredential;
            }
          }
          
          if (credential == null && list.size() > 0) {
            credential = list.get(0);
          }
          credentials = new String[list.size()];
          list.toArray(credentials);
        }
      } 
      catch (SQLException e) {
        // The failure is logged with the top stack frame as its message, and construction
        // continues with whatever credentials were gathered.
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } 
      finally {
        // Runs in finally so the result set is closed and the lock is released even when the query
        // throws.
        DBUtil.closeResultSet(rs);
        Connections.getInstance().unlock(conn);
      }
    }
    // The scheduler option is preselected only when it is both supported and enabled by the
    // caller; compact mode passes a null label.
    processingTypeCtl = new ComboBoxActionControl(PROCESSING_TYPE, compact?null:DbaNavigatorResources.getString("PROCESSING_TYPE_LABEL"),
                                                  new String[]{RUN_SCHEDULER_JOB, SAVE_TO_FILE}, (schedulerProcessingSupported && schedulerOptionEnabled)?RUN_SCHEDULER_JOB:SAVE_TO_FILE);
    if (schedulerProcessingSupported) {
      // Credential picker with a button for adding a new credential; getNewComboItem hands the
      // connection to DbaUtil.createNewCredential.
      NewSelectionControl creds = new NewSelectionControl(CREDENTIAL, DbaNavigatorResources.getString("CREDENTIAL_LABEL"), credentials, new NewSelectionControl.NewListener(){
        @Override
        public String getButtonLabel() {
          return DbaNavigatorResources.getString("NEW_CREDENTIAL_LABEL");
        }
        @Override
        public String getNewComboItem() {
          return DbaUtil.createNewCredential(conn);
        }});
      creds.set(credential);
      credentialCtl = creds;
    }
    // The default job name is SQLDEV$JOB_ followed by the current time in milliseconds, so names
    // from separate openings differ; the field is then made read-only.
    jobNameCtl = new TextBoxActionControl(JOB_NAME, DbaNavigatorResources.getString("JOB_NAME_LABEL"), "SQLDEV$JOB_" + System.currentTimeMillis());
    // Seeded from the saved directory or a fallback, as resolved by defaultFilePath.
    filePathCtl = new FilePathActionControl(SCRIPT_FILE_PATH, DbaNavigatorResources.getString("SAVE_FILE_LABEL"), defaultFilePath(defaultFileName));
    
    jobNameCtl.setEditable(false);
    
    JPanel fileUi = new JPanel(new GridBagLayout());
    if (!compact) {
      fileUi.setBorder(new LineBorder(Color.LIGHT_GRAY));
    }
    fileUi.add(new JLabel(filePathCtl.getPrompt()), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    fileUi.add(filePathCtl.getUI(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    // An empty label shares the file-path cell with weighty 1, so any extra card height goes to it
    // and the real row stays at the top.
    fileUi.add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
    
    JPanel jobUi = new JPanel(new GridBagLayout());
    if (!compact) {
      jobUi.setBorder(new LineBorder(Color.LIGHT_GRAY));
    }
    
    // Advanced as each optional row is added, so the later rows pack without gaps whether or not
    // the help text and credential rows exist.
    int row = 0;
    if (compact) {
      jobUi.add(DbaUtil.createMultiLineLabel(jobUi, DbaNavigatorResources.getString("BACKUP_WIZ_CREDENTIAL_HELP_LABEL")), new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    }
    
    if (credentialCtl != null) {
      jobUi.add(new JLabel(credentialCtl.getPrompt()), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
      jobUi.add(credentialCtl.getUI(), new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    }
    
    // okComps are shown and errComps hidden when enableControls finds the scheduler job selected
    // and available.
    ArrayList<Component> okComps = new ArrayList<Component>();
    
    // In non-compact mode the job-name row and the error label use the same grid row;
    // enableControls shows one set and hides the other.
    int jcIdx = row;
    if (!compact) {
      JLabel jobLabel = new JLabel(jobNameCtl.getPrompt());
      Component jobNameUi = jobNameCtl.getUI();
      //displayed only in the non-compact layout
      okComps.add(jobLabel);
      okComps.add(jobNameUi);
      jobUi.add(jobLabel, new GridBagConstraints(0, jcIdx, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
      jobUi.add(jobNameUi, new GridBagConstraints(1, jcIdx, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    }
    
    ArrayList<Component> errComps = new ArrayList<Component>();
    
    JButton configBtn = null;
    if (compact) {
      // The explanation panel fills the current row across both columns, and the configure button
      // sits right-aligned on the row below it.
      int btnIdx = row;
      JPanel configPanel = new JPanel(new GridBagLayout());
      configPanel.add(new JLabel(DbaNavigatorResources.getIcon("EXPLANATION_ICON"), SwingConstants.LEFT), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
      configPanel.add(DbaUtil.createMultiLineLabel(jobUi, DbaNavigatorResources.getString("BACKUP_WIZ_CONFIG_HELP_LABEL")), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
      configBtn = new JButton(DbaNavigatorResources.getString("BACKUP_WIZ_CONFIG_BUTTON_LABEL"));
      
      errComps.add(configPanel);
      errComps.add(configBtn);
      
      jobUi.add(configPanel, new GridBagConstraints(0, btnIdx++, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
      jobUi.add(configBtn, new GridBagConstraints(1, btnIdx, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0 ,0));
    }
    else {
      int errIdx = row;
      JLabel error = new JLabel(DbaNavigatorResources.getString("UNABLE_TO_RUN_RMAN"), 
                                DbaNavigatorResources.getIcon("EXPLANATION_ICON"), SwingConstants.LEFT);
      errComps.add(error);
      jobUi.add(error, new GridBagConstraints(0, errIdx, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    }
    
    // Final copy so the anonymous listeners below can capture the button, which is null outside
    // compact mode.
    final JButton finalConfigBtn = configBtn;
    // Initial pass, run before any listener is attached, sets enablement and validity for the
    // starting selection.
    enableControls(conn, schedulerOptionEnabled, processingTypeCtl, jobNameCtl, credentialCtl, filePathCtl, okComps, errComps, finalConfigBtn);
    if (credentialCtl != null) {
      // Re-evaluates on credential change, so the configure button follows whether a non-empty
      // credential is selected.
      credentialCtl.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          enableControls(conn, schedulerOptionEnabled, processingTypeCtl, jobNameCtl, credentialCtl, filePathCtl, okComps, errComps, finalConfigBtn);
        }});
    }
    processingTypeCtl.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        enableControls(conn, schedulerOptionEnabled, processingTypeCtl, jobNameCtl, credentialCtl, filePathCtl, okComps, errComps, finalConfigBtn);
      }});
    
    if (finalConfigBtn != null) {
      finalConfigBtn.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(final ActionEvent e) {
          // configureServer runs inside a modal task. On success, enableControls runs again and
          // validWhenLastChecked chooses the success or failure dialog; if configureServer returns
          // false, the BACKUP_NO_WINDOWS_EXECUTION error is shown.
          RaptorTask task = new RaptorTask<Void>(UiResources.getString("PERFORM_ACTION"),
                                                 true, IRaptorTaskRunMode.MODAL) {
            @Override
            protected Void doWork() throws TaskException {
              if (configureServer(conn)) {
                enableControls(conn, schedulerOptionEnabled, processingTypeCtl, jobNameCtl, credentialCtl, filePathCtl, okComps, errComps, finalConfigBtn);
                if (validWhenLastChecked) {
                  MessageDialog.information(ui, DbaNavigatorResources.getString("BACKUP_WIZ_CONFIG_SERVER_SUCCESS"),  DbaNavigatorResources.getString("SUCCESS_TITLE"), null);
                }
                else {
                  MessageDialog.error(ui, DbaNavigatorResources.getString("BACKUP_WIZ_CONFIG_SERVER_FAILURE"),  DbaNavigatorResources.getString("ERROR_TITLE"), null);
                }
              }
              else {
                MessageDialog.error(ui, DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION"),  DbaNavigatorResources.getString("ERROR_TITLE"), null);
              }
              return null;
            }};
          RaptorTaskManager.getInstance().addTask(task);
        }});
    }
    
    // Card names match the combo values, so showing getValue().get() selects the right panel.
    final CardLayout cardLayout = new CardLayout();
    final JPanel cardPanel = new JPanel(cardLayout);
    cardPanel.add(fileUi, SAVE_TO_FILE);
    cardPanel.add(jobUi, RUN_SCHEDULER_JOB);
    cardLayout.show(cardPanel, processingTypeCtl.getValue().get());
    // A second listener on the type combo that only switches cards; enablement is handled by the
    // earlier listener.
    processingTypeCtl.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        cardLayout.show(cardPanel, processingTypeCtl.getValue().get());
      }});
        
    // Top-level layout: the type prompt and combo sit in row 0, and the card panel spans both
    // columns in row 1.
    ui = new JPanel(new GridBagLayout());
    ui.add(new JLabel(processingTypeCtl.getPrompt()), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    ui.add(processingTypeCtl.getUI(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    
    ui.add(cardPanel, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
  }
  
  public ActionControl getProcessingTypeCtl() {
    return processingTypeCtl;
  }
  public ActionControl getJobNameCtl() {
    return jobNameCtl;
  }
  public ActionControl getCredentialCtl() {
    return credentialCtl;
  }
  public ActionControl getFilePathCtl() {
    return filePathCtl;
  }
  
  public boolean isSchedulerProcessingSupported(){
    return schedulerProcessingSupported;
  }
  
  @Override
  public Component getUI() {
    return ui;
  }
  
  @Override
  public Value getValue() {
    // Packs the four sub-values under short keys; Credential is an empty string when no credential
    // control exists.
    Value value = new Value();
    value.add("Type", processingTypeCtl.getValue().get());
    value.add("Job", jobNameCtl.getValue().get());
    value.add("Credential", credentialCtl != null?credentialCtl.getValue().get():"");
    value.add("FilePath", filePathCtl.getValue().get());
    
    return value;
  }

  @Override
  public void setEditable(boolean flag) {
    // Forwards the flag to each sub-control, skipping the credential control when it is absent.
    processingTypeCtl.setEditable(flag);
    jobNameCtl.setEditable(flag);
    if (credentialCtl != null) {
      credentialCtl.setEditable(flag);
    }
    filePathCtl.setEditable(flag);
  }
  
  @Override
  public void enableUI(boolean flag) {
    processingTypeCtl.enableUI(flag);
    jobNameCtl.enableUI(flag);
    if (credentialCtl != null) {
      credentialCtl.enableUI(flag);
    }
    filePathCtl.enableUI(flag);
  }

  /**
   * Reflects only the processing-type combo's state.
   */
  public boolean isUIEnabled() {
    return processingTypeCtl.isUIEnabled();
  }
  
  public void setValidityListener(ValidityListener listener) {
    this.validityListener = listener;
    // Replays the last validity right away, so a new listener starts in step without waiting for a
    // change.
    validityListener.onChange(validWhenLastChecked);
  }
  
  /**
   * Returns null unless the looked-up type equals RUN_SCHEDULER_JOB; a SAVE_TO_FILE type or a
   * missing type both give null.
   */
  public static String getJobName(ActionDialog.Lookup lookup) {
    String jobName = null;
    
    String type = lookup.get(PROCESSING_TYPE);
    if (type != null && type.equals(RUN_SCHEDULER_JOB)) {
      jobName = lookup.get(JOB_NAME);
    }
    
    return jobName;
  }
  
  /**
   * Stored so that the next construction preselects this credential if the query still returns it.
   */
  public static void updateDefaultCredential(String credential){
    Preferences.getPreferences().getProperties().putString(DEFAULT_CREDENTIAL, credential);
  }
  
  public static void updateDefaultSaveDir(String fileName){
    // Only the parent directory is stored; for example, dir/script.rman stores dir, which
    // defaultFilePath later joins with a new file name.
    File file = new File(fileName).getParentFile();
    Preferences.getPreferences().getProperties().putString(DEFAULT_SAVE_DIR, file.getPath());
  }
  
  //-------------------------------------------------------------------------------------------
  //private implementation
  private boolean configureServer(Connection conn) {
    // Returns false when the generator reports no scheduler support or the connection lock is not
    // obtained; otherwise it returns the result of executing the generated script.
    boolean success = true;
    ConfigurationGenerator configGen = new ConfigurationGenerator(conn);
    if (!configGen.isSchedulerSupported()) {
      success = false;
    }
    else {
      // The script is built for the selected credential, or with null when there is no credential
      // control.
      String serverScript = configGen.generateConfigurationScript(credentialCtl != null?credentialCtl.getValue().get():null);
      if (Connections.getInstance().lock(conn)) {
        try {
          HashMap bindings = new HashMap();
          DBUtil dbutil = DBUtil.getInstance(conn);
          dbutil.setRaiseError(true);
          success = dbutil.execute(serverScript, bindings);
        } finally {
          Connections.getInstance().unlock(conn);
        }
      }
      else {
        success = false;
      }
    }
    
    return success;
  }
  
  private void enableControls(Connection conn, boolean schedulerOptionEnabled, final ComboBoxActionControl processingTypeCtl, final ActionControl jobNameCtl, final ActionControl credentialCtl, final ActionControl filePathCtl, 
                              List<Component> okComps, List<Component> errComps, JButton actionBtn) {
    if (inEnableControls){
      return;
    }
    
    inEnableControls = true;
    try{
      // Scheduler branch: the type combo stays enabled and the sub-controls follow the current
      // selection.
      if (schedulerProcessingSupported && schedulerOptionEnabled) {
        processingTypeCtl.enableUI(true);
        // Job selected: credential and job name are enabled, the file path is disabled, okComps
        // are shown and errComps hidden.
        if (processingTypeCtl.getValue().get().equals(RUN_SCHEDULER_JOB)) {
          credentialCtl.enableUI(true);
          jobNameCtl.enableUI(true);
          filePathCtl.enableUI(false);
          
          setVisible(okComps, true);
          setVisible(errComps, false);
        }
        else {
          // File selected: the enablement is reversed, and component visibility is left as it was.
          credentialCtl.enableUI(false);
          jobNameCtl.enableUI(false);
          filePathCtl.enableUI(true);
        }
        
        validWhenLastChecked = true;
        if (validityListener != null) {
          validityListener.onChange(validWhenLastChecked);
        }
      }
      else {
        // Without scheduler support or the caller's option, the type is forced to SAVE_TO_FILE and
        // the combo is locked; any nested enableControls call this set triggers returns early
        // because of the guard.
        processingTypeCtl.set(SAVE_TO_FILE);
        processingTypeCtl.enableUI(false);
        if (credentialCtl != null) {
          credentialCtl.enableUI(false);
        }
        jobNameCtl.enableUI(false);
        filePathCtl.enableUI(true);
        
        validWhenLastChecked = true;
        if (validityListener != null) {
          validityListener.onChange(validWhenLastChecked);
        }
      }
      
      // The configure button exists only in compact mode and is enabled only for a non-null,
      // non-empty credential.
      if (actionBtn != null) {
        String credential = credentialCtl!=null?credentialCtl.getValue().get():null;
        actionBtn.setEnabled((credential != null) && !credential.equals(""));
      }
    }
    finally {
      // Cleared in finally so an exception cannot leave the guard set and block every later
      // update.
      inEnableControls = false;
    }
  }
  
  private void setVisible(List<Component> comps, boolean visible) {
    for(Component comp:comps){
      comp.setVisible(visible);
    }
  }
  
  private static String defaultFilePath(String fileName) {
    // Resolution order is the saved directory, then the user home directory, then the current
    // directory; for example, no preference, home /h and name x.rman give /h/x.rman.
    String saveDir = Preferences.getPreferences().getProperties().getString(DEFAULT_SAVE_DIR);
    String userHomeDir = null;
    File parentDir = null;
    
    if (saveDir == null || saveDir.equals("")) {
      if ((userHomeDir = Ide.getTrueUserHomeDirectory()) != null ) {
        parentDir = new File(userHomeDir);
      } 
      else {
        parentDir = new File(".");
      }
    } 
    else {
      parentDir = new File(saveDir);
    }
    
    // Made absolute so the "." fallback resolves against the working directory into a full path.
    return new File(parentDir, fileName).getAbsolutePath();
  }
  
  private static String getQuery(Connection conn, String sql) {
    // Looks up the named SQL text through Utils, keyed by this class and the connection.
    return Utils.getQuery(RMANScriptProcessorActionControl.class, conn, sql);
  }
  
}
