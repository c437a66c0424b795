/* Stand-in for the host's layout helper interface; a viewer implements it for its constants, of which it uses none. */
package oracle.dbtools.raptor.ui;

public interface LayoutControl {
}
