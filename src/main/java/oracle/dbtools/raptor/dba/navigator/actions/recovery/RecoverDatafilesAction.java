/*
 * Builds a dialog that recovers datafiles the user selects. createControls queries datafile names
 * and numbers under a connection lock, keeps them in targetDatafilesData, and shows the names in a
 * selection control next to a RecoverControlGroup. getScript maps the selected names back to those
 * stored entries and hands them to RecoveryScriptGenerator, which produces the script.
 * createControls must run before getScript, because it is the only place the field is filled.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SelectionActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class RecoverDatafilesAction extends ActionDialog {

  public static final String DATAFILES = "DATAFILES"; //NOI18N

  /**
   * Shared state between createControls, which rebuilds it on each call, and getScript, which
   * filters it.
   */
  private List<RecoveryScriptGenerator.TargetDatafileData> targetDatafilesData;


  protected ScriptProcessor createScriptProcessor() {
    return new RMANScriptProcessor();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("RECOVER_DATAFILES_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection) {
    // create datafiles action controls
    targetDatafilesData = new ArrayList<RecoveryScriptGenerator.TargetDatafileData>();
    ArrayList<String> datafiles = new ArrayList<String>();
    if (Connections.getInstance().lock(connection)) {
      ResultSet rs = null;
      try {
        // prepare parameters
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // execute query
        DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        String query = getQuery(connection, "getDatafilesInfo"); //NOI18N
        rs = dbUtil.executeOracleQuery(query, parameters);
        
        // populate table rows
        if (rs != null) {
          while (rs.next()) {
            String df = rs.getString("NAME");
            // getInt returns 0 for an SQL NULL file number.
            int dfNo = rs.getInt("FILE_NO");
            
            datafiles.add(df);
            // Both lists are filled in query order, so each displayed name corresponds to one
            // stored entry.
            targetDatafilesData.add(new RecoveryScriptGenerator.TargetDatafileData(df, dfNo));
          }
        }
      } catch (SQLException ex) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      } finally {
        DBUtil.closeResultSet(rs);
        Connections.getInstance().unlock(connection);
      }
    }
    // No datafile is selected initially.
    SelectionActionControl datafilesCtl = new SelectionActionControl(DATAFILES, 
                          DbaNavigatorResources.getString("DATAFILES_LABEL"), new ArrayList<String>(), datafiles); //NOI18N
    
    // create recover to action controls
    RecoverControlGroup recoverControlGroup = new RecoverControlGroup(connection);
    
    // assemble action controls
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(datafilesCtl);
    controls.add(recoverControlGroup);
    controls.add(new SeperatorActionControl(Color.gray));

    // add rman script processor control
    controls.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman")); //NOI18N
    
    return controls;
  }

  protected String getScript(Values values) {
    // Matching is by name. The result keeps query order, not selection order: with stored A(1),
    // B(2), C(3) and C and A selected, tdfList is [A(1), C(3)]. Repeated selections collapse into
    // one entry in the set.
    HashSet<String> datafileNames = new HashSet<String>(values.getList(DATAFILES, "SELECTED_ITEMS"));
    List<RecoveryScriptGenerator.TargetDatafileData> tdfList = new ArrayList<RecoveryScriptGenerator.TargetDatafileData>();
    
    for (RecoveryScriptGenerator.TargetDatafileData tdf: targetDatafilesData) {
      if (datafileNames.contains(tdf.datafile)) {
        tdfList.add(tdf);
      }
    }

    // generate script
    RecoveryScriptGenerator scriptGen = new RecoveryScriptGenerator(this, values, null, tdfList, null);
    return scriptGen.generateScript();
  }
}
