/* Stand-in for the host's loader of a delayed-loading combo box: gives its items (run off the event thread). */
package oracle.dbtools.raptor.ui.controls;

import java.util.List;

import oracle.dbtools.raptor.backgroundTask.TaskException;

public interface DelayedLoadingComboBoxLoader {
    List<Object> getComboContents() throws TaskException;
}
