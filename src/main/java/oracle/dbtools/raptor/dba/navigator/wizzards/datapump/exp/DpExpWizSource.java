/*
 * Drives the first page of a Swing wizard for a Data Pump export, where the user picks a
 * connection, whether to export data, DDL or both, and the export scope: database, tablespace,
 * schema or table. All page state lives in an ExtractListModel kept in the traversable context
 * under "KEY_EXPORT_OBJECTS". onEntry restores the controls from that model, onExit writes them
 * back, and getExitTransition picks the next page from the selected scope. A change of connection
 * runs a modal background task that sets up the model, and then connectionChangedUI enables the
 * scope buttons on the Swing thread. onEntry must run before any connection change, because that
 * path uses _listModel and _dataContext.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

/**
 * This is the first page that is shown to the users when they choose
 * export data pump for a connection.
 * This panel allows the user to selects the database or any of the
 * objects that he wants to export.
 */
public class DpExpWizSource extends DefaultTraversablePanel implements LayoutControl
{
  /**
   * These four buttons share one ButtonGroup, and the selected one is saved as DP_KEY_BRANCH:
   * DP_DATABASE, DP_TABLESPACE, DP_SCHEMA or DP_TABLE.
   */
  private JRadioButton _rbDatabase    = new JRadioButton(DpWizardArb.getString("EXP_DATABASE"));
  private JRadioButton _rbTablespace  = new JRadioButton(DpWizardArb.getString("EXP_TABLESPACE"));
  private JRadioButton _rbSchema      = new JRadioButton(DpWizardArb.getString("EXP_SCHEMA"));
  private JRadioButton _rbTable       = new JRadioButton(DpWizardArb.getString("EXP_TABLE"));

  /**
   * Set in connectionChangedUI; when TRUE, all four scope buttons are disabled and onExit refuses
   * a move in direction 1.
   */
  private Boolean _isSYS              = Boolean.FALSE;
  private ButtonGroup _bGroup         = null;
  private JPanel _jp                  = null;
  /**
   * Mirrors the _dataMeta index, where 0 is BOTH, 1 is DATA and 2 is DDL, and is saved as
   * DP_KEY_STOREMETA.
   */
  private MetadataEnum _storeMeta     = MetadataEnum.BOTH;

  private javax.swing.JComboBox <String> _connCombo;
  private JComboBox<String>           _dataMeta;
  private static final long serialVersionUID = 1L;

  /**
   * Stays null until onEntry, and is replaced by wipeListModel when a different connection is
   * chosen.
   */
  private ExtractListModel _listModel = null;
  private DBConnectionComboBox _connSelector;
  private boolean _wipeListModel = false;
  
  /**
   * The combo items are listed in the same order as these constants, and the switches in onEntry
   * and onExit rely on that.
   */
  public static enum MetadataEnum { BOTH,DATA,DDL };

  /**
   * Read from DP_EXP_IS_PRIV only when the user is not SYS, and saved as DP_KEY_IS_PRIVILIGED,
   * which decides which schema list setThisSchemaOrAllTheSchemas uses.
   */
  private Boolean        _isPrivileged = Boolean.FALSE;
  /**
   * Set in onEntry and used to reach the wizard callbacks and to replace the context's list model.
   */
  private TraversableContext _dataContext;

  public DpExpWizSource()
  {
    buildUI();
  }

