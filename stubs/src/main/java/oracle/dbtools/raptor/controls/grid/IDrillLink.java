/* Stand-in for the host's drill link of a grid or report cell: given the cell's args and the grid's connection. */
package oracle.dbtools.raptor.controls.grid;

public interface IDrillLink {
    void setArgs(String[] args);

    void setConnName(String connName);

    void performDrill();
}
