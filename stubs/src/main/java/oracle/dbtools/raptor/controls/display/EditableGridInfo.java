/* Stand-in for the host's settings of an editable grid, handed to its update class (which reads none here). */
package oracle.dbtools.raptor.controls.display;

public class EditableGridInfo {
}
