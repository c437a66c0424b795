/* Stand-in for the host metrics engine's ids: a source type with a connection and a metric path, or a source type. */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.net.URISyntaxException;

public final class DXIds {
    private DXIds() {
    }

    /** The id of a metric: type:/connection/path (e.g. sql:/IdeConnections#orcl_sysdba/Db/Name, quoted). */
    public static URI newId(String type, String connectionName, String path) {
        return uri(type, "/" + connectionName + "/" + path);
    }

    /** The id of a type of source: type:/source. */
    public static URI newTypeId(String type, String source) {
        return uri(type, "/" + source);
    }

    private static URI uri(String type, String path) {
        try {
            return new URI(type, null, path, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The connection name of a metric's id. */
    static String connectionName(URI id) {
        String path = id.getPath().substring(1);
        return path.substring(0, path.indexOf('/'));
    }
}