  /**
   * Builds the connection, data/DDL and export type controls of this panel.
   */
  private void buildUI()
  {
    setLayout(new GridBagLayout());

    // build UI
    _rbTable.setSelected(true);
    _rbTablespace.setSelected(false);
    _rbSchema.setSelected(false);
    _rbDatabase.setSelected(false);
    // The group makes the four scope choices mutually exclusive, with table as the selection
    // before any model is read.
    _bGroup = new ButtonGroup();
    _bGroup.add(_rbDatabase);
    _bGroup.add(_rbTablespace);
    _bGroup.add(_rbSchema);
    _bGroup.add(_rbTable);
    // The item order must match the index switches in onEntry and onExit; reordering these strings
    // would save the wrong MetadataEnum.
    _dataMeta = new JComboBox<>(new String[] {
                                DpWizardArb.getString("EXP_DDL_COMBO_BOTH"),
                                DpWizardArb.getString("EXP_DDL_COMBO_DATA"),
                                DpWizardArb.getString("EXP_DDL_COMBO_DLL")
                              });

    _connSelector = new OracleConnectionComboBox();
    _connCombo = _connSelector.getJComboBox();
    // A selection change in the combo, from the user or from setSelectedItem, reaches
    // connectionChanged through this listener.
    _connCombo.addActionListener(_actionListener);
    _jp = new JPanel();
    _jp.setLayout(new GridBagLayout());
    _jp.add(Box.createVerticalGlue(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.3, GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,0));
    _jp.add(_rbDatabase, LayoutControl.GBC.gbc(0,0,1,1,GBC.Inset.PAGE_START_FULL_SUB));
    _jp.add(_rbTablespace, LayoutControl.GBC.gbc(0,1,1,1,GBC.Inset.LINE_FULL_SUB));
    _jp.add(_rbSchema, LayoutControl.GBC.gbc(0,2,1,1,GBC.Inset.LINE_FULL_SUB));
    _jp.add(_rbTable, LayoutControl.GBC.gbc(0,3,1,1,GBC.Inset.PAGE_END_FULL_SUB));
    _jp.add(Box.createHorizontalGlue(), GBC.gbc(1,0,1,1,GBC.Inset.NONE, GBC.Fill.NONE, GBC.Spring.X));
    _jp.setBorder(BorderFactory.createTitledBorder(DpWizardArb.getString("EXP_TYPE_LABEL")));


    // Row 0 holds the connection, row 1 holds the data/DDL choice, row 2 holds the scope panel
    // spanning three columns, and row 3 takes the spare vertical space.
    add(new JLabel(DpWizardArb.getString("EXP_CONNECTION")),    LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START));
    add(_connCombo,        LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_END_LABEL2CONTROL, LayoutControl.GBC.Fill.X));
    add(new JLabel(DpWizardArb.getString("EXP_DDL_LABEL")),        LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START));
    add(_dataMeta,          LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_END_LABEL2CONTROL, LayoutControl.GBC.Fill.X));
    add(Box.createHorizontalGlue(), GBC.gbc(3, 0, 1, 1, GBC.Inset.NONE, GBC.Fill.NONE, GBC.Spring.X));    
    add(_jp,               LayoutControl.GBC.gbc(0, 2, 3, 1, LayoutControl.GBC.Inset.PAGE_END_FULL, GBC.Fill.XY, LayoutControl.GBC.Spring.X));
    add(Box.createVerticalGlue(), GBC.gbc(0,3,3,1,GBC.Inset.NONE, GBC.Fill.NONE, GBC.Spring.Y));
  }

  /**
   * Kept in a field so that onEntry can detach and reattach the same instance around programmatic
   * changes to the combo.
   */
  private ActionListener _actionListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
        connectionChanged(e);
    }
  };


  /**
   * Compares the selected name with KEY_CNAME in the model; for example, with "A" stored, choosing
   * "B" replaces the model and runs the setup task, while choosing "A" again does nothing after
   * storing the name. Empty or null names are ignored.
   */
  public void connectionChanged(ActionEvent event)
  {
    String currentConnectionName = _connSelector.getCurrentConnectionName();
    if (currentConnectionName == null || currentConnectionName.equals(""))
    {
      return;
    }

    String oldConnectionName = (String) this._listModel.getPropertyValue("KEY_CNAME");
    // A fresh model has no KEY_CNAME, so when no name was stored yet the model is kept and only
    // the setup task runs.
    boolean wipeListModel = oldConnectionName != null && !oldConnectionName.equals(currentConnectionName);
    if (wipeListModel)
    {
      // don't mess with schema sets for different connections.
      wipeListModel();
    }
    
    boolean calculate = oldConnectionName == null || !oldConnectionName.equals(currentConnectionName);
    // The name is stored before the task is built, because the task's getConnectionName reads it
    // back from the model.
    this._listModel.setProperty("KEY_CNAME", currentConnectionName);
    if (!calculate)
    {
      return;
    }

    // doWork returns the TraversalException instead of throwing it, so that taskFinished can show
    // it as a dialog on the Swing thread.
    DatabaseQueryTask<TraversalException> task = new DatabaseQueryTask<TraversalException>(DpWizardArb.getString("EXP_CALCULATE"), IRaptorTaskRunMode.MODAL, false, false)
    {
      @Override
      protected TraversalException doWork() throws TaskException
      {
        TraversalException te = null;
        try
        {
          // connectionChangedUI later reads DP_EXP_IS_SYS and DP_EXP_IS_PRIV from this model, and
          // either one defaults to FALSE when absent.
          DpWizCommon.setupConnection(_listModel, true);
        }
        catch (TraversalException e)
        {
          te = e;
        }
        return te;
      }

      public void canProceedTask() throws ExecutionException{
        checkCanProceed();
      }

      public String getQuery()
      {
        return DpWizardArb.getString("EXP_GET_DATABASE_SETTINGS");
      }

      public String getConnectionName()
      {
        return (String) _listModel.getPropertyValue("KEY_CNAME");
      }
    };

    // Each callback posts its work through invokeLater, because it touches Swing components and
    // dialogs.
    RaptorTaskAdapter listener = new RaptorTaskAdapter() {

      public void taskFinished(RaptorTaskEvent e)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            TraversalException te = null;
            try
            {
              // Both an interrupted wait and a failed execution become the same kind of
              // TraversalException dialog as an error returned by doWork.
              te = task.getResult();
            }
            catch (InterruptedException e)
            {
              String problem = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
              te = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), problem);
            }
            catch (ExecutionException e)
            {
              String problem = DpWizardArb.getString("IMP_EXCEPTION_OCCURRED");
              te = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()), problem);
            }

            // On any error the wizard buttons stay disabled, as they were set before the task was
            // queued.
            if (te != null)
            {
              te.showMessageDialog(DpExpWizSource.this);
              return;
            }
            try
            {
              connectionChangedUI();
              // Success is the only path that turns wizard buttons back on after the full disable
              // that comes before the task is queued; any exception here is swallowed.
              _dataContext.getWizardCallbacks().wizardEnableButtons(false, true, false);
            }
            catch (Exception e2)
            {
              // ignore.
            }
          }
        });
      }

      public void taskFailed(RaptorTaskEvent e)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            // A failed or cancelled task only shows a dialog and leaves the wizard buttons
            // disabled.
            new TraversalException(DpWizardArb.getString("IMP_TASK_FAILED"), DpWizardArb.getString("IMP_TASK_FAILED"))
              .showMessageDialog(DpExpWizSource.this);
          }
        });
      }

      public void taskCancelled(RaptorTaskEvent e)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            new TraversalException(DpWizardArb.getString("IMP_TASK_CANCELLED_CANCEL_WIZARD"), DpWizardArb.getString("IMP_TASK_CANCELLED"))
              .showMessageDialog(DpExpWizSource.this);
          }
        });
      }
    };

    // disable the wizard buttons until the query has finished.
    _dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
    // The listener is registered before the task is handed to the manager, so the task's finish
    // events reach it.
    task.getDescriptor().addListener(listener);
    RaptorTaskManager.getInstance().addTask(task);
  }



  /**
   * Handles three cases: SYS disables every scope; a privileged user gets all four; anyone else
   * gets only schema and table, and a tablespace or database selection is moved to table so that a
   * disabled button is not left selected.
   */
  public void connectionChangedUI()
  {
    _isSYS = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_IS_SYS", Boolean.FALSE);
    if (_isSYS.equals(Boolean.TRUE))
    {
      _rbTablespace.setEnabled(false);
      _rbDatabase.setEnabled(false);
      _rbTable.setEnabled(false);
      _rbSchema.setEnabled(false);
    }
    else
    {
      _isPrivileged = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_IS_PRIV", Boolean.FALSE);
      if (_isPrivileged.equals(Boolean.TRUE))
      {
        _rbTablespace.setEnabled(true);
        _rbDatabase.setEnabled(true);
        _rbTable.setEnabled(true);
        _rbSchema.setEnabled(true);
      }
      else
      {
        _rbTablespace.setEnabled(false);
        _rbDatabase.setEnabled(false);
        if (_rbTablespace.isSelected() || _rbDatabase.isSelected())
        {
          _rbTable.setSelected(true);
        }
        _rbTable.setEnabled(true);
        _rbSchema.setEnabled(true);
      }
    }
  }


  /**
   * Restores the export type, data/DDL option and connection from the list model.
   * If no connection is stored yet, the connection of the passed database object is used.
   * @param context
   */
  @Override
  public void onEntry(TraversableContext context)
  {
    // Stored first, because wipeListModel and the wizard callbacks read _dataContext.
    _dataContext = context;
    // Reusing the model kept in the context lets choices survive moving back and forth through the
    // wizard.
    _listModel = (ExtractListModel) DpExpWizMain.getOrInitializeContext(context, "KEY_EXPORT_OBJECTS",
                                                                        new ExtractListModel());
    super.onEntry(context);
    _rbTable.setSelected(false);
    _rbTablespace.setSelected(false);
    _rbSchema.setSelected(false);
    _rbDatabase.setSelected(false);
    // DP_TABLE is stored as the default on first entry; a value outside the four known ones
    // selects no button here.
    String branch = (String) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_BRANCH", "DP_TABLE");

    if (branch.equals("DP_DATABASE"))
    {
      _rbDatabase.setSelected(true);
    }
    else if (branch.equals("DP_TABLESPACE"))
    {
      _rbTablespace.setSelected(true);
    }
    else if (branch.equals("DP_SCHEMA"))
    {
      _rbSchema.setSelected(true);
    }
    else if (branch.equals("DP_TABLE"))
    {
      _rbTable.setSelected(true);
    }

    // When SKIP_TO_OSS is TRUE and direction is 1, the page skips itself before restoring the
    // combo or the connection.
    if (context.getDirection() == 1)
    {
      Boolean jumpToO = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "SKIP_TO_OSS", Boolean.FALSE);
      if (jumpToO)
      {
        _dataContext.getWizardCallbacks().wizardSkipCurrentStep();
        return;
      }
    }

    _storeMeta = (MetadataEnum) DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_STOREMETA", MetadataEnum.BOTH);

    // This is the inverse of the index switch in onExit; any value not handled maps to index 0.
    int item = 0;
    switch (_storeMeta) {
      case BOTH:
      default: item = 0; break;
      case DATA: item = 1; break;
      case DDL: item = 2; break;
    }

    _dataMeta.setSelectedIndex(item);
    _connCombo = _connSelector.getJComboBox();
    String cname = (String) _listModel.getPropertyValue("KEY_CNAME");
    // With no stored name, as on a first visit, the connection of the context's DBOBJECT is used;
    // selecting it fires the action listener, which starts connectionChanged.
    if (cname == null)
    {
      Connection connection = ((DBObject) context.get("DBOBJECT")).getConnection();
      
      try {
        cname = Connections.getInstance().getConnectionName(connection);
        _connCombo.setSelectedItem(cname); 
      } catch (Exception e) {
        // Any failure to resolve or select the connection only shows a dialog, and the combo is
        // still disabled below.
        new TraversalException(DpWizardArb.getString("CONNECTION_NOT_AVAIL"), DpWizardArb.getString("IMP_TASK_FAILED"))
        .showMessageDialog(this);
      }

    }
    else
    {
      // The listener is detached so that adding and selecting the already stored name does not
      // rerun connectionChanged.
      _connCombo.removeActionListener(_actionListener);
      _connCombo.addItem(cname);
      _connCombo.setSelectedItem(cname);
      _connCombo.addActionListener(_actionListener);
    }
    // The connection is fixed once the page has a name, so the user cannot switch it here.
    _connCombo.setEnabled(false);
  }
  
  private void wipeListModel()
  {
    // A new model with the Data Pump export format replaces the context entry, so later pages see
    // no selections made under the previous connection.
    this._listModel = new ExtractListModel();
    _dataContext.put("KEY_EXPORT_OBJECTS", this._listModel);
    ExtractDataFormat df = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
    df.setFormat(BaseDataFormat.DATAPUMP);
    df.isExportEnabled(true);
    this._listModel.setDataFormat(df);
  }

  /**
   * Stores the selected connection, data/DDL option and export type
   * in the list model and the context.
   * @param context
   */
  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    // The SKIP_TO_OSS check repeats the one in onEntry, so a skipped page also stores nothing on
    // exit.
    if (context.getDirection() == 1)
    {
      Boolean jumpToO = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "SKIP_TO_OSS", Boolean.FALSE);
      if (jumpToO)
      {
        _dataContext.getWizardCallbacks().wizardSkipCurrentStep();
        return;
      }
    }
    // SYS is blocked only when moving in direction 1; in any other direction the page may still be
    // left.
    if (context.getDirection() == 1 && _isSYS.equals(Boolean.TRUE))
    {
      String message = DpWizardArb.getString("EXP_SYS_WARNING");
      String title = DpWizardArb.getString("EXP_PRIV_ERROR");
      throw new TraversalException(message, title);
    }
    super.onExit(context);

    String cname = _connSelector.getCurrentConnectionName();
    if (context.getDirection() == 1 && (cname == null || cname.trim().equals("")))
    {
      throw new TraversalException(DpWizardArb.getString("EXP_NO_CONNECTION"));
    }

    Connection conn = null;
    try
    {
      // The lookup uses the name stored in the model; a DBException ends the exit with the same
      // message as an empty connection name.
      conn = Connections.getInstance().getConnection((String)this._listModel.getPropertyValue("KEY_CNAME"));
    }
    catch (DBException e)
    {
      throw new TraversalException(DpWizardArb.getString("EXP_NO_CONNECTION"));
    }

    // The selector's current name goes to both the context and the model, for later pages.
    context.put("KEY_CNAME", cname);
    this._listModel.setProperty("KEY_CNAME", cname);
    // BOTH is the fallback for an index outside 0 to 2, such as -1 when nothing is selected.
    _storeMeta = MetadataEnum.BOTH;
    
    switch (this._dataMeta.getSelectedIndex())
    {
    case 0:
      _storeMeta = MetadataEnum.BOTH;
      break;
    case 1:
      _storeMeta = MetadataEnum.DATA;
      break;
    case 2:
      _storeMeta = MetadataEnum.DDL;
      break;
    }
    this._listModel.setProperty("DP_KEY_STOREMETA", _storeMeta);

    // Writes back the scope that onEntry reads; with no button selected, DP_KEY_BRANCH keeps its
    // previous value.
    if (_rbDatabase.isSelected())
    {
      this._listModel.setProperty("DP_KEY_BRANCH", "DP_DATABASE");
    }
    else if (_rbTablespace.isSelected())
    {
      this._listModel.setProperty("DP_KEY_BRANCH", "DP_TABLESPACE");
    }
    else if (_rbSchema.isSelected())
    {
      this._listModel.setProperty("DP_KEY_BRANCH", "DP_SCHEMA");
    }
    else if (_rbTable.isSelected())
    {
      this._listModel.setProperty("DP_KEY_BRANCH", "DP_TABLE");
    }

    this._listModel.setProperty("DP_KEY_IS_PRIVILIGED", _isPrivileged);
    context.put("KEY_EXPORT_OBJECTS", _listModel);
    // An empty job name falls back to the generated name in DP_EXP_GEN_NAME, and the result is
    // saved as DP_EXP_JNAME.
    String jnameRaw = (String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_JNAME", "");
    if (jnameRaw.equals(""))
    {
    	// default name
        jnameRaw = (String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_GEN_NAME", "");
    }

    _listModel.setProperty("DP_EXP_JNAME", jnameRaw);

    // send the users schemas and the main schemas to the context for use later.
    setThisSchemaOrAllTheSchemas(context);
  }

  /**
   * Expects onExit to have stored DP_KEY_STOREMETA. For example, table with DATA returns
   * "TRANSTableData" after resetting the include/exclude list, table with BOTH or DDL returns
   * "TRANSTable", and database goes straight to "TRANSFilterOptions".
   */
  @Override
  public Object getExitTransition()
  {
    // clear the selected data if only DDL is exported.
    if (_listModel.getPropertyValue("DP_KEY_STOREMETA").equals(DpExpWizSource.MetadataEnum.DDL))
    {
      _listModel.clearSelectExtractData();
    }

    if (_rbSchema.isSelected())
    {
      return "TRANSSchema";
    }
    else if (_rbTablespace.isSelected())
    {
      return "TRANSTablespace";
    }
    else if (_rbDatabase.isSelected())
    {
      return "TRANSFilterOptions";
    }
    else if (_listModel.getPropertyValue("DP_KEY_STOREMETA").equals(MetadataEnum.DATA) && _rbTable.isSelected())
    {
      _listModel.setProperty("DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList<>());
      return "TRANSTableData";
    }
    else
    {
      return "TRANSTable";
    }
  }

  /**
   * this method specifies if this schema is used or all the schema  is used .
   * @param context
   */
  @SuppressWarnings({"unchecked" })        
  void setThisSchemaOrAllTheSchemas(TraversableContext context){

    // Collects the USERNAME value of each row from EXP_ALL_USERS, or from EXP_THIS_USER when
    // DP_KEY_IS_PRIVILIGED is FALSE; onExit must have stored that flag first.
    ArrayList<String> schemaList = new ArrayList<String>();
    List<Map> userSchemas  = (List<Map>)_listModel.getPropertyValue("EXP_ALL_USERS");

    // if not privileged, only the current user's schema is used.
    if (_listModel.getPropertyValue("DP_KEY_IS_PRIVILIGED").equals(Boolean.FALSE))
    {
      userSchemas = (List<Map>) _listModel.getPropertyValue("EXP_THIS_USER");
    }
    for(Map row : userSchemas){
      schemaList.add((String)row.get("USERNAME"));
    }
    String userSchemas2[] = new String[schemaList.size()];
    schemaList.toArray(userSchemas2);

    context.put("EXTRACT_SCHEMA_LIST",schemaList);
    // have schemas changed ?    
    if(_listModel.getSchemas() != null){
      // EXTRACT_LIST_UPDATED is true only when the model already held schemas and they differ from
      // the new list; for example, [HR] before and [HR, SCOTT] now gives true.
      if (DpWizCommon.compareStringList(_listModel.getSchemas(), userSchemas2)){
        context.put("EXTRACT_LIST_UPDATED",false);
      }
      else {
        context.put("EXTRACT_LIST_UPDATED",true);         

      }
    }
    else{
      context.put("EXTRACT_LIST_UPDATED",false);
    }
    context.put("EXTRACT_SCHEMA_LIST",schemaList);
    // The new schemas are saved after the comparison, so the next exit compares against this run's
    // list.
    _listModel.setSchemas(userSchemas2);

  }
}
