/*
 * A dialog control whose UI is a combo choosing NONE or CUSTOM above a table of
 * pattern/replacement pairs with add and remove buttons. Its value holds the choice plus the
 * trimmed pattern and replacement columns as two lists. Changes in the combo or the table fire the
 * control's property change listeners. The constructor seeds the first pair from PDB$SEED, and
 * resetSourcePdbName reseeds it for another source. getFileNameConvertClause reads such a value
 * back from a lookup and renders the SQL clause.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The file name conversions of a CREATE PLUGGABLE DATABASE: NONE, or custom pairs of a pattern in the source file
 * names and its replacement. The first pair maps the directory of a source container's data files (the seed's) to
 * the directory of the same parent named after the new PDB.
 */
public class FileNameConvertControl extends ActionControl
{
  /**
   * These value strings are separate from the localized combo labels; getValue maps index 0 to
   * NONE and any other index to CUSTOM.
   */
  private static final String NONE = "NONE";
  private static final String CUSTOM = "CUSTOM";
  /**
   * Serve both as the table's column identifiers and as the names of the value's two lists; the
   * visible headers are replaced with localized text.
   */
  private static final String PATTERN = "Pattern";
  private static final String REPLACEMENT = "Replacement";

  private final JComboBox<String> typeBox;
  private final DefaultTableModel pairs = new DefaultTableModel(new Object[] { PATTERN, REPLACEMENT }, 0);
  private final JTable table = new JTable(pairs);
  private final JPanel panel = new JPanel(new BorderLayout());

