/*
 * Shows a text field and a browse popup button that let the user pick one or more identifiers from
 * rows returned by a query. The first column of each selected row is joined with commas into the
 * field. The popup table is built and filled on its first opening, and refilled on a later opening
 * only after reset marks it stale. Rows are fetched by a background task that holds the connection
 * lock, then added to the table on the event thread. When the field's text differs from the last
 * reported id, on focus loss or popup close, listeners get a property change event with a null
 * property name.
 */
package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.ui.PopupButton;

public class RowSelectionPanel extends JPanel{

	private Connection conn;
	private Map<String, ?> binds;
	private String[] tableColNames;
	private String query;
	private JTextField rowIdent;
	private JPanel popupContent;
	private JLabel loadingLabel;
	private JTable popupTable;
	private JScrollPane scrollPane;
	private DefaultTableModel tableModel;
	private PanelPopupButton popupButton;
	/**
	 * Set on the first popup opening; until then reset only replaces the binds, because there is
	 * no table to reload.
	 */
	private boolean tablePopulationInitiated;
	/**
	 * Set by reset after the table exists; the next popup opening clears the rows and queries
	 * again.
	 */
	private boolean tableReloadRequired;
	private PropertyChangeSupport changeSupport;
	private boolean multiSelect;
	/**
	 * Last value reported to listeners; starting empty means an untouched empty field fires no
	 * change.
	 */
	private String selectedItemId ="";
	
	/**
	 * Routes the inherited show trigger through lazy population and adds a close that commits the
	 * table selection.
	 */
	class PanelPopupButton extends PopupButton{
		PanelPopupButton(){
			super();
			this.setMargin(new Insets(4, 1, 4, 1));
		}
		void openPopup(){
			super.showPopup();
		}
		/**
		 * Joins the first-column values of the selected rows in selection-model order, e.g. rows
		 * "A" and "B" give "A,B"; with nothing selected the field becomes empty.
		 */
		void closePopup(){
    		int[] i = popupTable.getSelectedRows();
    		StringBuilder sb = new StringBuilder();
    		boolean firstRow = true;
    		for(int row:i){
    			String selValue = tableModel.getValueAt(row, 0).toString();
    			if(firstRow)
    				firstRow = false;
    			else
    				sb.append(',');
    			sb.append(selValue);
    		}
    		rowIdent.setText(sb.toString());
    		// Runs before hiding so listeners see the new id as the popup closes.
    		updatedSelectedItemId();
    		hidePopup();
		}
		@Override
		protected void showPopup() {
			openPopupAndPopulateIfNeeded();
		}
	}
	
	public RowSelectionPanel(Connection conn, String query, Map<String, ?> b, String[] tableColNames, int identColWidth){
		this(conn, query, b, tableColNames, identColWidth, false);
	}
	
