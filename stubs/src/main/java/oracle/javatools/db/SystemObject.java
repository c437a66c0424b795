/* Stand-in for the IDE's model of a named database object (in a schema or not). */
package oracle.javatools.db;

public class SystemObject extends SchemaObject {
    public SystemObject(String type, Schema schema, String name) {
        super(type, schema, name);
    }
}
