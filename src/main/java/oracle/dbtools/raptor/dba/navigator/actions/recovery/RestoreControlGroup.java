/*
 * Builds the two child controls of the restore options: a check box for restoring to a new
 * location and a text box for that location. The text box is enabled only while the box is
 * checked. Both controls are keyed with RecoverControlGroup's names, the same keys
 * RecoveryScriptGenerator reads from the dialog values.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * The options of a restore: the restore options of RecoverControlGroup, where the restored files go.
 */
public class RestoreControlGroup extends GroupActionControl {
  private ArrayList<ActionControl> _controls;

  public RestoreControlGroup(Connection connection) {
    final ActionControl restoreToNewLocCtl = new BooleanCheckBoxActionControl(RecoverControlGroup.RESTORE_TO_NEW_LOC,
                        DbaNavigatorResources.getString("RESTORE_TO_NEW_LOC_LABEL"), false);
    final ActionControl newLocCtl = new TextBoxActionControl(RecoverControlGroup.RESTORE_LOC,
                        DbaNavigatorResources.getString("RESTORE_LOC_LABEL"), "");

    // new restore location is disabled initially
    newLocCtl.enableUI(false);

    // listen for change to restore to new location control
    restoreToNewLocCtl.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          // Rereads the check box's value on every property change it fires, so any text other
          // than "true" disables the location box.
          newLocCtl.enableUI(Boolean.parseBoolean(restoreToNewLocCtl.getValue().get()));
        }
      }
    );

    // The list is built once here and getChildControls returns this same list, check box first.
    _controls = new ArrayList<ActionControl>();
    _controls.add(restoreToNewLocCtl);
    _controls.add(newLocCtl);
  }

  public List<ActionControl> getChildControls() {
    return _controls;
  }
}
