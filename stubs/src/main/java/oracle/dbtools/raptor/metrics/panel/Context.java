/* Stand-in for the host metrics framework's context of a page: what its template objects are visited with. */
package oracle.dbtools.raptor.metrics.panel;

public interface Context {
}
