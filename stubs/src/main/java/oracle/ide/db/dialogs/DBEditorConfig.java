/* Stand-in for the IDE's database editor settings: create an object of a type, or edit one object. */
package oracle.ide.db.dialogs;

import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SystemObject;

public class DBEditorConfig {
    public enum Result {
        SUCCESS, CANCEL
    }

    private final Database m_db;
    private final String m_type;
    private final Schema m_schema;
    private final SystemObject m_object;
    private Result m_result = Result.CANCEL;

    private DBEditorConfig(Database db, String type, Schema schema, SystemObject object) {
        m_db = db;
        m_type = type;
        m_schema = schema;
        m_object = object;
    }

    public static DBEditorConfig newCreateConfig(Database db, String type, Schema schema) {
        return new DBEditorConfig(db, type, schema, null);
    }

    public static DBEditorConfig newEditConfig(Database db, SystemObject object) {
        return new DBEditorConfig(db, object.getType(), object.getSchema(), object);
    }

    public Database getDatabase() {
        return m_db;
    }

    public String getType() {
        return m_type;
    }

    public Schema getSchema() {
        return m_schema;
    }

    /** The object to edit; null when creating. */
    public SystemObject getObject() {
        return m_object;
    }

    public Result getResult() {
        return m_result;
    }

    public void setResult(Result result) {
        m_result = result;
    }
}
