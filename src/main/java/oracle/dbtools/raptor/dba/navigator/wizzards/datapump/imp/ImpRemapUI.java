/*
 * Edits a two-column table that pairs original names with replacement names for one import remap
 * kind, chosen by the storage key passed to the constructor. onEntry reads the shared
 * ExtractListModel from the wizard context. It also fills a combo box of original names from the
 * raw import metadata, and that combo becomes the first column's editor. onExit copies the
 * complete rows back into the model under the same storage key. The Add and Remove buttons edit
 * the table model in place. onEntry must run before onExit, because _listModel is only set there.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * UI for the SCHEMA/TABLESPACE/... Rename controls for the Datapump import Wizard.
 */
public class ImpRemapUI extends JPanel {
	private static final long serialVersionUID = 1L;

	// Controls
	private JScrollPane _scrollPane;

	/**
	 * Shared editor for the first column. The Add button takes its first item as the default
	 * original name.
	 */
	private JComboBox _localCombo = new JComboBox();
	private JTable _table;
	private DefaultTableModel _model = new DefaultTableModel();
	/**
	 * Set by onEntry from the "KEY_EXPORT_OBJECTS" context entry and null until then, so
	 * getCurrentLHS and onExit depend on onEntry having run.
	 */
	private ExtractListModel _listModel = null;
	/**
	 * Property key under which rows are loaded and saved. getCurrentLHS also uses it to choose
	 * which raw metadata supplies the original names.
	 */
	private String _storage;
	private String _label;

	public ImpRemapUI(String label, String storage) {
		_label = label;
		_storage = storage;
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Builds the choices for the original-name column from _listModel. Schema storage takes
	 * ORIGINAL_OBJECT_NAME from each map in IMP_SCHEMA_RAW, and tablespace storage takes
	 * OBJECT_TABLESPACE from each map in IMP_TABLESPACE_RAW, both in list order with duplicates
	 * kept. Datafile storage and any other key return null, which onEntry turns into a free-text
	 * editor.
	 */
	private String[] getCurrentLHS(){
		String value=null;
		String nodeType=null;
		ArrayList<String> alist=null;
		String[] s =null;
    	if (_storage.equals("IMP_SCHEMAS_STORAGE"))
    	{  	 
    		nodeType="USER";
		    List<Map> list = (List<Map>)_listModel.getPropertyValue("IMP_SCHEMA_RAW");
		    alist = new ArrayList<String>();
		    for (Map map : list)
		    {
		      String name = (String)map.get("ORIGINAL_OBJECT_NAME");
		      alist.add(name);
		    }
		    // Copies the collected names into an array of the same length, so three maps give a
		    // three-element array.
		    s = new String[alist.size()];
		    for (int i = 0; i < alist.size(); ++i) 
		    {
		      s[i] = alist.get(i); 
		    }
		    return s;
    		
    	}
    	else if (_storage.equals("IMP_DATAFILES_STORAGE"))
    	{
    		nodeType="DATAFILE";
    		// s is still null at this point, so datafile storage gets no list of choices.
    		return s;
    	}
    	else if (_storage.equals("IMP_TABLESPACES_STORAGE"))
    	{
    		nodeType="TABLESPACE";
      	    List<Map> list = (List<Map>)_listModel.getPropertyValue("IMP_TABLESPACE_RAW");
    	    alist = new ArrayList<String>();
    	    for (Map map : list)
    	    {
    	      String name = (String)map.get("OBJECT_TABLESPACE");
    	      alist.add(name);
    	    }
    	    s = new String[alist.size()];
    	    for (int i = 0; i < alist.size(); ++i)
    	    {
    	      s[i] = alist.get(i); 
    	    }
    	    return s;
    	}
		return s;
	}

	/**
	 * Places the scroll pane over a 4x4 grid area, with the Add and Remove buttons on grid row 4.
	 * A glue filler with weight 10 takes the spare width so the buttons stay on the left. The
	 * table starts with two columns titled from resource keys.
	 */
	private void jbInit() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		setLayout(new GridBagLayout());
		this.setBorder(new TitledBorder(null, _label, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));

		// Overall scroll layout

		_scrollPane = new JScrollPane();
		this.add(_scrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 3));

		_model.addColumn(DpWizardArb.getString("IMP_ORIGINAL"));
		_model.addColumn(DpWizardArb.getString("IMP_ALTER"));

		_table = new JTable(_model);
		_table.setShowGrid(true);
		TableColumn column = null;
		for (int i = 0; i < 2; i++) {
			column = _table.getColumnModel().getColumn(i);
			column.setPreferredWidth(100);
		}

		_scrollPane.setViewportView(_table);
		_scrollPane.setPreferredSize(new Dimension(80, 50));

		// Depending on the number of rows we make the box scroll.

