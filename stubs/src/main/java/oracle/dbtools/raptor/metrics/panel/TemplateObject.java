/* Stand-in for the host metrics framework's template object: an object of a page that joins it while it loads. */
package oracle.dbtools.raptor.metrics.panel;

public interface TemplateObject {
    default void init() {
        init(new InstanceListener() {
        });
    }

    /** Joins the page or panel being loaded (if any): the listener is told when it loads, opens and closes. */
    default void init(InstanceListener listener) {
        Panel.join(this, listener);
    }
}
