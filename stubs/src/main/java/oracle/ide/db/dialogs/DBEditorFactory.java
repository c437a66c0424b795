/*
 * Stand-in for the IDE's database object editor: a plain dialog with the object's name and a free clause; its
 * script is CREATE <type> "<name>" <clause>, or ALTER <type> "<name>" <clause> when editing (nothing when the
 * clause is empty).
 */
package oracle.ide.db.dialogs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;

public class DBEditorFactory {
    public void launchDialog(final DBEditorConfig config) {
        final boolean create = config.getObject() == null;
        final String type = config.getType();
        ActionDialog dialog = new ActionDialog() {
            @Override
            protected String getTitle() {
                return (create ? "Create " : "Edit ") + type;
            }

            @Override
            protected List<ActionControl> createControls(Connection conn) {
                List<ActionControl> controls = new ArrayList<>();
                TextBoxActionControl name = new TextBoxActionControl("Name", "Name:",
                                                                     create ? "" : config.getObject().getName());
                name.setEditable(create);
                controls.add(name);
                controls.add(new TextBoxActionControl("Clause", create ? "Options:" : "Changes:", ""));
                return controls;
            }

            @Override
            protected String getScript(Values values) {
                String clause = values.get("Clause").trim();
                if (!create && clause.isEmpty()) {
                    return "";
                }
                return (create ? "CREATE " : "ALTER ") + type + " \"" + values.get("Name") + "\""
                       + (clause.isEmpty() ? "" : " " + clause);
            }
        };
        dialog.setDBObject(new DBObject(config.getDatabase().getConnectionName(), config.getSchema().getName(), type,
                                        type, create ? null : config.getObject().getName(), null,
                                        create ? null : config.getObject().getName(), null));
        dialog.launch(() -> config.setResult(DBEditorConfig.Result.SUCCESS));
    }
}
