/* Stand-in for the host metrics framework's connection name attribute of a page's context. */
package oracle.dbtools.raptor.metrics.panel;

public final class ConnectionNameAttribute {
    private ConnectionNameAttribute() {
    }

    public static String get(Context context) {
        return context.getConnectionName();
    }
}
