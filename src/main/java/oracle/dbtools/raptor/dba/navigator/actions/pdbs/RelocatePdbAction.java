/*
 * Dialog that relocates a PDB from a remote container over a database link and produces a PL/SQL
 * block with CREATE PLUGGABLE DATABASE ... FROM name@link RELOCATE, plus an optional open.
 * createControls reads the current container name and parallel_max_servers. For an application
 * root, it switches the session into that root while the link list is built and then switches
 * back. Choosing a link fills the PDB name combo by querying cdb_pdbs over that link. getScript
 * reuses fields set by createControls, so it depends on createControls having run first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class RelocatePdbAction extends ActionDialog
{
  /**
   * APPPDB is the only constant. Any non-null argument is parsed with valueOf, which throws
   * IllegalArgumentException for any other text.
   */
  private enum Operation
  {
    APPPDB
  }

  private static final String PDB_NAME = "PdbName";
  private static final String PARALLEL = "ParallelName";
  private static final String ONLINE = "Online";
  private static final String OPEN = "Open";
  private static final String ROOT = "root";
  private static final String DB_LINK = "dbLink";
  /**
   * Set in createControls, with a different query chosen for an application root.
   */
  private String link_query;
  private static final String HELP_ID = "f1_dba_relocate_pdbs_html";

  private ActionControl dbLink;

  /**
   * parallel_max_servers as text, used in the parallel label's range and as the upper bound
   * checked in getScript.
   */
  private String maxParallel;
  private String objType;
  private String objName;
  private String conName;
  

  @Override
  protected String getHelpId()
  {
    return HELP_ID;
  }

  @Override
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("RELOCATE_PDB");
  }

  private Operation getOperation()
  {
    if( getArgs() != null )
    {
      return Operation.valueOf(getArgs());
    }
    else
    {
      return null;
    }
  }

  @Override
  protected List<ActionControl> createControls(final Connection conn)
  {
    objType = getDBObject().getObjectFolderType();
    objName = getDBObject().getObjectName();
    
    DBUtil dbUtil = DBUtil.getInstance(conn);
    conName = dbUtil.executeReturnOneCol("select SYS_CONTEXT('USERENV', 'CON_NAME') NAME FROM DUAL");
    
    // For an application root, the links are those of the root's own container, found through the
    // APPNAME bind. Otherwise all links from dba_db_links are listed, with one extra leading row
    // from dual.
    if( objType.equals("APPROOT") )
    {
      switchContainer(conn, objName);
      link_query = "select db_link from cdb_db_links where con_id = (select pdb_id from cdb_pdbs where pdb_name = :APPNAME)";
    }
    else
    {
      link_query = "select '' from dual union select db_link from dba_db_links";
    }
    
    Map<String, String> bindMap = new HashMap<String, String>();
    bindMap.put("APPNAME", objName);
    maxParallel = dbUtil.executeReturnOneCol("select value FROM v$parameter WHERE name = 'parallel_max_servers'");

    final ActionControl pdbName =
      new ComboBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), new String[]
          { "" });
    // The name combo holds a single blank item and stays read-only until a link is chosen.
    pdbName.setEditable(false);

    dbLink = new SqlComboBoxActionControl(DB_LINK, DbaNavigatorResources.getString("RELOCATE_DB_LINK_NAME"),
                                          conn, link_query, bindMap, "");

    dbLink.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent event)
      {
        // A blank link choice locks the name combo. Any other choice rebuilds its list: the list
        // is cleared, a blank item is put first, and then PDB names read over the link are added,
        // with PDB$SEED left out.
        if( ((JComboBox)dbLink.getUI()).getSelectedItem().equals("") )
        {
          pdbName.setEditable(false);
        }
        else
        {
          pdbName.setEditable(true);
          JComboBox box = (JComboBox)pdbName.getUI();
          box.removeAllItems();
          box.addItem("");
  
          ResultSet rset = null;
          // The query runs while holding the connection lock. For an application root, the session
          // moves into the root for the query and back to conName before unlocking. If the lock is
          // not taken, rset stays null and the list keeps only the blank item.
          if( Connections.getInstance().lock(conn) )
          {
            try
            {
              if( objType.equals("APPROOT") )
              {
                switchContainer(conn, objName);
              }              
              DBUtil dbUtil = DBUtil.getInstance(conn);
              rset =
                  dbUtil.executeQuery("select pdb_name from cdb_pdbs@"
                    + ((JComboBox)dbLink.getUI()).getSelectedItem() + " where pdb_name != 'PDB$SEED' ", (Map<String, String>)null);
              if( objType.equals("APPROOT") )
              {
                switchContainer(conn, conName);
              }
            }
            
            finally
            {
              Connections.getInstance().unlock(conn);
            }
          }
          // Rows are read after the unlock. An SQLException while reading stops the filling
          // silently, keeping the names added so far.
          if( rset != null )
          {
            try
            {
              while( rset.next() )
              {
                box.addItem(rset.getString(1));
              }
            }
            catch( SQLException e )
            {
              // no-op
            }
          }
        }
      }

    });

    ComboBoxActionControl online =
      new ComboBoxActionControl(ONLINE, DbaNavigatorResources.getString("RELOCATE_ONLINE"), new String[]
          { "Normal", "Maximum" }, "Normal");
    // The label shows the allowed range 0 to maxParallel, and the box starts at 0.
    ActionControl parallel =
      new TextBoxActionControl(PARALLEL, DbaNavigatorResources.getString("RELOCATE_PARALLEL") + "  (0-" + maxParallel
        + ")  ", "0");
    BooleanCheckBoxActionControl open =
      new BooleanCheckBoxActionControl(OPEN, DbaNavigatorResources.getString("RELOCATE_OPEN"), false);
    BooleanCheckBoxActionControl root =
      new BooleanCheckBoxActionControl(ROOT, DbaNavigatorResources.getString("RELOCATE_ROOT"), false);

    // Any operation argument ticks the application container box in advance.
    if( getOperation() != null )
    {
      root.set(true);
    }

    List<ActionControl> children = new ArrayList<ActionControl>();
    children.add(dbLink);
    children.add(pdbName);
    children.add(parallel);
    children.add(online);
    children.add(root);
    children.add(open);

    // Returns the session to the container it started in, after the link list was built inside the
    // application root.
    if( objType.equals("APPROOT") )
    {
      switchContainer(conn, conName);
    }
    return children;
  }
  
  /**
   * Builds ALTER SESSION SET CONTAINER with the name unquoted and runs it while holding the lock.
   * An SQL failure is ignored, so the session stays in its previous container, and if the lock is
   * not taken, nothing runs.
   */
  private void switchContainer(Connection conn, String container)
  {
    if( Connections.getInstance().lock(conn) )
    {
      try
      {
        final String sql = "ALTER SESSION SET CONTAINER = " + container;
        try
        {
          CallableStatement st = conn.prepareCall(sql);
          try
          {
            st.execute();
          }
          finally
          {
            // The statement is closed in finally, even when execute throws.
            st.close();
          }
        }
        catch( SQLException e )
        {
          // failure to switch container is ignored
        }
        
      }
      finally
      {
        Connections.getInstance().unlock(conn);
      }
    }
  }

  /**
   * Overridden to do nothing once the command has finished.
   */
  @Override
  protected void onCommandComplete()
  {
    // no-op
  }

  /**
   * The same name is used for the new PDB and the remote source. For example, name P1, link L1,
   * Maximum, parallel 4 with a maximum of 8, and open ticked give BEGIN, then EXECUTE IMMEDIATE
   * 'CREATE PLUGGABLE DATABASE P1 FROM P1@L1 RELOCATE AVAILABILITY MAX PARALLEL 4';, then EXECUTE
   * IMMEDIATE 'ALTER PLUGGABLE DATABASE P1 OPEN READ WRITE';, then END;
   */
  @Override
  protected String getScript(Values values)
  {
    StringBuffer clause = new StringBuffer();
    String indent = "    ";

    clause.append("BEGIN\n");
    // For an application root, the block first switches into that root, so the relocated PDB is
    // created under it.
    if( objType.equals("APPROOT") )
    {
      clause.append("\n"+indent+"EXECUTE IMMEDIATE 'ALTER SESSION SET CONTAINER = " + objName + "';");
    }
    
    clause.append("\n" + indent + "EXECUTE IMMEDIATE 'CREATE PLUGGABLE DATABASE ");
    clause.append(values.get(PDB_NAME));
    
    if( Boolean.parseBoolean(values.get(ROOT)) )
    {
      clause.append(" AS APPLICATION CONTAINER");
    }
    
    clause.append(" FROM ");
    clause.append(values.get(PDB_NAME));
    clause.append("@");
    clause.append(values.get(DB_LINK));
    clause.append(" RELOCATE ");
    
    if( values.get(ONLINE).equals("Maximum") )
    {
      clause.append("AVAILABILITY MAX ");
    }
    
    // PARALLEL is written only for values from 1 to maxParallel; 0 or a value above the maximum
    // drops the clause. Text that is not a number makes Integer.valueOf throw
    // NumberFormatException.
    if( (Integer.valueOf(values.get(PARALLEL)) > 0)
        && ((Integer.valueOf(values.get(PARALLEL)) <= Integer.valueOf(maxParallel))) )
    {
      clause.append("PARALLEL " + values.get(PARALLEL));
    }
    
    clause.append("';\n");
    
    // The open line goes straight after the CREATE line's trailing newline, with no extra blank
    // line.
    if( Boolean.parseBoolean(values.get(OPEN)) )
    {
      clause.append(indent + "EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE " + values.get(PDB_NAME)
          + " OPEN READ WRITE'; ");
    }
    clause.append("\nEND;");
    return clause.toString();
  }
}
