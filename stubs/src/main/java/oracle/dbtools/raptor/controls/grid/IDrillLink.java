/* Stand-in for the host's drill link of a grid or report cell. */
package oracle.dbtools.raptor.controls.grid;

public interface IDrillLink {
    void setArgs(String[] args);

    void performDrill();
}
