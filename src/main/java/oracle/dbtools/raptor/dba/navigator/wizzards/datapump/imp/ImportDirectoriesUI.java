/*
 * Edits the dump-file locations for the import wizard, where each row pairs a directory or
 * credential entry with a file name or URI. setDirectories supplies the choices. onEntry loads the
 * rows saved under IMP_OUTPUTDIRFILESIZE in the shared ExtractListModel, adding one default row
 * when none are saved. It then replaces the table model and installs a listener that puts a
 * matching placeholder in the second column when the first column changes. onExit checks the rows
 * and writes them back under the same key. Call setDirectories before onEntry, because the seed
 * row and the combo choices are read from _directories there.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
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

public class ImportDirectoriesUI extends JPanel
{
  private static final long serialVersionUID = 1L;

  //
  // Controls
  //

  private JScrollPane _scrollPane;
  private JComboBox  _localCombo = new JComboBox();
  /**
   * Entries are matched against "DIRECTORY:" and "CREDENTIAL:" prefixes. The array is empty until
   * setDirectories is called, and with it empty neither Add nor onEntry creates a default row.
   */
  private String[] _directories = new String[0];
  private JTable _table;
  /**
   * onEntry replaces this with a newly built model, so Add and Remove act on the model most
   * recently set on the table.
   */
  private DefaultTableModel _model = new DefaultTableModel();
  private ExtractListModel _listModel = null;

  public void setDirectories(String[] newDirs)
  {
    // Stored as passed. It must not be null, because the Add button and onEntry iterate over it.
    _directories = newDirs;
  }
  
  public ImportDirectoriesUI()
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
  
  private void jbInit()
  {
 
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    this.setLayout(new GridBagLayout());
 
    this.setBorder(new TitledBorder(null,
      DpWizardArb.getString("IMP_CHOOSE_INPUT_FILES"),
      TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
     
    _scrollPane = new JScrollPane();
    this.add(_scrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 3));

    _model.addColumn(DpWizardArb.getString("EXP_DIRCERT"));
    _model.addColumn(DpWizardArb.getString("EXP_FILEURI"));

    _table = new JTable(_model);
    _table.setShowGrid(true);
    TableColumn column = null;
    for (int i = 0; i < 2; i++)
    {
      column = _table.getColumnModel().getColumn(i);
        column.setPreferredWidth(100);
    }

    _scrollPane.setViewportView(_table);
    _scrollPane.setPreferredSize(new Dimension(80, 50));

    JButton addButton = new JButton();
    addButton.setText(DpWizardArb.getString("EXP_ADD_ROW"));
    addButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Prefers DATA_PUMP_DIR with the "EXPDAT%U.DMP" pattern. Otherwise it uses the first
          // listed entry, giving it the URI placeholder when the entry starts with "CREDENTIAL:"
          // (which includes "CREDENTIAL:NULL") and the pattern in all other cases.
          boolean hasDefault = false;
          for (String dir :_directories)
          {
            if (dir.equals("DIRECTORY:DATA_PUMP_DIR"))
            {
              hasDefault=true;
              break;
            }
          }
          if (hasDefault)
          {
            addRow("DIRECTORY:DATA_PUMP_DIR","EXPDAT%U.DMP");
          }
          else
          {
            // With no entries at all, no row is added here, but the selection steps below still
            // run.
            if (_directories.length > 0)
            { 
              String dir = _directories[0].toString();
              
              String def = "EXPDAT%U.DMP";
              
              if (dir.startsWith("CREDENTIAL:NULL"))
        	  {
                def = "https://...";
   		      }
        	  else if (dir.startsWith("CREDENTIAL:"))
        	  {
        	      def = "https://...";         
	          }	  
                addRow(dir,def);     
            }
            
         }
          // Selects the new last row and its first cell so the user can edit the new row next.
          if (_table.getRowCount()  != 0)
          {
            _table.setRowSelectionInterval(_table.getRowCount()  - 1,_table.getRowCount()  - 1);
          }
          _table.setColumnSelectionInterval(0, 0);
          validate();
        }
      });
    
    // Uses the cell text as its tooltip so long directories and URIs can be read in full. A null
    // value keeps the renderer's previous tooltip.
    _table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
      public void setValue(Object value) {
        super.setValue(value);
          if( value != null) {
            setToolTipText(value.toString());
          } 
        }
    });

    this.add(addButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
 
    JButton removeButton = new JButton();
    removeButton.setText(DpWizardArb.getString("EXP_REMOVE_ROW"));
    removeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          int selectedRow = _table.getSelectedRow();
          
          int selectedColumn = _table.getSelectedColumn();
          
          // Stops any active edit, removes the lowest selected row, and reads the selection again.
          // It repeats until no row is selected.
          while (( selectedRow > -1)&& ( selectedColumn > -1))
          {

            if (_table.isEditing())
            {
              _table.getCellEditor(selectedRow,selectedColumn).stopCellEditing();
            }
  
            // remove from model that removes from table too.
            _model.removeRow(selectedRow);
            selectedRow = _table.getSelectedRow();
          }
        }
      });

    this.add(removeButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 120), 0, 0));

    this.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 4, 2, 1, 10.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  
  /**
   * Adds a row to the current active table.
   * @param directory
   * @param filename
   */
  public void addRow(String directory,String filename)
  {
     
    _model.addRow(new String[] {directory, filename});
    _model.fireTableDataChanged();
    _table.revalidate();
        
    // Sets the table as the viewport view again while there are fewer than three rows.
    if ( _model.getRowCount() < 3)
    {
        _scrollPane.setViewportView(_table);
    }
 
  }
  
  @SuppressWarnings("unchecked")
  public void onEntry(TraversableContext context)
  {
    String[] columnNames;
    
    _listModel = (ExtractListModel)context.get("KEY_EXPORT_OBJECTS");
    // Returns the rows saved by an earlier onExit, or a new empty list when nothing is stored
    // under this key.
    ArrayList<String[]> array = (ArrayList<String[]>)(DpWizCommon.getOrInitializeList(_listModel, "IMP_OUTPUTDIRFILESIZE", new ArrayList<String[]>()));
    
    // Seeds one row when nothing is saved: DATA_PUMP_DIR if it is listed, otherwise the first
    // entry. Both get "EXPDAT%U.DMP", so unlike Add, a credential entry here also gets the file
    // pattern.
    if (array.size() == 0)
    {
       //Find if DATA_PUMP_DIR exits, else use first entry if available.
       boolean hasDefault = false;
       for (String dir :_directories)
       {
         if (dir.equals("DIRECTORY:DATA_PUMP_DIR"))
         {
           hasDefault=true;
           break;
         }
       }
       if (hasDefault)
       {
         
         array.add(new String[]{"DIRECTORY:DATA_PUMP_DIR","EXPDAT%U.DMP"});
       }
       else
       {
         if (_directories.length > 0)
         {
             
             String dir = _directories[0].toString();
             array.add(new String[]{dir,"EXPDAT%U.DMP"});
         }
       }
       
       
    }

	columnNames = new String[]{
			DpWizardArb.getString("EXP_DIRCERT"),
			DpWizardArb.getString("EXP_FILEURI"),
			};
        
    DefaultTableModel model    = new DefaultTableModel(columnNames, 0);
    
    for (String[] row : array)
    {
      model.addRow(row);
    }

    // Refills the combo from _directories and puts the new model on the table. Widths and the
    // editor are set after setModel because the table rebuilds its columns from the new model and
    // drops the earlier settings.
    if (model.getColumnName(0).equals(DpWizardArb.getString("EXP_DIRCERT")))
    {
      String[] newDir = _directories;

      _localCombo.removeAllItems();
      for (String entry : newDir)
      {      
        _localCombo.addItem(entry.toString());
      }   
      _model = model;
      _table.setModel(_model);    
      TableColumn column = null;
      for (int i = 0; i < 2; i++)
      {
        column = _table.getColumnModel().getColumn(i);
        column.setPreferredWidth(100);
      }
      _table.updateUI();
      TableColumn col = _table.getColumnModel().getColumn(0);
    
      col.setCellEditor(new DefaultCellEditor(_localCombo));

      // The listener is attached to the model just created. Each onEntry builds a fresh model, so
      // each model gets one listener.
      _table.getModel().addTableModelListener(new TableModelListener(){
            
        public void tableChanged(TableModelEvent e)
        {
          int row = e.getFirstRow();
          int column = e.getColumn();
          DefaultTableModel model = (DefaultTableModel) e.getSource();
          Object data = null;
              
          // Find latest value that has actually been changed.
          // Whole-table updates carry no single column and are skipped.
          if( e.getType() == TableModelEvent.UPDATE && column == 0)
          {
            data = model.getValueAt(row, column);
          }
          
          // Only first-column edits holding a String are handled. The listener's own setValueAt on
          // column 1 fires another update, which stops here because its column is 1.
          if( data != null && data instanceof String && column == 0)             
          {
            String text = (String) data;
            
          //If we have a credential and a filename...lets look for the urls
            	//
        	    if (text.startsWith("CREDENTIAL:"))
        	    {
        	      //Check the next colimn, if the value is empty, it will add example URI text 
        	      String fileString = (String) model.getValueAt(row, column+1);
        	      if ((fileString==null) || fileString.equals("") || fileString.equalsIgnoreCase("EXPDAT%U.DMP"))
        	      {
        	        fileString = "https://...";
        	        model.setValueAt(fileString, row, column+1);
        	      }
        	    }
        	    if (text.startsWith("DIRECTORY:"))
        	    {
        	      //Check the next colimn, if the value is empty, it will add example file text 
        	      String fileString = (String) model.getValueAt(row, column+1);
        	      // This is the reverse case: switching to a "DIRECTORY:" entry replaces an empty
        	      // value or the URI placeholder with the dump-file pattern.
        	      if ((fileString==null) || fileString.equals("") || fileString.equalsIgnoreCase("https://..."))
        	      {
        	        fileString = "EXPDAT%U.DMP";
        	        model.setValueAt(fileString, row, column+1);
        	      }
        	    }	    
        	
          }
        }          
      }
      );
            
    }
  }
  
  
  @SuppressWarnings("unchecked")
  public void onExit(TraversableContext context)
                       throws TraversalException
  {
    // If there are entries currently being edited, then stop the edit process(store the value);
    if (_table.getCellEditor() != null )
    {
      // Commits a value still being edited so it is included in the rows read below.
      _table.getCellEditor().stopCellEditing();
    }

    TableModel tModel = _table.getModel();
    
    int rows = tModel.getRowCount();
    ArrayList<String[]> results = new ArrayList<String[]>();
    
    int errRow = -1;
    
    for (int i=0; i < rows; i++)
    {
      
      if ( ((String)tModel.getValueAt(i,0) == null) || ((String)tModel.getValueAt(i,0)).equals(""))
      {
        errRow =  i;
        break;
      }
      String x = (String)tModel.getValueAt(i,0);
      if ( ((String)tModel.getValueAt(i,1) == null) || ((String)tModel.getValueAt(i,1)).equals("") ||((String)tModel.getValueAt(i,1)).endsWith("https://..."))
      {
        errRow =  i;
        break;
      }
      String[] s = new String[]{(String)tModel.getValueAt(i,0),(String)tModel.getValueAt(i,1)};
      results.add(s);
    }
      
    if(context.getDirection() == 1 )
    {
      // check for emptyness.
      
      if (errRow != -1)
      {
        throw new TraversalException(DpWizardArb.format("EXP_EMPTY_DIR_TEXT",errRow + 1),
                                     DpWizardArb.getString("EXP_EMPTY_DIR_TITLE"));
      }
      
      else if (rows == 0)
      {
        throw new TraversalException(DpWizardArb.getString("EXP_OUTPUT_INFO_TEXT"),
                                     DpWizardArb.getString("EXP_OUTPUT_INFO_LABEL"));
      }
      
    }
    
    // Overwrites the list that onEntry read, so the next onEntry starts from these rows.
    _listModel.setProperty("IMP_OUTPUTDIRFILESIZE",results);
}

}
