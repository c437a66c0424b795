/* Stand-in for the host metrics engine's data-source ids. */
package oracle.dbtools.raptor.metrics.engine;

public final class DXIds {
    private DXIds() {
    }

    public static String newId(String kind, String connectionName, String name) {
        return kind + ":" + connectionName + ":" + name;
    }
}
