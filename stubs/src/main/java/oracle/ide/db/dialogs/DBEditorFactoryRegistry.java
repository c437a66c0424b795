/* Stand-in for the IDE's registry of database object editors: its one plain editor serves every object type. */
package oracle.ide.db.dialogs;

import oracle.javatools.db.Database;
import oracle.javatools.db.SystemObject;

public final class DBEditorFactoryRegistry {
    private static final DBEditorFactory EDITOR = new DBEditorFactory();

    private DBEditorFactoryRegistry() {
    }

    public static DBEditorFactory getCreateFactory(Database db, String type) {
        return type == null ? null : EDITOR;
    }

    public static DBEditorFactory getEditFactory(SystemObject object, Database db) {
        return object == null ? null : EDITOR;
    }
}
