/*
 * Wizard page where the user lists the export dump files as rows of directory, file name and size.
 * setDirectories supplies the directory names, and it must be called before onEntry or the Add Row
 * button is used, because both loop over them. onEntry loads the saved rows from the
 * ExtractListModel under KEY_EXPORT_OBJECTS into a new table model, adding one default row when
 * none are saved, and fills the combo box used to edit the directory column. onExit and
 * getSettings read the rows back; onExit also validates them when the direction is 1, and then
 * stores them in the model.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class OutputDirectoriesUI extends JPanel {
    private static final long serialVersionUID = 1L;
    private JScrollPane _scrollPane;
    /**
     * Editor for the directory column; its items are refilled from _directories on each onEntry.
     */
    private JComboBox _localCombo = new JComboBox();

    /**
     * Keeps only entries that start with DIRECTORY: and strips everything up to and including the
     * first colon, so DIRECTORY:DATA_PUMP_DIR becomes DATA_PUMP_DIR. All other entries are
     * dropped.
     */
    public void setDirectories(String[] dir) {
        ArrayList<String> dirs = new ArrayList<String>();
        for(String collection: dir) {
            if (collection.startsWith("DIRECTORY:")) {
                dirs.add(collection.substring(collection.indexOf(":")+1));
            }
        }
        
        _directories = dirs.toArray(new String[dirs.size()]);
    }


    private String _directories[];
    private JTable _table;
    /**
     * Replaced by a new model on each onEntry; the add and remove buttons act on whichever model
     * this field holds when they are clicked.
     */
    private DefaultTableModel _model = new DefaultTableModel();
    private ExtractListModel _listModel = null;


    public OutputDirectoriesUI() {
        super();
        try {
            jbInit();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }


    private void jbInit() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        this.setLayout(new GridBagLayout());
        TitledBorder _titledBorder = new TitledBorder(null,
                                                      DpWizardArb.getString("EXP_CHOOSE_OUTPUT_FILES"),
                                                      TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
                                                      null);

        this.setBorder(_titledBorder);

        _scrollPane = new JScrollPane();
        this.add(_scrollPane,
                 new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(3, 3, 0, 3), 0, 3));


        _model.addColumn(DpWizardArb.getString("EXP_DIRECTORIES"));
        _model.addColumn(DpWizardArb.getString("EXP_FILE_NAMES"));
        _model.addColumn(DpWizardArb.getString("EXP_SIZE"));

        _table = new JTable(_model);
        _table.setShowGrid(true);

        // The size column gets 35 pixels and the other two get 70; onEntry later resets these
        // widths to 50 and 100.
        for (int col = 0; col < 3; col++) {
            TableColumn tableColumn = _table.getColumnModel().getColumn(col);
            if (col == 2)
                tableColumn.setPreferredWidth(35);
            else {
                tableColumn.setPreferredWidth(70);
            }
        }

        _scrollPane.setViewportView(_table);
        _scrollPane.setPreferredSize(new Dimension(220, 60));
        _scrollPane.setMinimumSize(new Dimension(220, 60));

        JButton addRowButton = new JButton();
        addRowButton.setText(DpWizardArb.getString("EXP_ADD_ROW"));
        addRowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new row points at DATA_PUMP_DIR when it is among the known directories, and
                // otherwise at the first one. With no directories, no row is added.
                boolean foundDefault = false;
                for (String dd: _directories) {
                    if (dd.equals("DATA_PUMP_DIR")) {
                        foundDefault = true;
                        break;
                    }
                }

                if (foundDefault) {
                    addRow("DATA_PUMP_DIR", "EXPDAT%U.DMP", "");
                } else if (_directories.length > 0) {
                    addRow(_directories[0].toString(), "EXPDAT%U.DMP", "");
                }

                // Selects the last row and the first column, so the directory cell of the newly
                // added row is the one highlighted.
                _table.setRowSelectionInterval(_table.getRowCount() - 1, _table.getRowCount() - 1);
                _table.setColumnSelectionInterval(0, 0);
                validate();
            }
        });

        // Shows each cell's full text as a tooltip, since the narrow columns can cut it off.
        _table.setDefaultRenderer(java.lang.Object.class, new DefaultTableCellRenderer() {
            public void setValue(Object value) {
                super.setValue(value);
                if (value != null)
                    setToolTipText(value.toString());
            }
        });

        this.add(addRowButton,
                 new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                        new Insets(3, 3, 0, 0), 0, 0));

        JButton removeRowButton = new JButton();
        removeRowButton.setText(DpWizardArb.getString("EXP_REMOVE_ROW"));

        removeRowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //Retrieve the selected row and column
                int r = _table.getSelectedRow();
                int c = _table.getSelectedColumn();

                // Removes every selected row: after each removal the next selected row that
                // remains is fetched, until nothing is selected. The column is read only once, to
                // find the cell editor.
                while (r > -1 && c > -1) {
                    // Editing is stopped first, so the editor is closed and its value committed
                    // before its row is removed.
                    if (_table.isEditing()) {
                        TableCellEditor editor = _table.getCellEditor(r, c);
                        editor.stopCellEditing();
                    }
                    _model.removeRow(r);

                    r = _table.getSelectedRow();
                }
            }
        });
        this.add(removeRowButton,
                 new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                        new Insets(3, 5, 0, 5), 0, 0));

        this.add(Box.createHorizontalGlue(),
                 new GridBagConstraints(2, 4, 2, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    }


    /**
     * Appends one row, notifies listeners and revalidates the table. While fewer than three rows
     * exist, it also sets the table again as the scroll pane's view.
     */
    public void addRow(String s1, String s2, String s3) {
        _model.addRow(new String[] { s1, s2, s3 });
        _model.fireTableDataChanged();
        _table.revalidate();


        if (_model.getRowCount() < 3) {
            _scrollPane.setViewportView(_table);
        }
    }


    public void onEntry(TraversableContext context) {
        
        _listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");

        ArrayList result =
            (ArrayList) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_OUTDIRFILESIZE", new ArrayList());

        boolean hasDefault = false;
        // With nothing saved, one default row is added by the same rule as Add Row: DATA_PUMP_DIR
        // if it is known, else the first directory, with file name EXPDAT%U.DMP and an empty size.
        if (result.size() == 0) {
            for (String dd: _directories) {
                if (dd.equals("DATA_PUMP_DIR")) {
                    hasDefault = true;
                    break;
                }
            }

            if (hasDefault) {
                result.add(new String[] { "DATA_PUMP_DIR", "EXPDAT%U.DMP", "" });
            } else if (_directories.length > 0) {
                result.add(new String[] { _directories[0].toString(), "EXPDAT%U.DMP", "" });
            }
        }

        //Read in the directories and file list to the UI
        DefaultTableModel ta =
            new DefaultTableModel(new String[] { DpWizardArb.getString("EXP_DIRECTORIES"),
                                                 DpWizardArb.getString("EXP_FILE_NAMES"), DpWizardArb.getString("EXP_SIZE") },
                                  0);
        // Each saved entry is cast to a String array holding directory, file name and size, in
        // that order.
        for (String[] entry : (ArrayList<String[]>) result) {
            ta.addRow(entry);
        }

        if (ta.getColumnName(0).equals(DpWizardArb.getString("EXP_DIRECTORIES"))) {
            String _editorCellData[] = _directories;

            _localCombo.removeAllItems();
            for (String s: _editorCellData) {
                _localCombo.addItem(s.toString());
            }

            // The new model replaces the old one. By default setModel rebuilds the table's columns
            // from the model, so the widths and the combo editor are set again afterwards.
            _model = ta;
            _table.setModel(_model);

            for (int col = 0; col < 3; col++) {
                TableColumn tableColumn = _table.getColumnModel().getColumn(col);
                if (col == 2)
                    tableColumn.setPreferredWidth(50);
                else {
                    tableColumn.setPreferredWidth(100);
                }
            }
            _table.updateUI();

            // Directory cells are edited by choosing from the combo box filled above.
            _table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(_localCombo));
        }
    }


    public void onExit(TraversableContext context) throws TraversalException {
        // Stops any edit in progress, so text still in an editor is written to the model before
        // the rows are read.
        if (_table.getCellEditor() != null)
            _table.getCellEditor().stopCellEditing();

        TableModel model = _table.getModel();

        int rowCount = model.getRowCount();
        int j = -1;

        ArrayList<String[]> entries = new ArrayList<String[]>();
        // Rows are collected until the first one whose directory or file name is null or empty; j
        // records that row's index, and that row and every row after it are left out. For example,
        // if row 1 has no file name, j is 1 and only row 0 is kept.
        for (int i = 0; i < rowCount; i++) {

            if (model.getValueAt(i, 0) == null || ((String) model.getValueAt(i, 0)).equals("")) {
                j = i;
                break;
            } else if (model.getValueAt(i, 1) == null || ((String) model.getValueAt(i, 1)).equals("")) {
                j = i;
                break;
            } else {
                entries.add(new String[] { (String) model.getValueAt(i, 0), (String) model.getValueAt(i, 1),
                                           (String) model.getValueAt(i, 2) });
            }

        }

        // Checks run only when getDirection() returns 1. An incomplete row raises an error that
        // quotes its 1-based number (index 1 shows as 2), and an empty table raises a separate
        // message. Either exception skips the save below.
        if (context.getDirection() == 1) {

            if (j != -1) {
                String msg = DpWizardArb.format("EXP_EMPTY_DIR_TEXT", Integer.valueOf(j + 1));
                String title = DpWizardArb.getString("EXP_EMPTY_DIR_TITLE");
                throw new TraversalException(msg, title);
            } else if (rowCount == 0) {
                String msg = DpWizardArb.getString("EXP_OUTPUT_INFO_TEXT");
                String title = DpWizardArb.getString("EXP_OUTPUT_INFO_LABEL");
                throw new TraversalException(msg, title);
            }
        }

        // Otherwise the collected rows, possibly cut short at the first incomplete row, replace
        // the saved list.
        _listModel.setProperty("DP_EXP_OUTDIRFILESIZE", entries);
    }

    /**
     * Reads the rows the same way as onExit, stopping at the first incomplete row, but neither
     * validates nor saves them.
     */
    public ArrayList<String[]> getSettings() {
        if (_table.getCellEditor() != null)
            _table.getCellEditor().stopCellEditing();

        TableModel model = _table.getModel();

        int rowCount = model.getRowCount();
        int j = -1;

        ArrayList<String[]> entries = new ArrayList<String[]>();
        for (int i = 0; i < rowCount; i++) {

            if (model.getValueAt(i, 0) == null || ((String) model.getValueAt(i, 0)).equals("")) {
                j = i;
                break;
            } else if (model.getValueAt(i, 1) == null || ((String) model.getValueAt(i, 1)).equals("")) {
                j = i;
                break;
            } else {
                entries.add(new String[] { (String) model.getValueAt(i, 0), (String) model.getValueAt(i, 1),
                                           (String) model.getValueAt(i, 2) });
            }

        }

        return entries;
    }
}
