/*
 * Import wizard page for Data Pump that shows an include/exclude filter and, for schema,
 * tablespace or table imports, a tab holding a shuttle of objects to pick. onEntry reads the
 * shared ExtractListModel stored under "KEY_EXPORT_OBJECTS" and picks a DbType from its
 * "DP_KEY_BRANCH" property. It then rebuilds the layout and calls putWaiting, which fills the
 * shuttle with a waiting entry, disables the filter and the wizard buttons, and queues a modal
 * background task that locks the connection and runs DpImpWizScan.getDrivingTable. The task
 * listener, on the Swing thread, calls removeWaiting on success or shows a dialog and calls
 * errorFailOrCancel. onExit hands the context to the sub-panel matching the current type and then
 * to the filter.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.common.IncludeExcludeUI;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSource;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class DpImpWizShuttle extends DefaultTraversablePanel
{
  private static final long    serialVersionUID = 1L;
  
  boolean                      _includeExcludeTab   = true;
  private DDLTypes             _ddlType             = null;
  private ExtractListModel     _listModel           = null;
  /**
   * Starts as BOTH and is overwritten on each onExit from the model's "DP_KEY_STOREMETA" property.
   */
  private DpExpWizSource.MetadataEnum _storeMeta    = DpExpWizSource.MetadataEnum.BOTH;
  /**
   * Added to the layout only when the panel is built with showGoToSummary true, and cleared on
   * every onEntry.
   */
  protected final JCheckBox    _cbGoToSummary       = new JCheckBox();
  private boolean              _isShowGoToSummary   = true;
  
  // class level because we hide some tabs if it all
  private IncludeExcludeUI     _ixUI                = new IncludeExcludeUI();
  /**
   * onEntry replaces this with a fresh JTabbedPane for non-full branches, so do not keep outside
   * references to it.
   */
  private JTabbedPane          _myjtp               = null;
  /**
   * True while _ixUI sits inside _myjtp and false while it is added straight to this panel;
   * onEntry uses it to decide how to move the filter.
   */
  private boolean              _isTabbed            = true;
  private TableSelectShell     tableOpts            = new TableSelectShell();
  private SchemaSelectShell    schemaOpts           = new SchemaSelectShell();
  private TablespaceSelectShell tablespaceOpts      = new TablespaceSelectShell();
  /**
   * Captured in onEntry; putWaiting, removeWaiting, errorFailOrCancel and the task callbacks all
   * use it, so none of them may run before the first onEntry.
   */
  private TraversableContext   _dataContext;
    enum   DbType {FULL, SCHEMA, TABLESPACE, TABLE};
    /**
     * Selects which sub-panel receives onEntry and onExit. The default is TABLE, so onEntry should
     * run before onExit, or tableOpts is used.
     */
    private DbType type           = DbType.TABLE;

  /**
   * Builds the panel without the go-to-summary check box.
   */
  public DpImpWizShuttle()
  {
    this(false);
  }

  /**
   * Places the filter tab at grid row 0, filling the space, and the check box at row 1 only when
   * requested.
   */
  public DpImpWizShuttle(boolean showGoToSummary)
  {
    super();
    _isShowGoToSummary = showGoToSummary;

    setLayout(new GridBagLayout());

    _myjtp = new JTabbedPane();
    _myjtp.add(DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), _ixUI);
    add(_myjtp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    _isTabbed = true;

    // go to summary option
    if (_isShowGoToSummary)
    {
      ResourceUtils.resButton(_cbGoToSummary, StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
      add(_cbGoToSummary, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
  }

  /**
   * Save off the panel's user entries to the shared data context upon
   * clicking of the Back, Next, or Finish button for wizards or Apply or
   * OK buttons for an editor.
   * 
   * @param context the traversable context, which is used to get and put data.
   * @throws TraversalException for a variety of reasons.
   */
  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    // At most one of these three checks matches; for FULL none does and only the filter saves its
    // state. _listModel must already be set by onEntry.
    if (type.equals(DbType.SCHEMA))
    {
      schemaOpts.onExit(context);
    }
    if (type.equals(DbType.TABLESPACE))
    {
      tablespaceOpts.onExit(context);
    }
    if (type.equals(DbType.TABLE))
    {
      tableOpts.onExit(context);
    }

    // The cast needs this property to hold a MetadataEnum or null.
    _storeMeta = (DpExpWizSource.MetadataEnum) _listModel.getPropertyValue("DP_KEY_STOREMETA");

    _ixUI.onExit(context);
  }

  /**
   * Pull out what is needed for this panel and display it.
   * 
   * @param context the traversable context, which is used to get and put data.
   */
  @Override
  public void onEntry(TraversableContext context)
  {
    _dataContext = context;
    _listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");
    boolean isTables = true;

    // The branch property must be non-null, because equals is called on it. Example: "IMP_FULL"
    // gives isTables false and type FULL.
    if (((String) _listModel.getPropertyValue("DP_KEY_BRANCH")).equals("IMP_FULL"))
    {
      isTables = false;
      type = DbType.FULL;
    }

    // a full import shows only the include/exclude filter, without tabs
    if (_isTabbed && !isTables)
    {
      // The filter is taken out of the tab pane and the pane dropped, so that the filter alone
      // fills grid cell 0,0; validate then relays out the panel.
      _myjtp.remove(_ixUI);
      this.remove(_myjtp);
      add(_ixUI, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
      _isTabbed = false;
      validate();
    }
    else if (!_isTabbed && isTables)
    {
      // Coming back from a full import, the filter is detached from this panel so it can be added
      // to the new tabs below.
      this.remove(_ixUI);
    } 
    
    // otherwise rebuild the tabs: the object panel for the branch plus the filter
    if (isTables)
    {
      // The old tab pane is emptied and replaced rather than edited, so only the tab for the
      // current branch remains.
      _myjtp.removeAll();
      this.remove(_myjtp);
    
      _myjtp = new JTabbedPane();
      // Reset to FULL before matching, so a branch other than the three below leaves type FULL and
      // shows only the filter tab. Example: "DP_SCHEMA" adds the schema tab, then the filter tab,
      // and sets type SCHEMA.
      type = DbType.FULL;
      
      String dpTableType = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");
      if (dpTableType.equals("DP_TABLESPACE"))
      {
        _myjtp.add(DpWizardArb.getString("EXP_TABLESPACE"), tablespaceOpts);
        type = DbType.TABLESPACE;
      }
      if (dpTableType.equals("DP_SCHEMA"))
      {
        _myjtp.add(DpWizardArb.getString("EXP_SCHEMA"), schemaOpts);
        type  = DbType.SCHEMA;
      }
      if (dpTableType.equals("DP_TABLE"))
      {
        _myjtp.add(DpWizardArb.getString("EXP_TABLES_LABEL"), tableOpts);
        type = DbType.TABLE;
      }

      _myjtp.add(DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), _ixUI);
      add(_myjtp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
      _isTabbed = true;
      validate();
    }

    if (isTables)
    {
      // Both paths copy the connection name from "KEY_CNAME" into the model's source connection.
      _listModel.setSourceConnName((String) _listModel.getPropertyValue("KEY_CNAME"));
      _ddlType = doTables();
      // The model is stored back under the same key that was read above.
      context.put("KEY_EXPORT_OBJECTS", _listModel);
      
      // Only the table panel is entered inside this block; schema and tablespace panels are
      // entered just below, each only for its own type.
      if (type.equals(DbType.TABLE))
      {
        tableOpts.onEntry(context);
      }
    } else
    {
      _listModel.setSourceConnName((String) _listModel.getPropertyValue("KEY_CNAME"));
    }
  
    if (type.equals(DbType.SCHEMA))
    {
      schemaOpts.onEntry(context);
    }
    if (type.equals(DbType.TABLESPACE))
    {
      tablespaceOpts.onEntry(context);
    }

    _cbGoToSummary.setSelected(false);

    // enable back and next, not finish
    context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    
    // put the objects, schemas etc back to waiting
    putWaiting();
  }
  
  /**
   * Restores the page after a failed or cancelled scan. It empties and re-enables the branch's
   * shuttle, then disables the filter and turns off its waiting state. With cancel true every
   * wizard button is disabled; with false only Back is enabled, matching the back, next, finish
   * order used in onEntry.
   */
  public void errorFailOrCancel(DpImpWizScan scan, boolean cancel)
  {
    String dpTableType = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");
    if (dpTableType.equals("DP_TABLE")) {
      ShuttleObjectPanel tempP = tableOpts.getShuttleObjectPanel();
      tempP.enableShuttle(true);
      tempP.setLists(new ArrayList<>(), null);
    }
    if (dpTableType.equals("DP_TABLESPACE"))
    {
      ShuttlePanel tempP = tablespaceOpts.getShuttlePanel();
      tempP.enableShuttle(true);
      tempP.setLists(new ArrayList<>(), null);
    }
    if (dpTableType.equals("DP_SCHEMA"))
    {
      ShuttlePanel tempP = schemaOpts.getShuttlePanel();
      tempP.enableShuttle(true);
      tempP.setLists(new ArrayList<>(), null);
    }
    
    // disable filter and stop waiting
    _ixUI.setEnabled(false);
    _ixUI.setLocalEnabled(false);
    _ixUI.setCheckBoxEnabled(false);
    _ixUI.setWaitingOff();
    
    if(cancel)
      _dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
    else
      _dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
  }
  
  /**
   * Runs after a successful scan: refreshes the matching sub-panel, re-enables its shuttle and the
   * filter, then reruns the filter's onEntry. The wizard buttons are not touched here.
   */
  public void removeWaiting()
  {
    String dpTableType = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");
    if (dpTableType.equals("DP_TABLE"))
    {
      tableOpts.refreshUIPanel();
      tableOpts.getShuttleObjectPanel().enableShuttle(true);
    }
    if (dpTableType.equals("DP_TABLESPACE"))
    {
      tablespaceOpts.refreshUIPanel();
      tablespaceOpts.getShuttlePanel().enableShuttle(true);
    }
    if (dpTableType.equals("DP_SCHEMA"))
    {
      schemaOpts.refreshUIPanel();
      schemaOpts.getShuttlePanel().enableShuttle(true);
    }
    
    // revert to normal
    _ixUI.setEnabled(true);
    _ixUI.setLocalEnabled(true);
    _ixUI.setCheckBoxEnabled(true);
    _ixUI.onEntry(_dataContext);

  }
  
  /**
   * The table shuttle receives a SchemaTable entry built from a waiting message and a blank title,
   * while the tablespace and schema shuttles receive the plain message string.
   */
  void putWaiting()
  {
    String dpTableType = (String) _listModel.getPropertyValue("DP_KEY_BRANCH");
    if (dpTableType.equals("DP_TABLE"))
    {
      ShuttleObjectPanel tempP = tableOpts.getShuttleObjectPanel();
      
      String title = " ";
      String value = DpWizardArb.getString("IMP_WAITING2");
      SchemaTable p = new SchemaTable(value, title);
      List<Object> lst2 = new ArrayList<Object>();
      lst2.add(p);
      tempP.setLists(lst2, null);
      
      tempP.enableShuttle(false);
    }
    if (dpTableType.equals("DP_TABLESPACE"))
    {
      ShuttlePanel tempP = tablespaceOpts.getShuttlePanel();
      String value = DpWizardArb.getString("IMP_WAITING3");
      List<Object> lst2 = new ArrayList<Object>();
      lst2.add(value);
      tempP.setLists(lst2, null);
      
      tempP.enableShuttle(false);
    }
    if (dpTableType.equals("DP_SCHEMA"))
    {
      ShuttlePanel tempP = schemaOpts.getShuttlePanel();
      String value = DpWizardArb.getString("IMP_WAITING3");
      List<Object> lst2 = new ArrayList<Object>();
      lst2.add(value);
      tempP.setLists(lst2, null);
      tempP.enableShuttle(false);
    }
    
    // disable filter
    _ixUI.setEnabled(false);
    _ixUI.setLocalEnabled(false);
    _ixUI.setCheckBoxEnabled(false);
    
    // One scan instance is shared by the task, which runs and cancels it, and by the listener
    // callbacks.
    final DpImpWizScan dp = new DpImpWizScan();
    // All wizard buttons stay off until a listener callback or the scan's error hook changes them.
    _dataContext.getWizardCallbacks().wizardEnableButtons(false,false,false);

    // scan the dump files in a background task while the connection is locked
    DatabaseQueryTask<TraversalException> task = new DatabaseQueryTask<TraversalException>(DpWizardArb.getString("EXP_CALCULATE"), IRaptorTaskRunMode.MODAL, false, true)
    {
    	// Lets the scan's CanProceedHolder reach the task's checkCanProceed.
    	public void canProceedTask() throws ExecutionException{checkCanProceed();}
      @Override
      protected TraversalException doWork() throws TaskException
      {
        TraversalException te = null;
        // If the lock is not obtained, doWork returns null without scanning, and the listener
        // treats that as success and calls removeWaiting.
        if (Connections.getInstance().lock((String) _listModel.getPropertyValue("KEY_CNAME")))
        {
          try
           {
              // The holder lets the scan poll for cancellation and, on error, queue
              // errorFailOrCancel with cancel true on the Swing thread, disabling every button.
              DpImpWizScan.CanProceedHolder cp = new DpImpWizScan.CanProceedHolder(){
                @Override
                public void canProceed() throws ExecutionException{canProceedTask();}
                
                @Override
                public void setBackButtonOnError()
                {
                	SwingUtilities.invokeLater(new Runnable(){

              		@Override
              		public void run()
              		{
                         errorFailOrCancel(dp, true);
              		}
                	    
                	  });
                }  
              };
             dp.getDrivingTable(_listModel, cp, DpImpWizShuttle.this);
          } 
          catch (TraversalException e)
          {
            // The exception is returned as the task result instead of thrown, so taskFinished can
            // show it.
            te = e;
          }
          finally
          {
            // Unlocking in finally releases the connection even when the scan throws.
            Connections.getInstance().unlock((String) _listModel.getPropertyValue("KEY_CNAME"));
          }
        }
        return te;
      }
    
      @Override
      public boolean cancel() {
    	  // Stops the running scan as well as the task itself.
    	  dp.cancel();
    	  return super.cancel();
      }
      
      
      @SuppressWarnings("synthetic-access")
      public String getQuery()
      {
        return DpWizardArb.getString("SCANNING_INPUT_FILES");
      }

      @SuppressWarnings("synthetic-access")
      public String getConnectionName()
      {
        return (String) _listModel.getPropertyValue("KEY_CNAME");
      }
    };

    // Every callback hands its work to invokeLater, since it updates Swing components and shows
    // dialogs.
    RaptorTaskAdapter ls = new RaptorTaskAdapter()
    {
      @SuppressWarnings("synthetic-access")
      public void taskFinished(final RaptorTaskEvent event)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
		public void run()
          {
            TraversalException te = null;
            try
            {
              // getResult yields the TraversalException from doWork or throws; both thrown kinds
              // are wrapped in a TraversalException carrying their localized message.
              te = task.getResult();
            }
            catch (InterruptedException e)
            {
              String title = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
              te=new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), title);
            }
            catch (ExecutionException e)
            {
              String title = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
              te=new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), title);
            }
            // A non-null result shows a dialog and leaves only Back enabled; null restores the
            // shuttle and the filter.
            if (te != null)
            {
              te.showMessageDialog(DpImpWizShuttle.this);
              errorFailOrCancel(dp, false);
            }
            else
            {
              // put back what was there
              removeWaiting();
            }
          }
        });
      }

      @SuppressWarnings("synthetic-access")
      public void taskFailed(final RaptorTaskEvent event)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
		public void run()
          {
            TraversalException te = new TraversalException(DpWizardArb
                .getString("IMP_TASK_FAILED"), DpWizardArb.getString("IMP_TASK_FAILED"));
            te.showMessageDialog(DpImpWizShuttle.this);
            errorFailOrCancel(dp, false);
          }
        });
      }

      @SuppressWarnings("synthetic-access")
      public void taskCancelled(final RaptorTaskEvent event)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
		public void run()
          {
            // Cancellation only shows a message here; the panels and buttons keep their waiting
            // state.
            TraversalException te = new TraversalException(DpWizardArb
                .getString("IMP_TASK_CANCELLED_CANCEL_WIZARD"), DpWizardArb.getString("IMP_TASK_CANCELLED"));
            te.showMessageDialog(DpImpWizShuttle.this);
          }
        });
      }
    };

    // The listener is registered before the task is queued, so it is in place for the task's
    // events.
    task.getDescriptor().addListener(ls);
    RaptorTaskManager.getInstance().addTask(task);
  }
  
  @Override
  public Object getExitTransition()
  {
    return null;
  }

  protected String getConnectionName()
  {
    return (String) _listModel.getPropertyValue("KEY_CNAME");
  }
  
  protected ExtractListModel getListModel()
  {
    return _listModel;
  }
  
  /**
   * Builds a fresh DDLTypes with doTables each time instead of returning the _ddlType saved in
   * onEntry.
   */
  protected DDLTypes getDDLTypes()
  {
    return doTables();
  }

  /**
   * Traced through the flag changes, the result has enable false, table true, show false and
   * showTable true; the first setEnable(false) is repeated by the second call.
   */
  public DDLTypes doTables()
  {
    DDLTypes ddlTypes = new DDLTypes();
    boolean optionVal = true;
    boolean showVal = true;
    
    ddlTypes.setEnable(!optionVal);
    
    optionVal = false;
    showVal = false;
    
    ddlTypes.setEnable(optionVal);
    ddlTypes.setTable(!optionVal);
    ddlTypes.setShow(showVal);
    ddlTypes.setShowTable(!showVal);      
    
    return ddlTypes;
  }
}
