/* Stand-in for the IDE's model of a schema object stored as bytes. */
package oracle.javatools.db;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BinaryObject extends SchemaObject {
    private final byte[] m_bytes;

    public BinaryObject(String type, Schema schema, String name, byte[] bytes) {
        super(type, schema, name);
        m_bytes = bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(m_bytes);
    }
}
