/*
 * Dialog that plugs an unplugged PDB into the container from its XML description and emits one
 * CREATE PLUGGABLE DATABASE ... USING statement. It collects the name, the clone flag, the XML
 * path, the source and target file-name conversions, the copy mode and the storage limits.
 * Listeners keep the controls in step: the copy mode decides whether the target conversion is
 * editable, and a name change resets both conversion controls. getScript reads the child values
 * back by the same constant names used to build them.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FilePathActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class PlugPdbsAction extends ActionDialog
{
  /**
   * Each constant is both a child control name and the key that getScript reads.
   */
  private static final String PDB_NAME = "PdbName";
  private static final String AS_CLONE = "AsClone";
  private static final String FILE_NAME = "FileName";
  private static final String SOURCE_CONVERT = "SourceConvert";
  private static final String FILE_CONVERT = "FileConvert";
  private static final String PDB_ACTION = "PdbAction";
  private static final String PDB_STORAGE = "PdbStorage";
  private static final String HELP_ID = "f1_dba_plug_pdb_html";

  @Override
  protected String getHelpId()
  {
    return HELP_ID;
  }

  @Override
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("PLUG_PDB_TITLE");
  }

  @Override
  protected List<ActionControl> createControls(Connection conn)
  {
    final ActionControl pdbName =
      new TextBoxActionControl(PDB_NAME, DbaNavigatorResources.getString("PDB_NAME"), "NEW_PDB");
    final BooleanCheckBoxActionControl asClone = new BooleanCheckBoxActionControl(AS_CLONE, "AS CLONE", false);
    final FilePathActionControl filePath =
      new FilePathActionControl(FILE_NAME, DbaNavigatorResources.getString("XML_FILE"), "PDB.XML", JFileChooser.FILES_ONLY);
    // Both conversion controls are built from the name box's initial value, "NEW_PDB", until the
    // name listener resets them.
    final FileNameConvertControl sourceConvert =
      new FileNameConvertControl(SOURCE_CONVERT, DbaNavigatorResources.getString("SOURCE_FILE_NAME_CONVERT_LABEL"),
                                 conn, true, pdbName.getValue().get());
    final ActionControl pdbAction =
      new ComboBoxActionControl(PDB_ACTION, DbaNavigatorResources.getString("PDB_ACTION"),
                                new String[]
            { "NOCOPY", "COPY", "MOVE" }, "NOCOPY");
    final FileNameConvertControl fileNameConvert =
      new FileNameConvertControl(FILE_CONVERT, DbaNavigatorResources.getString("FILE_NAME_CONVERT_LABEL"), conn, true,
                                 pdbName.getValue().get());
    // Starts read-only to match the NOCOPY default; the copy-mode listener changes it afterwards.
    fileNameConvert.setEditable(false);
    final PdbStorageControl storage = new PdbStorageControl(PDB_STORAGE, DbaNavigatorResources.getString("STORAGE_LABEL"));

    pdbAction.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent event)
      {
        // Only NOCOPY makes the target conversion read-only; COPY and MOVE make it editable.
        ActionControl.Value value = (ActionControl.Value)event.getNewValue();
        if( value.get().equals("NOCOPY") )
        {
          fileNameConvert.setEditable(false);
        }
        else
        {
          fileNameConvert.setEditable(true);
        }
      }

    });

    pdbName.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent event)
      {
        // On every name change, both conversion controls are reset with "PDB$SEED" as the source
        // name and the new PDB name.
        sourceConvert.resetSourcePdbName(conn, "PDB$SEED", pdbName.getValue().get());
        fileNameConvert.resetSourcePdbName(conn, "PDB$SEED", pdbName.getValue().get());
      }
    });
    List<ActionControl> children = new ArrayList<ActionControl>();
    children.add(pdbName);
    children.add(asClone);
    children.add(filePath);
    children.add(sourceConvert);
    children.add(pdbAction);
    children.add(fileNameConvert);
    children.add(storage);
    return children;
  }

  @Override
  protected String getScript(Values values)
  {
    StringBuffer script = new StringBuffer();
    String indent = "";

    script.append("CREATE PLUGGABLE DATABASE \"");
    script.append(values.get(PDB_NAME));
    script.append('"');
    // The clause is added only when the check box value is exactly "true".
    if( values.get(AS_CLONE).equals("true") )
    {
      script.append(" AS CLONE");
    }
    // The XML path is written as a single-quoted SQL literal.
    script.append(" USING '");
    script.append(values.get(FILE_NAME));
    script.append("'");
    script.append(FileNameConvertControl.getFileNameConvertClause(SOURCE_CONVERT, values, true, false, indent));
    // The copy mode starts its own indented line. With the defaults, the statement reads CREATE
    // PLUGGABLE DATABASE "NEW_PDB" USING 'PDB.XML', then the source clause, then NOCOPY on its own
    // line, then the storage clause and ";".
    script.append("\n"+indent+"  ");
    script.append(values.get(PDB_ACTION));
    // The FILE_NAME_CONVERT clause is added only for COPY and MOVE, the same rule that makes its
    // control editable.
    if( !values.get(PDB_ACTION).equals("NOCOPY") )
    {
      script.append(FileNameConvertControl.getFileNameConvertClause(FILE_CONVERT, values, false, false, indent));
    }
    script.append(PdbStorageControl.getStorageClause(PDB_STORAGE, values, indent));
    script.append(";\n");
    return script.toString();
  }
}
