/*
 * Groups the controls that choose a recovery target (current time, a date, a restore point, an SCN
 * or a log sequence) together with the restore options. The constructor builds eight child
 * controls and sets their initial enabled state. It then adds three listeners so that only the
 * inputs relevant to the current choices stay enabled. The children are exposed in a fixed order
 * through getChildControls.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TemporalActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class RecoverControlGroup extends GroupActionControl {
  // recover to items
  public static final String RECOVER_TO = "RECOVER_TO"; //NOI18N
  public static final String DATE = "DATE"; //NOI18N
  public static final String RESTORE_POINT = "RESTORE_POINT"; //NOI18N
  public static final String SCN = "SCN"; //NOI18N
  public static final String SEQUENCE = "SEQUENCE"; //NOI18N

  // restore options
  public static final String RESTORE = "RESTORE"; //NOI18N
  public static final String RESTORE_TO_NEW_LOC = "RESTORE_TO_NEW_LOC"; //NOI18N
  public static final String RESTORE_LOC = "RESTORE_LOC"; //NOI18N
  
  
  /**
   * Localized display strings offered by the recover-to combo box. enableRecoverToControls
   * compares the selection against them.
   */
  public static final String RECOVER_TO_CURRENT_TIME = DbaNavigatorResources.getString("RECOVER_TO_CURRENT_TIME"); //NOI18N
  public static final String RECOVER_TO_DATE = DbaNavigatorResources.getString("RECOVER_TO_DATE"); //NOI18N
  public static final String RECOVER_TO_RESTORE_POINT = DbaNavigatorResources.getString("RECOVER_TO_RESTORE_POINT"); //NOI18N
  public static final String RECOVER_TO_SCN = DbaNavigatorResources.getString("RECOVER_TO_SCN"); //NOI18N
  public static final String RECOVER_TO_SEQUENCE = DbaNavigatorResources.getString("RECOVER_TO_SEQUENCE"); //NOI18N
    

  /**
   * Filled once in the constructor, in display order: the recover-to combo box, its four target
   * inputs, then the three restore controls.
   */
  private ArrayList<ActionControl> _controls;
  

  public RecoverControlGroup(Connection connection) {
    // create recover to action controls
    final ActionControl recoverToCtl = new ComboBoxActionControl(RECOVER_TO, DbaNavigatorResources.getString("RECOVER_TO_LABEL"), //NOI18N
                        new String[] { RECOVER_TO_CURRENT_TIME, RECOVER_TO_DATE, RECOVER_TO_RESTORE_POINT, RECOVER_TO_SCN, RECOVER_TO_SEQUENCE }, 
                        RECOVER_TO_CURRENT_TIME);
    // The default target date is seven days before the current local time, keeping the same time
    // of day.
    OraDATE date = OraDATE.getLocalInstance();
    date.setTime(date.toZonedDateTime().minusDays(7).toInstant());
    final ActionControl dateCtl = new TemporalActionControl(DATE, DbaNavigatorResources.getString("RECOVER_TO_DATE_LABEL"), //NOI18N
                        date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")); //NOI18N
    final ActionControl restorePointCtl = new SqlComboBoxActionControl(RESTORE_POINT, 
                        DbaNavigatorResources.getString("RECOVER_TO_RESTORE_POINT_LABEL"), //NOI18N
                        connection, getQuery(connection, "getRestorePoints")); //NOI18N
    // SCN and sequence both start at "0" and accept only integer input.
    final ActionControl scnCtl = new TextBoxActionControl(SCN, DbaNavigatorResources.getString("RECOVER_TO_SCN_LABEL"), //NOI18N
                        "0", TextBoxActionControl.getIntegerFormat()); //NOI18N
    final ActionControl sequenceCtl = new TextBoxActionControl(SEQUENCE, DbaNavigatorResources.getString("RECOVER_TO_SEQUENCE_LABEL"), //NOI18N
                        "0", TextBoxActionControl.getIntegerFormat()); //NOI18N

    // create restore action controls
    final ActionControl restoreCtl = new BooleanCheckBoxActionControl(RESTORE, DbaNavigatorResources.getString("RESTORE_LABEL"), true); //NOI18N
    final ActionControl restoreToNewLocCtl = new BooleanCheckBoxActionControl(RESTORE_TO_NEW_LOC, DbaNavigatorResources.getString("RESTORE_TO_NEW_LOC_LABEL"), //NOI18N
                        false);
    final ActionControl newLocCtl = new TextBoxActionControl(RESTORE_LOC, DbaNavigatorResources.getString("RESTORE_LOC_LABEL"), ""); //NOI18N

    // pick active recover to control
    enableRecoverToControls(recoverToCtl, dateCtl, restorePointCtl, scnCtl, sequenceCtl);

    // listen for change to recover to method
    recoverToCtl.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          enableRecoverToControls(recoverToCtl, dateCtl, restorePointCtl, scnCtl, sequenceCtl);
        }
      }
    );
    
    // new restore location is disabled initially
    newLocCtl.enableUI(false);

    // listen for change to restore control 
    restoreCtl.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          // The control values are strings. Boolean.parseBoolean treats anything other than "true"
          // (in any case) as false.
          boolean restore = Boolean.parseBoolean(restoreCtl.getValue().get());
          if (restore) {
            restoreToNewLocCtl.enableUI(true);
            // When restore is turned back on, the location box follows the new-location checkbox's
            // current value rather than simply being enabled.
            boolean restoreToNewLoc = Boolean.parseBoolean(restoreToNewLocCtl.getValue().get());
            newLocCtl.enableUI(restoreToNewLoc);
          } else {
            restoreToNewLocCtl.enableUI(false);
            newLocCtl.enableUI(false);
          }
        }
      }
    );
    
    // listen for change to restore to new location control
    restoreToNewLocCtl.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          // The location box follows the new-location checkbox alone; this listener does not look
          // at the restore checkbox.
          newLocCtl.enableUI(Boolean.parseBoolean(restoreToNewLocCtl.getValue().get()));
        }
      }
    );

    // assemble controls
    _controls = new ArrayList<ActionControl>();
    _controls.add(recoverToCtl);
    _controls.add(dateCtl);
    _controls.add(restorePointCtl);
    _controls.add(scnCtl);
    _controls.add(sequenceCtl);
    _controls.add(restoreCtl);
    _controls.add(restoreToNewLocCtl);
    _controls.add(newLocCtl);
  }
  

  public List<ActionControl> getChildControls() {
    return _controls;
  }
  

  /**
   * Enables at most one target input, the one matching the selection. "Current time" matches none,
   * so all four inputs become disabled.
   */
  private void enableRecoverToControls(ActionControl recoverToCtl, ActionControl dateCtl, ActionControl restorePointCtl, ActionControl scnCtl, ActionControl sequenceCtl) {
    String val = recoverToCtl.getValue().get();
   
    dateCtl.enableUI(val.equals(RECOVER_TO_DATE));
    restorePointCtl.enableUI(val.equals(RECOVER_TO_RESTORE_POINT));
    scnCtl.enableUI(val.equals(RECOVER_TO_SCN));
    sequenceCtl.enableUI(val.equals(RECOVER_TO_SEQUENCE));
  }
}
