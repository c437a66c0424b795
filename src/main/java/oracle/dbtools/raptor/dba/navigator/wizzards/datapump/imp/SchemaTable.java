package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

/**
 * A table of the import's dump files and the schema it belongs to; the table choice shows it by its name.
 */
public class SchemaTable {
    private final String _table;
    private final String _schema;

    public SchemaTable(String table, String schema) {
        _table = table;
        _schema = schema;
    }

    public String getTable() {
        return _table;
    }

    public String getSchema() {
        return _schema;
    }

    @Override
    public String toString() {
        return _table;
    }
}