  public FileNameConvertControl(String id, String label, Connection conn, boolean custom, String pdbName)
  {
    super(id, label);
    typeBox = new JComboBox<String>(new String[] { DbaNavigatorResources.getString("FILE_NAME_CONVERT_NONE"),
                                                   DbaNavigatorResources.getString("FILE_NAME_CONVERT_CUSTOM") });
    typeBox.setName(id + "_type");
    // The index order must match the combo items: 0 is NONE and 1 is CUSTOM.
    typeBox.setSelectedIndex(custom ? 1 : 0);
    typeBox.addActionListener(e -> firePropertyChangeListeners());
    table.setName(id);
    table.getColumnModel().getColumn(0).setHeaderValue(DbaNavigatorResources.getString("FILE_NAME_PATTERN"));
    table.getColumnModel().getColumn(1).setHeaderValue(DbaNavigatorResources.getString("FILE_NAME_REPLACEMENT"));
    table.setPreferredScrollableViewportSize(new Dimension(400, table.getRowHeight() * 3));
    // told once an open cell editor is gone: reading the value stops the edit
    pairs.addTableModelListener(e -> SwingUtilities.invokeLater(() -> firePropertyChangeListeners()));
    JButton add = new JButton(DbaNavigatorResources.getString("FILE_NAME_ADD"));
    add.setName(id + "_add");
    // Adds an empty pair. getFileNameConvertClause skips pairs with an empty pattern, so the new
    // row adds nothing until it is filled.
    add.addActionListener(e -> pairs.addRow(new Object[] { "", "" }));
    JButton remove = new JButton(DbaNavigatorResources.getString("FILE_NAME_REMOVE"));
    remove.setName(id + "_remove");
    remove.addActionListener(e -> {
      // getSelectedRow gives -1 when no row is selected, and then nothing is removed. With several
      // rows selected, only the first is removed.
      if( table.getSelectedRow() >= 0 )
      {
        pairs.removeRow(table.getSelectedRow());
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(typeBox);
    buttons.add(add);
    buttons.add(remove);
    panel.add(buttons, BorderLayout.NORTH);
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    // Seeds the first pair from the seed container's data files.
    resetSourcePdbName(conn, "PDB$SEED", pdbName);
  }

  /** Sets the first pair from the directory of the source container's data files and the new PDB's name. */
  public void resetSourcePdbName(Connection conn, String sourcePdb, String pdbName)
  {
    String file = null;
    // If the lock fails, or the query yields null, file stays null and the pairs are left
    // untouched.
    if( Connections.getInstance().lock(conn) )
    {
      try
      {
        Map<String, String> binds = new HashMap<String, String>();
        binds.put("NAME", sourcePdb);
        // The :NAME bind picks the container, and the rows are ordered by file#.
        file = DBUtil.getInstance(conn).executeReturnOneCol("select name from v$datafile where con_id = "
          + "(select con_id from v$containers where name = :NAME) order by file#", binds);
      }
      finally
      {
        Connections.getInstance().unlock(conn);
      }
    }
    if( file != null )
    {
      // Keeps the directory with its trailing separator, accepting either / or \. For example,
      // /u01/oradata/CDB/pdbseed/system01.dbf gives /u01/oradata/CDB/pdbseed/.
      String dir = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
      // Searches from length - 2 to skip the trailing separator, so the parent of
      // /u01/oradata/CDB/pdbseed/ is /u01/oradata/CDB/.
      String parent = dir.substring(0, Math.max(dir.lastIndexOf('/', dir.length() - 2), dir.lastIndexOf('\\', dir.length() - 2)) + 1);
      // Only row 0 is overwritten; any other pairs the user added stay.
      if( pairs.getRowCount() == 0 )
      {
        pairs.addRow(new Object[] { "", "" });
      }
      pairs.setValueAt(dir, 0, 0);
      // Reuses the directory's own trailing separator: for a PDB named SALES, the replacement
      // becomes /u01/oradata/CDB/SALES/.
      pairs.setValueAt(parent + pdbName + dir.charAt(dir.length() - 1), 0, 1);
    }
  }

  /**
   * The clause for the control's values: [SOURCE_]FILE_NAME_CONVERT=NONE or =('pattern', 'replacement', ...), on a
   * line of its own; empty for custom names without a pair. Quoted doubles its quotes, for use inside a literal.
   */
  public static String getFileNameConvertClause(String id, ActionValuesLookup values, boolean source, boolean quoted,
                                                String indent)
  {
    String keyword = source ? "SOURCE_FILE_NAME_CONVERT" : "FILE_NAME_CONVERT";
    StringBuilder clause = new StringBuilder(keyword + "=");
    // Any value other than NONE, including CUSTOM, takes the pair lists.
    if( NONE.equals(values.get(id)) )
    {
      clause.append(NONE);
    }
    else
    {
      List<String> patterns = values.getList(id, PATTERN);
      List<String> replacements = values.getList(id, REPLACEMENT);
      List<String> literals = new ArrayList<String>();
      for( int i = 0; i < patterns.size(); i++ )
      {
        // A row with an empty pattern is dropped together with its replacement. Quotes inside the
        // names are doubled to form valid SQL literals.
        if( !patterns.get(i).isEmpty() )
        {
          literals.add("'" + patterns.get(i).replace("'", "''") + "'");
          literals.add("'" + replacements.get(i).replace("'", "''") + "'");
        }
      }
      if( literals.isEmpty() )
      {
        // Returns no text at all, not an empty list, so the caller's statement carries no
        // conversion clause.
        return "";
      }
      clause.append("(" + String.join(", ", literals) + ")");
    }
    // Doubles the quotes a second time so the whole clause can sit inside another literal. For
    // example, ('/a/', '/b/') becomes (''/a/'', ''/b/'').
    String text = quoted ? clause.toString().replace("'", "''") : clause.toString();
    // Starts with a newline and the indent plus two spaces so it can be appended directly after
    // the previous clause.
    return "\n" + indent + "  " + text;
  }

  @Override
  public Component getUI()
  {
    return panel;
  }

  @Override
  public ActionControl.Value getValue()
  {
    // Commits a cell that is still being edited, so its text is in the model before the rows are
    // read.
    if( table.isEditing() )
    {
      table.getCellEditor().stopCellEditing();
    }
    ActionControl.Value value = new ActionControl.Value(typeBox.getSelectedIndex() == 0 ? NONE : CUSTOM);
    List<String> patterns = new ArrayList<String>();
    List<String> replacements = new ArrayList<String>();
    for( int i = 0; i < pairs.getRowCount(); i++ )
    {
      // String.valueOf turns a null cell into "null". Rows added by this control start as empty
      // strings, so they give "".
      patterns.add(String.valueOf(pairs.getValueAt(i, 0)).trim());
      replacements.add(String.valueOf(pairs.getValueAt(i, 1)).trim());
    }
    value.addList(PATTERN, patterns);
    value.addList(REPLACEMENT, replacements);
    return value;
  }
}