	/**
	 * No query runs here; the connection, query and binds are kept until the popup is first
	 * opened.
	 */
	public RowSelectionPanel(Connection conn, String query, Map<String, ?> b, String[] tableColNames, int identColWidth, boolean multiSelect){	
		super();
		this.setLayout(new GridBagLayout());
		this.conn = conn;
		this.tableColNames = tableColNames;
		this.query = query;
		// A null bind map is replaced by an empty one so the background query always gets a map.
		binds = b != null?b:new HashMap<String, Object>();
		this.multiSelect = multiSelect;
		changeSupport = new PropertyChangeSupport(this);
		
		rowIdent = new JTextField(identColWidth);
		// Typed text is committed as the selected id only when the field loses focus.
		rowIdent.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
			}
			@Override
			public void focusLost(FocusEvent e) {
				updatedSelectedItemId();
			}		
		});
		popupButton = new PanelPopupButton();
		popupButton.setText(DisplayArb.getString("PERF_BROWSE"));
		this.add(rowIdent, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		this.add(popupButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l){
		changeSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l){
		changeSupport.removePropertyChangeListener(l);
	}
	
	public String getSelectedItemId(){
		return selectedItemId;
	}
	
	public void reset(Map<String, ?> b){
		reset(b, true);
	}
	
	/**
	 * Clearing the text does not update selectedItemId or fire an event; that happens on the next
	 * focus loss or popup close.
	 */
	public void reset(Map<String, ?> b, boolean resetSelected){
		binds = b!=null?b:new HashMap<String, Object>();
		if(tablePopulationInitiated){
			if(resetSelected)
				rowIdent.setText("");
			tableReloadRequired = true;
		}	
	}
	
	/**
	 * Sets the field and the stored id to the same value, so the next comparison finds no change
	 * and no event fires.
	 */
	public void setSelectedItemId(String s){
		selectedItemId = s;
		rowIdent.setText(selectedItemId);
	}
	
	/**
	 * Returns whether the text differed from the stored id; on a difference it stores the text and
	 * fires old and new values.
	 */
	private boolean updatedSelectedItemId(){
		String rowText = rowIdent.getText();
		boolean flag = !rowText.equals(selectedItemId);
		if(flag){
			String oldVal = selectedItemId;
			selectedItemId = rowText;
			changeSupport.firePropertyChange(null, oldVal, selectedItemId);
		}
		return flag;
	}
	
	/**
	 * Components are created once before the first load; a reload removes the old rows first so
	 * the new query's rows are not appended to them.
	 */
	private void openPopupAndPopulateIfNeeded(){
		
   		if(!tablePopulationInitiated){
    		tablePopulationInitiated = true;
    		initPopupComponents();
    		loadPopupContent();
    	}else if(tableReloadRequired){
    		tableReloadRequired = false;
    		while(tableModel.getRowCount() > 0){
    			tableModel.removeRow(0);
    		}
    		loadPopupContent();
    	}
    	popupButton.openPopup();
	}
	
	private void initPopupComponents(){
		popupContent = new JPanel();
		popupContent.setLayout(new GridBagLayout());
		loadingLabel = new JLabel(DisplayArb.getString("PERF_LOADING"));
		tableModel = new DefaultTableModel(){
			public boolean isCellEditable(int rowIndex, int colIndex) { 
				return false;
			}
		};
		popupTable =  new JTable(tableModel);
		// Multi-select is needed for the comma-joined result; otherwise only one row can be
		// chosen.
		popupTable.getSelectionModel().setSelectionMode(multiSelect?ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:ListSelectionModel.SINGLE_SELECTION);
		Dimension dim = popupTable.getPreferredScrollableViewportSize();
		// Keeps the default width but makes the visible area ten rows tall.
		dim.setSize(dim.getWidth(), popupTable.getRowHeight()*10);
		popupTable.setPreferredScrollableViewportSize(dim);
		scrollPane = new JScrollPane(popupTable);
		for(String colName:tableColNames){
			tableModel.addColumn(colName);
		}
		popupButton.setPopupContent(popupContent);
    	
    	// A double click commits only when it lands on a row; clicks below the last row give -1
    	// and are ignored.
    	popupTable.addMouseListener(new MouseAdapter() {
    	    public void mouseClicked(MouseEvent evt) {
    	        if (evt.getClickCount() == 2) {
    	            Point point = evt.getPoint();
    	            int row = popupTable.rowAtPoint(point);
    	            if (row >= 0) {
    	            	popupButton.closePopup();
    	            }
    	        }
    	    }
    	});
    	
    	popupTable.addKeyListener(new KeyAdapter() {
    		@Override
			public void keyPressed(KeyEvent evt) {
				// Plain Enter keeps the table's default handling; only Ctrl+Enter commits.
				if(evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown()){
					popupButton.closePopup();
				}
			}
    	});
	}
	
	/**
	 * The loading label and scroll pane share grid cell 0,0; the label covers the table until
	 * displayPopupContent removes it.
	 */
	private void loadPopupContent(){
		popupContent.removeAll();
		popupContent.add(loadingLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));	
		popupContent.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		RaptorTask task = new RaptorTask<Void>("", true, IRaptorTaskRunMode.NO_GUI){
			@Override
			protected Void doWork() throws TaskException{
				List<Object[]> tableInstances = new ArrayList<Object[]>();
				// If the lock is not obtained the list stays empty and the label is still removed,
				// leaving an empty table.
				if(Connections.getInstance().lock(conn)){
					ResultSet rs = null;
					try{ 
						DBUtil dbUtil = DBUtil.getInstance(conn);
						dbUtil.setRaiseError(true);
						rs = dbUtil.executeOracleQuery(query, binds);
						if(rs != null){
							while(rs.next()){
								// Reads as many columns, by position, as there are column names,
								// each as a string.
								Object[] ls = new Object[tableColNames.length];
								for(int i = 0; i < tableColNames.length; i++){
									ls[i] = rs.getString(i+1);
								}
								tableInstances.add(ls);
							}
						}
					}catch(SQLException e){
						// On an SQL error the rows read before it are still shown.
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}finally{	
						DBUtil.closeResultSet(rs);
						Connections.getInstance().unlock(conn);
					}
				}
				// Table model changes are posted to the event thread instead of made from this
				// background task.
				SwingUtilities.invokeLater(() -> displayPopupContent(tableInstances));
				return null;
			}	
		};
		RaptorTaskManager.getInstance().addTask(task);
	}
	
	private void displayPopupContent(List<Object[]> tableInstances){
		popupContent.remove(loadingLabel);
		popupContent.repaint();
		for(Object[] r:tableInstances){
			tableModel.addRow(r);
		}
	}
}
