/* Stand-in for the host's action dialog on one object: it shows the object's name, read only. */
package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public abstract class ObjectOperationDialog extends ActionDialog {
    protected abstract String getObjectLabel();

    @Override
    protected List<ActionControl> createControls(Connection conn) {
        List<ActionControl> controls = new ArrayList<>();
        TextBoxActionControl name = new TextBoxActionControl("ObjectName", getObjectLabel(), getObjectName());
        name.setEditable(false);
        controls.add(name);
        return controls;
    }
}
