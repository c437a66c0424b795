/*
 * Builds a dialog that generates an RMAN script to recover corrupt blocks. createControls runs two
 * queries, each under its own connection lock, to collect tablespace rows and datafile rows. It
 * then wires a method combo box so that changing the method swaps which row list the block table
 * shows, and whether the table is enabled. getScript reads the chosen method and the block ID
 * column the user typed into, and wraps one RECOVER command in a RUN block. Each row is a BlockRow
 * whose third column, the block IDs, is the only editable one.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class BlockRecoveryAction extends ActionDialog {

  /**
   * These keys name the two controls here, and getScript uses the same keys to read their values
   * back.
   */
  public static final String METHOD = "METHOD"; //NOI18N
  public static final String BLOCKS = "BLOCKS"; //NOI18N
  /**
   * These are localized display strings, not fixed keys. The combo box offers them and both the
   * listener and getScript compare the selection against them, so all three places must use these
   * same constants.
   */
  public static final String CORRUPTION_LIST_METHOD = DbaNavigatorResources.getString("CORRUPTION_LIST_METHOD"); //NOI18N
  public static final String DATAFILES_METHOD = DbaNavigatorResources.getString("DATAFILES_METHOD"); //NOI18N
  public static final String TABLESPACES_METHOD = DbaNavigatorResources.getString("TABLESPACES_METHOD"); //NOI18N


  protected ScriptProcessor createScriptProcessor() {
    return new RMANScriptProcessor();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("BLOCK_RECOVERY_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection) {
    ArrayList<BlockRow> tablespaceRows = new ArrayList<BlockRow>();
    // If the lock is not obtained the query is skipped, and the tablespace list stays empty for
    // the rest of the dialog.
    if (Connections.getInstance().lock(connection)) {
      ResultSet rs = null;
      try {
        // prepare parameters
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // execute query
        DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        String query = getQuery(connection, "getTablespacesBlockInfo"); //NOI18N
        rs = dbUtil.executeOracleQuery(query, parameters);
        
        // populate table rows
        if (rs != null) {
          while (rs.next()) {
            tablespaceRows.add(new BlockRow(rs.getString("NAME"), rs.getString("ITEMNO")));
          }
        }
      } catch (SQLException ex) {
        // Only the first stack frame is logged as the message. Any rows read before the failure
        // are kept, and the dialog still opens.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      } finally {
        // Runs on success and on failure, so every successful lock is paired with an unlock and
        // the result set is closed.
        DBUtil.closeResultSet(rs);
        Connections.getInstance().unlock(connection);
      }
    }

    ArrayList<BlockRow> datafileRows = new ArrayList<BlockRow>();
    if (Connections.getInstance().lock(connection)) {
      ResultSet rs = null;
      try {
        // prepare parameters
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // execute query
        DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        String query = getQuery(connection, "getDatafilesBlockInfo"); //NOI18N
        rs = dbUtil.executeOracleQuery(query, parameters);
        
        // populate table rows
        if (rs != null) {
          while (rs.next()) {
            datafileRows.add(new BlockRow(rs.getString("NAME"), rs.getString("ITEMNO")));
          }
        }
      } catch (SQLException ex) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      } finally {
        DBUtil.closeResultSet(rs);
        Connections.getInstance().unlock(connection);
      }
    }

    // initial row set to empty
    final ArrayList<BlockRow> noRows = new ArrayList<BlockRow>();

    ArrayList<String> columnNames = new ArrayList<String>();
    columnNames.add(DbaNavigatorResources.getString("ITEM_NAME_COL")); //NOI18N
    columnNames.add(DbaNavigatorResources.getString("ITEM_NUMBER_COL")); //NOI18N
    columnNames.add(DbaNavigatorResources.getString("BLOCK_IDS_COL")); //NOI18N

    // create recovery method action controls
    final ActionControl methodCtl = new ComboBoxActionControl(METHOD, 
                      DbaNavigatorResources.getString("RECOVERY_METHOD_LABEL"), //NOI18N
                      new String[] { CORRUPTION_LIST_METHOD, DATAFILES_METHOD, TABLESPACES_METHOD }, 
                      CORRUPTION_LIST_METHOD);
    
    final TableActionControl blocksCtl = new TableActionControl(BLOCKS, 
                      DbaNavigatorResources.getString("BLOCK_IDS_LABEL"), columnNames, noRows, 
                      4);
    blocksCtl.setCellFormat(new TableActionControl.CellFormat() {
      // Normalizes only column 2, the block IDs. The text is split on commas, each token is
      // trimmed, tokens that do not parse as an int are dropped, and the rest are joined with ",
      // ". For example "12, x,7 ,99999999999" becomes "12, 7": "x" is not a number and the last
      // value overflows int. Other columns pass through unchanged.
      public Object format(Object input, int col) {
        if (col != 2) return input;
        
        StringBuffer result = new StringBuffer();
        String str = input.toString();
        
        StringTokenizer parts = new StringTokenizer(str, ",");
        boolean firstPart = true;
        while (parts.hasMoreTokens()) {
          try {
            String part = parts.nextToken().trim();
            Integer.parseInt(part); // check for number
            
            if (firstPart) {
              result.append(part);
              firstPart = false;
            } else {
              result.append(", ");
              result.append(part);
            }
          } catch (NumberFormatException nfe) {
            // ignore
          }
        }
        
        return result.toString();
      }
    });
    // Starts disabled because the default method is the corruption list, which takes no block IDs.
    blocksCtl.enableUI(false);
    
    // listen for change to recovery method
    methodCtl.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          // Corruption list clears and disables the table. Datafiles and tablespaces enable it and
          // hand it the lists built above; those lists are the same objects on every switch. A
          // value matching none of the three methods leaves the table as it is.
          String method = methodCtl.getValue().get();
          
          // corruption list method is selected
          if (method.equals(CORRUPTION_LIST_METHOD)) {
            blocksCtl.enableUI(false);
            blocksCtl.setRows(noRows);
          }
          
          // datafiles method is selected
          else if (method.equals(DATAFILES_METHOD)) {
            blocksCtl.enableUI(true);
            blocksCtl.setRows(datafileRows);
          }
          
          // tablespaces method selected
          else if (method.equals(TABLESPACES_METHOD)) {
            blocksCtl.enableUI(true);
            blocksCtl.setRows(tablespaceRows);
          }
        }
      }
    );
    
    // assemble action controls
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(methodCtl);
    controls.add(blocksCtl);
    controls.add(new SeperatorActionControl());

    // add rman script processor control
    controls.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman")); //NOI18N
    
    return controls;
  }

  /**
   * Holds one table row as {name, number, block IDs}, with the block IDs starting empty. setValue
   * writes into the array in place, and only column 2 reports itself as editable.
   */
  private class BlockRow implements TableActionControl.Row {
    private String[] _cols;

    BlockRow(String itemName, String itemNumber) {
      _cols = new String[] { itemName, itemNumber, "" };
    }

    String[] getCols() {
      return _cols;
    }

    public String getValue(int col) {
      return _cols[col];
    }
    
    public boolean isValueEditable(int col) {
      return col == 2;
    }

    public void setValue(int col, String val) {
      _cols[col] = val;
    }
  }

  /**
   * Emits "RUN {", then "RECOVER" plus a method-specific clause, then "}". For example, in
   * datafiles mode with rows (4, "10, 11") and (5, "") the result is "RUN {\nRECOVER DATAFILE 4
   * BLOCK 10, 11;\n}\n". Row 5 is skipped because its block list is empty.
   */
  protected String getScript(Values values) {
    StringBuffer script = new StringBuffer();
    
    // create basic run block
    script.append("RUN {\n");

    // add recover command
    script.append("RECOVER");
    
    // If the method matches none of the three branches, the script contains only "RECOVER" with no
    // clause or semicolon.
    String method = values.get(METHOD);
    
    // corruption list method is selected
    if (method.equals(CORRUPTION_LIST_METHOD)) {
      script.append(" CORRUPTION LIST;\n");
    } 
    
    // datafiles method is selected
    else if (method.equals(DATAFILES_METHOD)) {
      // Columns are fetched by their header text, which must equal the names given to the table in
      // createControls. Index i pairs an item with its block entry, so both lists are expected to
      // have the same length and order.
      List<String> datafileNums = values.getList(BLOCKS, DbaNavigatorResources.getString("ITEM_NUMBER_COL"));

      List<String> blocks = values.getList(BLOCKS, DbaNavigatorResources.getString("BLOCK_IDS_COL"));
      for (int i = 0; i < datafileNums.size(); i++) {
        String block = blocks.get(i);
        if (block == null || block.equals("")) continue;
        script.append(" DATAFILE ");
        script.append(datafileNums.get(i));
        script.append(" BLOCK ");
        script.append(block);
      }
      script.append(";\n");
    } 
    
    // tablespace method is selected
    else if (method.equals(TABLESPACES_METHOD)) {
      // Works like the datafile branch, but uses the tablespace name column and the DBA keyword
      // instead of the item number and BLOCK.
      List<String> tablespaceNames = values.getList(BLOCKS, DbaNavigatorResources.getString("ITEM_NAME_COL"));

      List<String> blocks = values.getList(BLOCKS, DbaNavigatorResources.getString("BLOCK_IDS_COL"));
      for (int i = 0; i < tablespaceNames.size(); i++) {
        String block = blocks.get(i);
        if (block == null || block.equals("")) continue;
        script.append(" TABLESPACE ");
        script.append(tablespaceNames.get(i));
        script.append(" DBA ");
        script.append(block);
      }
      script.append(";\n");
    }

    script.append("}\n");
    
    return script.toString();
  }
}
