/*
 * Presents the schema-selection step of a Data Pump export wizard as a shuttle panel of available
 * and selected database users. On entry it loads the shared ExtractListModel from the wizard
 * context, builds the user lists from the model's cached user maps, and drops any names on the
 * no-export list. An optional filter row can re-query all_users in a modal background task and
 * refill the available side on the Swing thread. On exit the selection is written back to both the
 * context and the model, with a flag recording whether it changed. The next step is then chosen
 * from the model's metadata setting.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSchemaSelector;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.JWrappedLabel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

public class DpExpWizSchema extends ExtractWizSchemaSelector {
	private static final long serialVersionUID = 1L;
/**
 * Holds the DDL type settings from doTables; it is reassigned each time buildUIPanel runs.
 */
protected DDLTypes _ddlType = null;
  /**
   * Shared export model taken from the context in onEntry; most methods dereference it, so they
   * need onEntry to have run first.
   */
  protected ExtractListModel _eo = null;
  /**
   * When selected, getExitTransition returns "Fin" whatever the metadata setting.
   */
  protected final JCheckBox _cbGoToSummary = new JCheckBox();
  protected JWrappedLabel _initialText = new JWrappedLabel();
  protected JLabel _sourceSchemaDesc = new JLabel(UiResources.getString("SOURCE_SCHEMA_DESC"));
  protected JLabel _selectedSchemaDesc = new JLabel(UiResources.getString("SELECTED_SCHEMA_DESC"));
  protected final JCheckBox _chkbxToSummary = new JCheckBox();
  
  /**
   * Decides whether buildUIPanel adds the name-filter row; it defaults to true and is read only
   * while the panel is built.
   */
  protected boolean _isDatabaseCanLike = true;

  /**
   * Publishes the model and the chosen schemas, then hands off to the base class; the validation
   * comes first so a blocked forward move throws before anything is copied into the model.
   */
  public void onExit(TraversableContext context) throws TraversalException {
    // standardize return of the extract list model
    context.put("KEY_EXPORT_OBJECTS", _eo);
    
    // moving forward requires at least one selected schema
    if(( 1 == context.getDirection() ) && ( dp.getSelected() == null || dp.getSelected().size() == 0 )) {
      throw new TraversalException(DpWizardArb.getString("EXP_AT_LEAST_ONE_SCHEMA"), DpWizardArb.getString("EXP_SCHEMA_ERROR"));  
    }
   
    // Don't care what's in there before. Just replace with what we've selected.
    List selected = dp.getSelected();
    // The array form feeds both the before/after comparison and setSchemas below.
    String[] selectedStrings = new String[selected.size()];
    selected.toArray(selectedStrings);
    context.put("EXTRACT_SCHEMA_LIST", selected);
    
    // if we went in with something and we came out with something different, then lets set the flag
    if(_eo.getSchemas() != null){
       // diff the before and after lists      
       if(DpWizCommon.compareStringList(_eo.getSchemas(), selectedStrings)){
          // identical
          context.put("EXTRACT_LIST_UPDATED", false);
       } else {
          // not identical
          context.put("EXTRACT_LIST_UPDATED", true);
       }
    } else {
      // A model with no earlier schemas counts as unchanged, so the first pass through this step
      // never sets the updated flag.
      context.put("EXTRACT_LIST_UPDATED", false);
    }
    
    // now copy our list to the extract model
    // put in the selected schema(s) for exporting
    context.put("EXTRACT_SCHEMA_LIST", selected);
    // actually populate the extract object with the selected schema(s)
    _eo.setSchemas(selectedStrings);
    // now let the base class figure out how to deal with the extract schema
    super.onExit(context);
  }
  
  /**
   * Returns true only when DP_KEY_IS_PRIVILIGED holds Boolean.FALSE; any other Boolean value gives
   * false.
   */
  protected boolean showUserOnly()
  {  // only the current user is offered when not privileged
     if (_eo.getPropertyValue("DP_KEY_IS_PRIVILIGED").equals(Boolean.FALSE)) return true;
     else return false;     
  }
  
  protected String getConnectionName()
  {
      return (String)_eo.getPropertyValue("KEY_CNAME");
  }
  
  /**
   * Builds the name-search row: a label and text field in columns 0 to 2, a "%" checkbox in
   * columns 3 and 4, and a lookup button below spanning columns 1 to 4, with glue in column 5
   * taking spare width.
   */
  JPanel forFilter()  {
      JPanel filteror = new JPanel();
      filteror.setLayout(new GridBagLayout());
      JLabel nameLabel = new JLabel(StringUtils.stripMnemonic(DpWizardArb.getString("EXP_NAME_SEARCH_WITH_SPACE")));
      nameLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DpWizardArb.getString("EXP_NAME_SEARCH_WITH_SPACE"))); 
       final JTextField nameVal = new JTextField(20);
      nameLabel.setLabelFor(nameVal);
      final JCheckBox isPercent = new JCheckBox();
      JLabel isPerName = new JLabel("%");
      isPerName.setLabelFor(isPercent);
      JButton lookup = new JButton(StringUtils.stripMnemonic(DpWizardArb.getString("EXP_NAME_LOOKUP")));
      lookup.setMnemonic(StringUtils.getMnemonicKeyCode(DpWizardArb.getString("EXP_NAME_LOOKUP")));
      filteror.add(nameLabel, 
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets(6, 0, 0, 0), 0, 0));
      filteror.add(nameVal, 
              new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets(6, 0, 0, 0), 0, 0));
      filteror.add(isPerName, 
              new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets(6, 0, 0, 0), 0, 0));
      filteror.add(isPercent, 
              new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets(6, 0, 0, 0), 0, 0));
      
      filteror.add(lookup, 
              new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets(6, 0, 0, 0), 0, 0));
      
      filteror.add(Box.createHorizontalGlue(), 
              LayoutControl.GBC.gbc(5, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP,
              LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      
      // Each press of the button reads the current field and checkbox, then fills the available
      // list by one of three paths: cached lists, the cached current-user list, or a database
      // query.
      lookup.addActionListener(
        new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final boolean isPer = isPercent.isSelected();
                final String filterName = nameVal.getText();
                // The model is read from the context rather than _eo, so the lookup gives up and
                // only logs if the context holds no export model.
                if (_dataContext == null || _dataContext.get("KEY_EXPORT_OBJECTS")== null) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,DpWizardArb.getString("IMP_TASK_FAILED"));
                    return;
                }
                final ExtractListModel export = (ExtractListModel)_dataContext.get("KEY_EXPORT_OBJECTS");
                final String connName = (String)export.getPropertyValue("KEY_CNAME");
                Connection conn = null;
                try {
                    // The connection is opened by name before the path is chosen, so a connection
                    // failure stops even the cached-list paths.
                    conn = Connections.getInstance().getConnection((String)export.getPropertyValue("KEY_CNAME"));
                } catch (DBException e1) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,DpWizardArb.getString("IMP_TASK_FAILED"));
                    return;
                }
                final Connection conn1 = conn;
                // An empty filter resets the available side to the full cached user list, or to
                // the current user's list when showUserOnly is true.
                if (filterName == null || filterName.equals("")) {
                    List<String> ret = new ArrayList<>();
                    List bothlists = (List)export.getPropertyValue("EXP_ALL_USERS");
                    if (showUserOnly())
                 	   bothlists = (List)export.getPropertyValue("EXP_THIS_USER");
                    for (Object o : bothlists) {
                        ret.add((String)((Map)o).get("USERNAME"));
                    }
                    laterAction(ret);
                    return;
                }
                // A user without privilege gets the current-user list whatever filter text was
                // typed, so the query below is never run for them.
                if (showUserOnly()) {
                    List<String> ret = new ArrayList<>();
                    for (Object o : (List)export.getPropertyValue("EXP_THIS_USER")) {
                        ret.add((String)((Map)o).get("USERNAME"));
                    }
                    laterAction(ret);
                    return;
                }
                // Runs the lookup as a modal background task; doWork executes inside the task and
                // returns one map per matching row.
                final DatabaseQueryTask<List<Map<String,?>>> task = new DatabaseQueryTask<List<Map<String,?>>>(DpWizardArb.getString("EXP_CALCULATE"), IRaptorTaskRunMode.MODAL, false, false) {
                    @Override
                    protected List<Map<String,?>> doWork() throws TaskException {
                        String s = filterName;
                        // With "hr" typed and the box ticked, the bind becomes "hr%" and matches
                        // HR and HRDEV; unticked, "hr" matches only HR, unless the user typed
                        // their own wildcards.
                        if (isPer) {
                            s += "%";
                        }
                        Map<String, String> binds = new HashMap<>();                            
                        binds.put("THEBIND",s);
                        // Both sides are upper-cased, so the match ignores case, and results come
                        // back sorted by upper-cased name.
                        List<Map<String, ?>> ret = DBUtil.getInstance(conn1).executeReturnList("select username from all_users where upper(username) like upper(:THEBIND) order by upper(Username)", binds);
                        return ret;
                    }
           
                    public String getQuery() { return DpWizardArb.getString("EXP_GET_USERS_FROM_DATABASE"); }
                    public String getConnectionName() { return connName; }
                };
                // Routes task outcomes back to the panel; failure and cancellation are only logged
                // and leave the lists as they were.
                RaptorTaskAdapter rta = new RaptorTaskAdapter() {
                    public void taskFinished(RaptorTaskEvent event) {
                        try {
                           final List<Map<String,?>> retList = task.getResult();
                           // The shuttle update is posted with invokeLater so the Swing change
                           // runs on the event dispatch thread.
                           SwingUtilities.invokeLater(
                               new Runnable() {
                                   public void run() {
                                      // A null result leaves the shuttle untouched, while an empty
                                      // list clears the available side.
                                      if (retList == null) return;
                                      List<String> ret = new ArrayList<>();
                                      for (Object o : retList) {
                                          ret.add((String)((Map)o).get("USERNAME"));
                                      }
                                      laterAction(ret);
                                   }
                               });
                        } catch (InterruptedException e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                        } catch (ExecutionException e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                        } catch (Exception e) {
                            // other failures are ignored
                        }
                    }
                    public void taskFailed(RaptorTaskEvent event) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, DpWizardArb.getString("IMP_TASK_FAILED"));
                    }
                    public void taskCancelled(RaptorTaskEvent event) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, DpWizardArb.getString("CANCELLED"));
                    }
                };
                // The listener is attached before the task is queued, so the completion callbacks
                // are in place when the task runs.
                task.getDescriptor().addListener(rta);
                RaptorTaskManager.getInstance().addTask(task);
            }
            });
      return filteror;
      
  }
  
  /**
   * Replaces the available side with the lookup result, minus names on the no-export list and
   * names already selected, and keeps the current selection. For example, a result of [A,B,C] with
   * B excluded and C selected leaves available [A] and selected [C].
   */
  void laterAction(List<String> ret) {
  	List<String> tmpLS = new ArrayList<>();
  	List<String> usselected = new ArrayList<>();
  	usselected = dp.getSelected();
  	List exclude = (List)DpWizCommon.getOrInitializeList(_eo, "DP_EXP_NO_EXPORT_LIST", new ArrayList<String>());
  	for (String s : ret) if (!exclude.contains(s) && !usselected.contains(s)) tmpLS.add(s);
      dp.setLists(tmpLS, usselected);
  }

  /**
   * Reads the user names from the context's export model, taking the current-user list when
   * showUserOnly is true and the all-users list otherwise. Each entry must be a map with a
   * USERNAME key, and _dataContext must already be set.
   */
  protected List<String> getSourceSelection()
  {
  	List<String> tmpLS = new ArrayList<>();
  		ExtractListModel em = (ExtractListModel)_dataContext.get("KEY_EXPORT_OBJECTS");
      List bothlists = (List)em.getPropertyValue("EXP_ALL_USERS");
      if (showUserOnly())
   	   bothlists = (List)em.getPropertyValue("EXP_THIS_USER");
      for (Object o : bothlists) {
      	tmpLS.add((String)((Map)o).get("USERNAME"));
      }
  	return tmpLS;
  }
  
  /**
   * Binds the step to the context's model, records the source connection, and then builds or
   * rebuilds the panel.
   */
  public void onEntry(TraversableContext context) {
    // get or initialize the extract list model in the context
    _eo = (ExtractListModel)DpExpWizMain.getOrInitializeContext(context, "KEY_EXPORT_OBJECTS", new ExtractListModel());
    // skip this step when SKIP_TO_OSS is set
    if( context.getDirection() == 1 && (Boolean) DpWizCommon.getOrInitializeList(_eo, "SKIP_TO_OSS", Boolean.FALSE) ){
      // Skipping only asks the wizard to move on; the rest of the method still runs and rebuilds
      // the panel.
      context.getWizardCallbacks().wizardSkipCurrentStep();
    }
    
    _eo = (ExtractListModel)context.get("KEY_EXPORT_OBJECTS");
    _eo.setSourceConnName((String)_eo.getPropertyValue("KEY_CNAME"));
    
    // Set before super.onEntry and the panel build because getSourceSelection and the lookup
    // button read the model through _dataContext.
    _dataContext = context;
    super.onEntry(context);
    
    
    // build the UI
    if( _dataContext == null ){
      _dataContext = context;
      buildUIPanel();
    } else {
      // refresh the data
      refreshPanel();
    }
    
    // now we've got our panel built.
    _dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
    // Focus goes to this step's panel after the buttons are set.
    _dataContext.getWizardCallbacks().wizardSetInitialFocus(this);
  }
  
  /**
   * Picks the next step name from the go-to-summary checkbox and the model's DP_KEY_STOREMETA
   * value, which must be a DpExpWizSource.MetadataEnum.
   */
  public Object getExitTransition() {
    // For a DDL-only export, any table data chosen earlier is cleared, and this happens before the
    // summary check, so it applies on every route.
    if (((DpExpWizSource.MetadataEnum)_eo.getPropertyValue("DP_KEY_STOREMETA")).equals(DpExpWizSource.MetadataEnum.DDL)) _eo.clearSelectExtractData();
    if( this._cbGoToSummary.isSelected()){
      return "Fin";
    } else if (((DpExpWizSource.MetadataEnum)_eo.getPropertyValue("DP_KEY_STOREMETA")).equals(DpExpWizSource.MetadataEnum.DATA)) {
      // A DATA export empties the include/exclude list before going to the table-data step.
      _eo.setProperty("DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<Map<String,String>>());
      return "TRANSTableData";
      } else {
        return "TRANSFilter";
      }
  }
  
  /**
   * Marks the export as schema-based and stores the list that buildUIPanel later merges into the
   * selected side.
   */
  public void storeSchemaList(List<String> schemas) {
	  _eo.setProperty("DP_KEY_BRANCH", "DP_SCHEMA");
  	_eo.setProperty("DP_SCHEMA_LIST", schemas);
  }
  protected ExtractListModel  getListModel() {
    return _eo;
  }

  protected DDLTypes getDDLTypes() {
    return doTables();
  }

  /**
   * Returns a fresh DDLTypes each call with only the table type switched on; the local variable
   * hides the field of the same name.
   */
  public DDLTypes doTables() {
    DDLTypes _ddlType = new DDLTypes();
    _ddlType.setEnable(false);
    _ddlType.setEnable(false);
    _ddlType.setTable(true);
    return _ddlType;
  }
  
  /**
   * Builds the whole step from the model: the user list minus no-export names, split into
   * available and selected, then the shuttle and the optional filter row laid out in a grid.
   */
  private void buildUIPanel(){
    setLayout(new BorderLayout());
    List<String> bothLists = getSourceSelection();
    List<String> available = new ArrayList<>();
    List<String> selected = new ArrayList<>();
   	List<String> usselected = new ArrayList<>();
    List exclude = (List)DpWizCommon.getOrInitializeList(_eo, "DP_EXP_NO_EXPORT_LIST", new ArrayList<String>());
    for (String s : bothLists) if (!exclude.contains(s)) available.add(s);
    // Without privilege, every remaining name starts on the selected side and the available side
    // is empty.
    if (showUserOnly()) {
    	selected = available;
    	available = new ArrayList<>();
    } else {
	    // Stored schemas are appended to the selected side without duplicates and removed from
	    // available. For example, available [A,B,C] with stored [B,D] gives selected [B,D] and
	    // available [A,C]; D is kept even though it was not offered.
	    List<String> usUserList = (List<String>) _eo.getPropertyValue("DP_SCHEMA_LIST");
	    if( usUserList != null ){
	    	List<String> tmpLS = selected;
	      for( String s: usUserList ){
	      	if (tmpLS.contains(s)) continue;
	      	tmpLS.add(s);
       		if (available.contains(s)) available.remove(s);
	      }
	      selected = tmpLS;
	    }
    }
    _ddlType = doTables();
    // A new shuttle replaces any previous one, so a selection survives a rebuild only through
    // DP_SCHEMA_LIST.
    dp = new ShuttlePanel(available, selected);
    String txt = StringUtils.stripMnemonic(UiResources.getString("SELECT_SCHEMA_DESC"));
    _initialText.setText(txt);
    _chkbxToSummary.setText(StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
    JPanel DDLText = new JPanel();
    
    DDLText.setLayout(new BorderLayout());
    DDLText.add(_initialText, BorderLayout.NORTH);
    JPanel topPane = new JPanel();    
    topPane.setLayout(new BorderLayout());
    
    
    add(DDLText, BorderLayout.NORTH);
    add(topPane, BorderLayout.SOUTH);
    
    JPanel pnlTab = new JPanel();
    pnlTab.setLayout(new GridBagLayout());

    pnlTab.add(_sourceSchemaDesc, 
           new GridBagConstraints(0, 0, 1, 1, 2.0, 0.0, GridBagConstraints.LINE_START,
                                  GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));

    pnlTab.add(_selectedSchemaDesc, 
    new GridBagConstraints(1, 0, 1, 1, 1, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, new Insets(6, 5, 0, 0), 0, 0));
 
    // The grid row counter moves down only when the filter row is added, so the shuttle sits
    // directly under the labels otherwise.
    int gridy = 1;
    if (isDatabaseCanlike())
    pnlTab.add(forFilter(), 
    		new GridBagConstraints(0, gridy++, 1, 1, 2.0, 0.0, GridBagConstraints.LINE_START,
    				GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
    
    pnlTab.add(dp.getPanel(), 
    		new GridBagConstraints(0, gridy, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
    				GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
    
    // add filler to consume vertical space
    JPanel filler = new JPanel();
    pnlTab.add(filler, 
              LayoutControl.GBC.gbc(0, gridy++, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP,
                                    LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y));      
    filler.setBorder(BorderFactory.createEmptyBorder());        
    
    add(pnlTab, BorderLayout.CENTER);

  }

  /**
   * Clears every child component first, so the rebuild does not stack a second copy of the layout
   * on the panel.
   */
  private void refreshPanel(){
    removeAll();
    buildUIPanel();
  }

  public boolean isDatabaseCanlike() {
	return _isDatabaseCanLike;
  }

  /**
   * Takes effect only at the next buildUIPanel, that is, the next onEntry.
   */
  public void setDatabaseCanlike(boolean databaseCanlike) {
	this._isDatabaseCanLike = databaseCanlike;
  }
}