		JButton addButton = new JButton();
		addButton.setText(DpWizardArb.getString("EXP_ADD_ROW"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Here we add a row to the current set
				if (_localCombo != null && _localCombo.getItemCount() > 0) {
					addRow((String) _localCombo.getItemAt(0), "");
				} else {
					addRow("", "");
				}

				// Puts the selection on the new last row's first cell, which is where the user
				// fills in next.
				if (_table.getRowCount() != 0) {
					_table.setRowSelectionInterval(_table.getRowCount() - 1, _table.getRowCount() - 1);
				}

				_table.setColumnSelectionInterval(0, 0);
				validate();
			}
		});

		// Uses the cell text as its tooltip so long values can be read in full. A null value
		// leaves the renderer's previous tooltip in place.
		_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public void setValue(Object value) {
				super.setValue(value);
				if (value != null) {
					setToolTipText(value.toString());
				}
			}
		});

		this.add(addButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));

		JButton removeButton = new JButton();
		removeButton.setText(DpWizardArb.getString("EXP_REMOVE_ROW"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = _table.getSelectedRow();

				int selectedColumn = _table.getSelectedColumn();

				// Stops any active edit before removing, then reads the selection again after each
				// removal. The loop ends once no row is selected; selectedColumn is read only
				// once.
				while ((selectedRow > -1) && (selectedColumn > -1)) {

					if (_table.isEditing()) {
						_table.getCellEditor(selectedRow, selectedColumn).stopCellEditing();
					}

					// remove from model that removes from table too.
					_model.removeRow(selectedRow);
					selectedRow = _table.getSelectedRow();
				}
			}
		});

		this.add(removeButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 5, 0, 120), 0, 0));

		this.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 4, 2, 1, 10.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		_table.getColumnModel().getColumn(0);
	}

	/**
	 * Adds a row to the current active table.
	 * 
	 * @param original
	 * @param alter
	 */
	public void addRow(String original, String alter) {

		_model.addRow(new String[] { original, alter });
		_model.fireTableDataChanged();
		_table.revalidate();

		// Sets the table as the viewport view again while there are fewer than three rows, for
		// example after the first and second add.
		if (_model.getRowCount() < 3) {
			_scrollPane.setViewportView(_table);
		}

	}

	@SuppressWarnings("unchecked")
	public void onEntry(TraversableContext context) {

		String[] columnNames;

		// Holds the shared model that getCurrentLHS reads below and that onExit later writes to.
		_listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");

		ArrayList<String[]> array = (ArrayList<String[]>) (DpWizCommon.getOrInitializeList(_listModel, _storage,
				new ArrayList<String[]>()));
		boolean directory = false;
		columnNames = new String[] { DpWizardArb.getString("IMP_ORIGINAL"), DpWizardArb.getString("IMP_ALTER") };

		Object[][] rowData = null;

		DefaultTableModel model = new DefaultTableModel(columnNames, 0);

		for (String[] row : array) {
			model.addRow(row);

		}

		// Must come after _listModel is assigned, since getCurrentLHS reads the raw metadata from
		// it.
		String[] lhs = getCurrentLHS();
		_localCombo.removeAllItems();
		if (lhs != null) {
			for (String entry : lhs) {
				_localCombo.addItem(entry.toString());
			}
		}

		
		TableColumn column = _table.getColumnModel().getColumn(0);
		// A null list, as for datafile storage, gets a plain text field so any name can be typed.
		// Otherwise the non-editable combo limits the first column to the listed names.
		if (lhs != null) {
			column.setCellEditor(new DefaultCellEditor(_localCombo));
		} else {
			column.setCellEditor(new DefaultCellEditor(new JTextField()));
		}
	}

	/**
	 * Saves rows to _listModel under _storage, keeping only the rows before the first one whose
	 * original or replacement cell is null or empty. When the context direction is 1, that row
	 * raises a TraversalException with its 1-based number; in other directions the shorter list is
	 * saved. Example: row 1 is full and row 2 lacks a replacement, so errRow is 1, the message
	 * names row 2, and one pair is saved.
	 */
	@SuppressWarnings("unchecked")
	public void onExit(TraversableContext context) throws TraversalException {
		// If there are entries currently being edited, then stop the edit
		// process (store the value);
		if (_table.getCellEditor() != null) {
			// Commits a value still being typed so it is in the model when the rows are read
			// below.
			_table.getCellEditor().stopCellEditing();
		}

		TableModel tModel = _table.getModel();

		int rows = tModel.getRowCount();
		ArrayList<String[]> objectLocations = new ArrayList<String[]>();

		int errRow = -1;

		for (int i = 0; i < rows; i++) {
			if (((String) tModel.getValueAt(i, 0) == null) || ((String) tModel.getValueAt(i, 0)).equals("")) {
				errRow = i;
				break;
			}
			if (((String) tModel.getValueAt(i, 1) == null) || ((String) tModel.getValueAt(i, 1)).equals("")) {
				errRow = i;
				break;
			}
			String[] s = new String[] { (String) tModel.getValueAt(i, 0), (String) tModel.getValueAt(i, 1) };
			objectLocations.add(s);
		}

		if (context.getDirection() == 1) {
			// check for emptyness.

			if (errRow != -1) {
				throw new TraversalException(DpWizardArb.format("IMP_EMPTY", (errRow + 1)), _label);
			}

		}

		_listModel.setProperty(_storage, objectLocations);
	}
}
