/*
 * Drives the Tools menu to the SQL monitor item, picks a connection in the chooser, and checks
 * that the licence refusal appears and that no editor opens.
 */
package oracle.dbtools.raptor.dba.navigator;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.ide.Ide;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** Tools > Real Time SQL Monitor asks for a connection, and the Tuning Pack licence check refuses it. */
class SqlMonitorMenuTest {
    @Test
    void theLicenceCheckRefusesTheSqlMonitor() {
        start();
        // Looks for the item by component name in the third menu of the menu bar, and returns null
        // if no item has that name.
        JMenuItem item = onEdt(() -> {
            JMenu tools = Ide.getMainWindow().getJMenuBar().getMenu(2);
            for (int i = 0; i < tools.getItemCount(); i++) {
                if ("MetricsSqlMonitor.OPEN".equals(tools.getItem(i).getName())) {
                    return tools.getItem(i);
                }
            }
            return null;
        });
        // Editor count taken before the click; the final assertion compares against it to show
        // that the refusal opened nothing.
        int editors = onEdt(() -> EditorManager.getEditorManager().getAllEditors().size());
        clickLater(item);
        JDialog chooser = waitForDialog("Select Connection for SQL Monitor");
        // The connection is selected on the event thread because the combo box is a Swing
        // component.
        runOnEdt(() -> ((JComboBox<?>) find(chooser, "connections")).setSelectedItem("orcl_sysdba"));
        press(chooser, "OK");
        JDialog refusal = waitForDialog("Licence Required");
        assertEquals("The Oracle Tuning Pack licence of orcl_sysdba cannot be confirmed: this feature is not available.",
                     dismiss(refusal));
        assertEquals(editors, (int) onEdt(() -> EditorManager.getEditorManager().getAllEditors().size()));
    }
}
