/*
 * Lifecycle hooks for panels, bound to a context and later closed; both default to doing nothing.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.panel;

public interface PanelObject {
    public default void bind(PanelContext context) {
    }

    public default void close() {
    }
}
