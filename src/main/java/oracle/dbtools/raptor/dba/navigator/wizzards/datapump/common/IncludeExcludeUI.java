/*
 * Swing panel for a Data Pump wizard page where the user turns include/exclude filtering on, picks
 * Include or Exclude, and edits a two-column table of filter type and value. onEntry reads saved
 * state from the ExtractListModel stored in the wizard context, copies the saved rows into a fresh
 * table model and fills a combo box with filter names for the current branch. It then runs a modal
 * background query for object paths, and installFilterModel later installs that model and combo on
 * the event thread and re-enables Next. onExit validates the rows and writes rows, checkbox state
 * and the include choice back to the same list model. The _onEntryCalled flag pairs each onExit
 * with a prior onEntry.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import oracle.bali.ewt.border.TitledPane;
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
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

/**
 * UI for specifying include/exclude filters for export
 * 
 */

public class IncludeExcludeUI extends JPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * Hosts the table; addRow resets its viewport while the table has fewer than three rows.
     */
    private JScrollPane _scrollPane = new JScrollPane();
    private JTable _table;
    /**
     * Replaced by the model built in onEntry once installFilterModel runs, so addRow and the
     * remove button act on whichever model is current.
     */
    private DefaultTableModel _model = new DefaultTableModel();
    /**
     * Set only in onEntry; onExit reads and writes it, which is why onExit returns early when
     * onEntry has not run.
     */
    private ExtractListModel _listModel = null;
    /**
     * Serves as the title of the TitledPane, and its selection gates setLocalEnabled(true).
     */
    private JCheckBox _toEnable = null;
    private JPanel _outerJp = null;
    private JRadioButton _include = null;
    private JRadioButton _exclude = null;
    private JButton _addRowButton = null;
    private JButton _removeRowButton = null;
    private JLabel _includeLabel = null;
    private JLabel _excludeLabel = null;
    /**
     * Shows the waiting text while setCheckBoxEnabled(false) has the checkbox locked, and is empty
     * otherwise.
     */
    private JLabel _message = new JLabel();

    /**
     * Set by onEntry and cleared by onExit before validating; it is set again when onExit rejects
     * the page, so the next onExit validates again.
     */
    private boolean _onEntryCalled = false;

    /**
     * Filter types offered for the DP_DATABASE and IMP_FULL branches; the combo box shows each
     * constant's toString, which is its name except for NULL.
     */
    enum IncludeExcludeDatabaseFilterType
    {
        /**
         * Prints as an empty string, so it shows as a blank combo choice; being first, it is also
         * the type given to rows added with the Add button.
         */
        NULL
        { @Override
          public String toString() { return ""; } },
        ALTER_FUNCTION,
        ALTER_PACKAGE_SPEC,
        ALTER_PROCEDURE,
        CLUSTER,
        CONSTRAINT,
        CONTEXT,
        DB_LINK,
        DIMENSION,
        DIRECTORY,
        DVPS_COMMAND_RULE,
        DVPS_FACTOR,
        DVPS_FACTOR_LINK,
        DVPS_FACTOR_TYPE,
        DVPS_IDENTITY,
        DVPS_IDENTITY_MAP,
        DVPS_REALM,
        DVPS_REALM_AUTHORIZATION,
        DVPS_REALM_MEMBERSHIP,
        DVPS_ROLE,
        DVPS_RULE,
        DVPS_RULE_SET,
        DVPS_RULE_SET_MEMBERSHIP,
        DVPS_STAGING_REALM_MEMBERSHIP,
        FUNCTION,
        INDEX,
        INDEXTYPE,
        JAVA_CLASS,
        JAVA_RESOURCE,
        JAVA_SOURCE,
        LIBRARY,
        MATERIALIZED_VIEW,
        MATERIALIZED_VIEW_LOG,
        OPERATOR,
        PACKAGE,
        PACKAGE_BODY,
        PACKAGE_SPEC,
        PROCDEPOBJ,
        PROCEDURE,
        PROCOBJ,
        PROFILE,
        REFRESH_GROUP,
        REF_CONSTRAINT,
        ROLE,
        ROLLBACK_SEGMENT,
        SEQUENCE,
        SYNONYM,
        TABLE,
        TABLESPACE,
        TRIGGER,
        TYPE,
        TYPE_BODY,
        TYPE_SPEC,
        USER,
        VIEW,
        XMLSCHEMA
    }

    /**
     * Filter types offered for the DP_SCHEMA branch.
     */
    enum IncludeExcludeSchemaFilterType
    {
        NULL
        { @Override
          public String toString() { return ""; } },
        ALTER_FUNCTION,
        ALTER_PACKAGE_SPEC,
        ALTER_PROCEDURE,
        CLUSTER,
        CONSTRAINT,
        DB_LINK,
        DIMENSION,
        FUNCTION,
        INDEX,
        INDEXTYPE,
        JAVA_CLASS,
        JAVA_RESOURCE,
        JAVA_SOURCE,
        LIBRARY,
        MATERIALIZED_VIEW,
        MATERIALIZED_VIEW_LOG,
        OPERATOR,
        PACKAGE,
        PACKAGE_BODY,
        PACKAGE_SPEC,
        PROCDEPOBJ,
        PROCEDURE,
        PROCOBJ,
        REFRESH_GROUP,
        REF_CONSTRAINT,
        SEQUENCE,
        SYNONYM,
        TABLE,
        TRIGGER,
        TYPE,
        TYPE_BODY,
        TYPE_SPEC,
        USER,
        VIEW,
        XMLSCHEMA
    }

    /**
     * Filter types offered for the DP_TABLE and DP_TABLESPACE branches.
     */
    enum IncludeExcludeTableFilterType
    {
        NULL
        { @Override
          public String toString() { return ""; } },
        CONSTRAINT,
        INDEX,
        PROCDEPOBJ,
        REF_CONSTRAINT,
        TRIGGER
    }


    /**
     * Any exception from building the layout goes to ExceptionHandler instead of propagating, so
     * construction itself does not fail.
     */
    public IncludeExcludeUI()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Builds the checkbox-titled pane, the radio row, the scrolled filter table with Add/Remove
     * buttons, and the message label below them.
     */
    private void jbInit()
    {
        this.setLayout(new GridBagLayout());

        _toEnable = new JCheckBox();
        _toEnable.setText(DpWizardArb.getString("EXP_ENABLE_INCLUDE_EXCLUDE_FILTER"));

        _outerJp = new JPanel();

        _outerJp.setLayout(new GridBagLayout());

        _include = new JRadioButton();
        _exclude = new JRadioButton();
        _addRowButton = new JButton();
        _removeRowButton = new JButton();
        _includeLabel = new JLabel(DpWizardArb.getString("EXP_INCLUDE_LABEL"));
        _excludeLabel = new JLabel(DpWizardArb.getString("EXP_EXCLUDE_LABEL"));


        // Keeps the controls' enabled state in step with the checkbox: selecting enables them and
        // clearing disables them.
        _toEnable.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    if (event.getStateChange() == ItemEvent.SELECTED)
                    {
                        setLocalEnabled(true);
                    }
                    else
                    {
                        setLocalEnabled(false);
                    }
                }
            });

        // The checkbox is still unselected here, so this call disables every control until
        // filtering is turned on.
        setLocalEnabled(false);

        _outerJp.setLayout(new GridBagLayout());

        // Grouping makes Include and Exclude mutually exclusive.
        ButtonGroup includeExcludeGrp = new ButtonGroup();

        JPanel filterGrp = new JPanel();
        filterGrp.setLayout(new GridBagLayout());
        // The radio buttons have no text; each is followed by its own JLabel in columns 0 to 3,
        // and setLocalEnabled greys the labels out together with the buttons.
        filterGrp.add(_include,      new GridBagConstraints(0, 0,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.BOTH,new java.awt.Insets(3,3,0,0),0,3));
        filterGrp.add(_includeLabel, new GridBagConstraints(1, 0,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.BOTH,new java.awt.Insets(3,3,0,0),0,3));
        filterGrp.add(_exclude,      new GridBagConstraints(2, 0,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.BOTH,new java.awt.Insets(3,3,0,0),0,3));
        filterGrp.add(_excludeLabel, new GridBagConstraints(3, 0,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.BOTH,new java.awt.Insets(3,3,0,0),0,3));

        includeExcludeGrp.add(_include);
        includeExcludeGrp.add(_exclude);

        _outerJp.add(filterGrp, new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new java.awt.Insets(3,3,0,0),0,3));


        // Use a scrollpane in case more than 3 entries exist
        _outerJp.add(_scrollPane, new GridBagConstraints(0,1,4,3,5,5,GridBagConstraints.WEST,GridBagConstraints.BOTH,new java.awt.Insets(3,3,0,0),0,3));

        // onEntry builds its replacement model with these same two headers.
        _model.addColumn(DpWizardArb.getString("EXP_FILTER_TYPE"));
        _model.addColumn(DpWizardArb.getString("EXP_VALUE"));

        _table = new JTable(_model);

        _table.setShowGrid(true);

        _scrollPane.setViewportView(_table);

        _scrollPane.setPreferredSize(new Dimension(400,120));

        _addRowButton.setText(DpWizardArb.getString("EXP_ADD_ROW"));
        _addRowButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // values()[0] is NULL, whose toString is empty, so the new row has a blank
                    // type. addRow skips blank types in its duplicate check, so repeated clicks
                    // keep adding blank rows.
                    addRow(IncludeExcludeDatabaseFilterType.values()[0].toString(), "");

                    // Selects column 0 of the new last row, which also makes it the row the Remove
                    // button would delete.
                    _table.setRowSelectionInterval(_table.getRowCount() - 1, _table.getRowCount() - 1);
                    _table.setColumnSelectionInterval(0, 0);

                    _outerJp.validate();
                }
            });

        // Sets each cell's tooltip to its text, so a long value can be read on hover.
        _table.setDefaultRenderer(Object.class,
                                  new DefaultTableCellRenderer()
                {
                    public void setValue(Object value)
                    {
                        super.setValue(value);
                        if (value != null)
                        {
                            setToolTipText(value.toString());
                        }
                    }
                });

        _outerJp.add(_addRowButton,
                     new GridBagConstraints(0,4,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new java.awt.Insets(3,3,0,0),0,0));

        _removeRowButton.setText(DpWizardArb.getString("EXP_REMOVE_ROW"));
        _removeRowButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // Both indexes must be non-negative; the column is read once and only used to
                    // find the cell editor.
                    int currRow = _table.getSelectedRow();
                    int currCol = _table.getSelectedColumn();

                    // JTable shifts the selection when a row is removed: with rows 1 and 2
                    // selected, the first pass removes row 1, the former row 2 becomes row 1 and
                    // stays selected, and the second pass removes it, after which the selection is
                    // empty and the loop ends.
                    while (currRow > -1 && currCol > -1)
                    {
                        if (_table.isEditing()){
                            // Ending the edit first lets the editor commit while its row still
                            // exists, before the indexes shift.
                            _table.getCellEditor(currRow, currCol).stopCellEditing();
                        }

                       _model.removeRow(currRow);
                        // Continue until there is no row left at last removed spot
                        currRow = _table.getSelectedRow();
                    }

                    _outerJp.validate();
                }
            });

        _outerJp.add(_removeRowButton,
                     new GridBagConstraints(1,4,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new java.awt.Insets(3,5,0,0),0,0));


        JPanel jpanel = new JPanel(new GridBagLayout());
        jpanel.add(_outerJp, new GridBagConstraints(0,0, 1,1,.7,10, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        // TitledPane puts the enable checkbox in the frame's title.
        TitledPane titledpane = new TitledPane(_toEnable, jpanel);
        JPanel jpanel1 = new JPanel();
        jpanel1.setLayout(new BorderLayout());
        jpanel1.add(titledpane, "Center");

        this.add(jpanel1, new GridBagConstraints(0,0, 2,1,0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,3,3,3),0,0));

        // This label only shows text when the "Enable filters" checkbox is disabled
        this.add(_message, new GridBagConstraints(0,1, 2,1,0,10, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));

        // The glue in column 2 and row 2 takes the spare width and height, which keeps the content
        // in the top-left corner.
        this.add(Box.createHorizontalGlue(), new GridBagConstraints(2,0, 1,1,10,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
        this.add(Box.createVerticalGlue(), new GridBagConstraints(0,2, 1,1,0,10, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));

    }


    /**
     * A request to enable is ignored unless the checkbox is selected, and disabling always
     * applies. onEntry therefore sets the checkbox before calling this with the saved flag.
     */
    public void setLocalEnabled(boolean flag)
    {
        if (flag && ! _toEnable.isSelected())
        {
            return;
        }
        _outerJp.setEnabled(flag);

        _include.setEnabled(flag);
        _includeLabel.setEnabled(flag);
        _excludeLabel.setEnabled(flag);
        _exclude.setEnabled(flag);

        _addRowButton.setEnabled(flag);
        _scrollPane.setEnabled(flag);
        _removeRowButton.setEnabled(flag);

        if (_table != null){
            _table.setEnabled(flag);
        }
    }


    /**
     * Clears the waiting text without touching the checkbox.
     */
    public void setWaitingOff()
    {
        _message.setText("");
    }


    /**
     * When the checkbox is disabled, the message label shows the waiting text; enabling it clears
     * the label.
     */
    public void setCheckBoxEnabled(boolean flag)
    {
        _toEnable.setEnabled(flag);
        if (flag){
            _message.setText("");
        }
        else{
            _message.setText(DpWizardArb.getString("IMP_WAITING3"));
        }
    }


    /**
     * A row is skipped when a non-blank type equal to type already exists in column 0. Blank types
     * are never compared, so blank rows can repeat. c goes into the value column.
     */
    public void addRow(String type, String c)
    {
        // check if filter is already in table
        for (int i = 0; i < _model.getRowCount(); i++)
        {
            String parameter = (String) _model.getValueAt(i, 0);
            if (parameter != null && !parameter.equals(""))
            {
                if (parameter.equals(type))
                {
                    // found it exits already nothing to do
                    return;
                }
            }

        }

        _model.addRow(new String[] { type, c });
        // The table is refreshed after the row is added.
        _model.fireTableDataChanged();
        _table.revalidate();

        // With scrollpane there is no need to resize at this level...
        if (_model.getRowCount() < 3)
        {
            _scrollPane.setViewportView(_table);
        }

   }


    /**
     * Flow: restore the checkbox and radio state, copy the saved rows into sModel, fill localCombo
     * with enum names, then query the export-objects view in the background. Until
     * installFilterModel runs, the table still shows the previous model, and Next/Finish stay
     * disabled.
     */
    public void onEntry(final TraversableContext context)
    {
        _onEntryCalled = true;

        // Each list-model property below is read from this object, and onExit writes back to it.
        _listModel = (ExtractListModel)context.get("KEY_EXPORT_OBJECTS");

        // This initializes the I/E list to ArrayList if needed
        final ArrayList list = (ArrayList)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", new ArrayList());

        // A missing checkbox property defaults to FALSE, so filtering starts off on the first
        // visit.
        Boolean flag = (Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", Boolean.FALSE);

        // Disable I/E if retrying import
        if (! ((Boolean)_listModel.getPropertyValue("ISEXPOT")).booleanValue() &&
            (((Boolean)_listModel.getPropertyValue("IMP_DWCS_OPTS_ENABLED")).booleanValue() || ((Boolean)_listModel.getPropertyValue("IMP_DP_OPTS_ENABLED")).booleanValue()))
        {
            // import with retry or DWCS with re-run
            _toEnable.setSelected(false);
            // Reached when ISEXPOT is false and either IMP_DWCS_OPTS_ENABLED or
            // IMP_DP_OPTS_ENABLED is true: the checkbox is cleared and locked, and every control
            // is disabled.
            _toEnable.setEnabled(false);
            setLocalEnabled(false);
        }
        else
        {
            // The checkbox is set before setLocalEnabled so that its guard lets a saved TRUE
            // enable the controls.
            _toEnable.setEnabled(true);
            _toEnable.setSelected(flag.booleanValue());
            setLocalEnabled(flag.booleanValue());
        }

        // Defaults to TRUE, so Include is selected on the first visit.
        if (((Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_INCLUDE_SELECTED", Boolean.TRUE)).booleanValue())
        {
            _include.setSelected(true);
        }
        else
        {
            _exclude.setSelected(true);
        }

        // This is a copy of local model which will be installed at a later point
        final DefaultTableModel sModel = new DefaultTableModel(new String[]{DpWizardArb.getString("EXP_FILTER_TYPE"),
                                                                            DpWizardArb.getString("EXP_VALUE")},
                                                               0);
        // Each saved entry is the String[]{type, value} pair that onExit stores. Copying them into
        // sModel leaves the visible model untouched until installFilterModel.
        for (final String [] rowData : (ArrayList<String[]>)list)
        {
            sModel.addRow(rowData);
        }

        // Populate the dropdown combobox for column 0 with filter names
        if (sModel.getColumnName(0).equals(DpWizardArb.getString("EXP_FILTER_TYPE")))
        {
            // Becomes the column 0 editor; it first holds enum names, and the query results may
            // replace them.
            final JComboBox localCombo = new JComboBox();
            String branch = (String)_listModel.getPropertyValue("DP_KEY_BRANCH");
            String objectType = null;

            // The branch picks both the enum and the view prefix. For example, DP_SCHEMA lists the
            // schema enum and later queries SCHEMA_EXPORT_OBJECTS.
            if (branch.equals("DP_DATABASE") || branch.equals("IMP_FULL"))
            {
                objectType = "DATABASE";
                IncludeExcludeDatabaseFilterType[] filterArray = IncludeExcludeDatabaseFilterType.values();

                for (IncludeExcludeDatabaseFilterType filter : filterArray)
                {
                    localCombo.addItem(filter.toString());
                }
            }
            else if (branch.equals("DP_SCHEMA"))
            {
                objectType = "SCHEMA";
                IncludeExcludeSchemaFilterType[] filterArray = IncludeExcludeSchemaFilterType.values();

                for (IncludeExcludeSchemaFilterType filter : filterArray)
                {
                    localCombo.addItem(filter.toString());
                }
            }
            else if (branch.equals("DP_TABLE") || branch.equals("DP_TABLESPACE"))
            {
                objectType = "TABLE";
                IncludeExcludeTableFilterType[] filterArray = IncludeExcludeTableFilterType.values();

                for (IncludeExcludeTableFilterType filter : filterArray)
                {
                    localCombo.addItem(filter.toString());
                }
            }

            // Final copies let the anonymous task and listener capture these values.
            final String tryViewFinal = objectType;
            Connection cfname = null;
            try
            {
                // The connection is looked up by the name in KEY_CNAME. On DBException the method
                // logs and returns before the buttons are disabled, so sModel is never installed.
                cfname = Connections.getInstance().getConnection((String)_listModel.getPropertyValue("KEY_CNAME"));

            }
            catch (DBException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                return;
            }
            final Connection connFromName = cfname;
            final String connName = (String)_listModel.getPropertyValue("KEY_CNAME");

            // disable the next/finish button to wait for the fill of the dropdown
            context.getWizardCallbacks().wizardEnableButtons(true, false, false);
            
            // run query asynchronously to populate local model and then update the table model
            final DatabaseQueryTask task = new DatabaseQueryTask<List<Map<String,?>>>(DpWizardArb.getString("EXP_CALCULATE"),
                                                                                      IRaptorTaskRunMode.MODAL,
                                                                                      false,
                                                                                      false) {

                    // Runs on the task thread and returns one map per distinct trimmed OBJECT_PATH
                    // where NAMED is 'Y', sorted by path.
                    @Override
                    protected List<Map<String,?>> doWork()
                        throws TaskException {
                        return DBUtil.getInstance(
                            connFromName).executeReturnList("select distinct (trim(object_path)) object_path from "
                                + tryViewFinal + "_EXPORT_OBJECTS where NAMED='Y' order by object_path",
                                                            new HashMap<String, String>());
                    }

                    // Returns a display string for the task, not the SQL that doWork runs.
                    public String getQuery() {
                        return DpWizardArb.getString("EXP_GET_INCLUDE_EXCLUDE_FILTER");
                    }

                    public String getConnectionName() {
                        return connName;
                    }
                };

            // On failure or cancellation, the enum-filled combo is installed as it is. On
            // completion, the result is fetched first, and any exception from getResult is logged
            // without scheduling an install.
            RaptorTaskAdapter listener =
                new RaptorTaskAdapter()
                    {
                        public void taskFinished(RaptorTaskEvent event) {
                            try
                            {
                                final List retList = (List)task.getResult();

                                // Combo and table changes must run on the Swing event thread, so
                                // this work is queued there from the task callback.
                                SwingUtilities.invokeLater(new Runnable(){
                                        public void run() {
                                            // The enum names are replaced only when the query
                                            // returns at least one row; an empty or null result
                                            // keeps them.
                                            if ((retList != null) && (retList.size() > 0)) {
                                                localCombo.removeAllItems();
                                                for (Iterator it = retList.iterator(); it.hasNext(); ) {
                                                    Map row = (Map)it.next();
                                                    // Oracle upper-cases the unquoted alias object_path,
                                                    // so each row map is read by OBJECT_PATH.
                                                    localCombo.addItem(row.get("OBJECT_PATH"));
                                                }
                                            }

                                            installFilterModel(sModel, localCombo, context);
                                        } });

                            } catch (InterruptedException ie) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ie.getStackTrace()[0].toString(), ie);
                            } catch (ExecutionException ie) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ie.getStackTrace()[0].toString(), ie);
                            } catch (Exception e) {}
                        }

                        public void taskFailed(RaptorTaskEvent event) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, DpWizardArb.getString("IMP_TASK_FAILED"));
                            SwingUtilities.invokeLater(() -> installFilterModel(sModel, localCombo, context));
                        }

                        public void taskCancelled(RaptorTaskEvent event) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, DpWizardArb.getString("CANCELLED"));
                            SwingUtilities.invokeLater(() -> installFilterModel(sModel, localCombo, context));
                        }
                    };

            // The listener is registered before the task is queued, so it is attached before the
            // task can finish.
            task.getDescriptor().addListener(listener);

            RaptorTaskManager.getInstance().addTask(task);

        }
        else
        {
            context.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
    }

    /** Installs the filter table's model and object path editor, and enables Next and Finish again; on the event thread. */
    private void installFilterModel(DefaultTableModel sModel, JComboBox localCombo, TraversableContext context)
    {
        // Replacing the field makes addRow, Remove and onExit act on the newly installed model
        // from here on.
        _model = sModel;
        _table.setModel(_model);
        _table.updateUI();

        // Only the type column gets the combo editor; the value column keeps the table's default
        // text editor.
        _table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(localCombo));

        // Finished execution, re-enable wizard buttons
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    /**
     * called on exit
     * set the info from the table into the model
     * throws exception if the next button has been pressed with an empty row in the table
     * @throws oracle.ide.panels.TraversalException
     */

    public void onExit(TraversableContext arg0) 
        throws TraversalException
    {
        // Read before the _onEntryCalled check, but only used after it.
        Boolean flag = Boolean.FALSE;

        if (_toEnable.isSelected())
        {
            flag = Boolean.TRUE;
        }

        // Without a prior onEntry, _listModel may not be set, so nothing is validated or saved.
        if (! _onEntryCalled)
        {
            return;
        }

        _onEntryCalled = false;

        // Commits a cell still being edited so its value is included in the rows read below.
        if (_table.getCellEditor() != null)
        {
            _table.getCellEditor().stopCellEditing();
        }

        // put the table fields in the model
        TableModel model = _table.getModel();
        // Reads through the table rather than the _model field, so it sees whichever model is
        // installed.
        int length = model.getRowCount();
        int badRow = -1;

        ArrayList included = new ArrayList();

        // Collection stops at the first row with a blank type. With rows TABLE, blank, INDEX,
        // badRow is 1 and included holds only the TABLE row.
        for (int i = 0; i < length; i++)
        {
            if ((String) model.getValueAt(i, 0) == null || ((String) model.getValueAt(i, 0)).equals(""))
            {
                badRow = i;
                break;
            }
            included.add(new String[] { (String) model.getValueAt(i, 0), (String) model.getValueAt(i, 1) });
        }

        // direction 1 is forward traversal
        if (arg0.getDirection() == 1 && badRow != -1 && flag.equals(Boolean.TRUE))
        {
            // The message uses a 1-based row number, so badRow 1 is reported as row 2.
            String msg = DpWizardArb.format("EXP_EMPTY_FILE_TEXT", (badRow + 1));

            // Restored because the page stays open after the exception, and the next exit must
            // validate again.
            _onEntryCalled = true;

            throw new TraversalException(msg, DpWizardArb.getString("EXP_EMPTY_FILE_TITLE"));
        }
        else
        {
            // Also reached on backward traversal or when filtering is off. In that case only the
            // rows before the first blank row are saved, so the earlier example stores only TABLE.
            _listModel.setProperty("DP_EXP_INCLUDE_EXCLUDE_DIR_FILE", included);
            _listModel.setProperty("DP_EXP_INCLUDE_EXCLUDE_DIR_CHECKBOX", flag);

            Boolean include = Boolean.FALSE;
            if (_include.isSelected())
            {
                include = Boolean.TRUE;
            }
            // TRUE when Include is selected, and FALSE when Exclude is selected; onEntry reads it
            // back to restore the radio choice.
            _listModel.setProperty("DP_EXP_INCLUDE_SELECTED", include);
        }
    }
}
