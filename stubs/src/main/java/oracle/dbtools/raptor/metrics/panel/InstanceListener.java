/* Stand-in for the host metrics framework's listener of a template object's page: loaded, opened, closed. */
package oracle.dbtools.raptor.metrics.panel;

public interface InstanceListener {
    default void onLoad(Context context) {
    }

    default void onOpen(Context context) {
    }

    default void onClose(Context context) {
    }
}
