/*
 * Opens the Initialization Parameters viewer before each test, edits a parameter's row through the
 * grid's model and presses Commit, which brings up the Change Parameters scope dialog. What each
 * scope choice sends is checked in the statements the database received since a mark. One case
 * leaves no scope ticked.
 */
package oracle.dbtools.raptor.dba.navigator.viewers.parameters;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Database Configuration > Initialization Parameters: V$PARAMETER in an editable grid; Commit asks the scope. */
class InitializationParametersTest {
    private Container viewer;
    private JTable grid;

    @BeforeEach
    void open() {
        oracle.ide.editor.Editor e = openViewer(connected(), "Database Configuration", "Initialization Parameters");
        viewer = onEdt(() -> (Container) e.getGUI());
        grid = (JTable) find(viewer, "grid");
        waitFor("the parameters", () -> grid.getRowCount() > 0);
    }

    /** Types the value (and comment) into the parameter's row and presses Commit; returns the scope dialog. */
    private JDialog change(String name, String value, String comment) {
        // The grid must have its four columns and hold the parameter's row before it is edited,
        // because it is reloaded between changes.
        waitFor("a fresh grid", () -> grid.getModel().getColumnCount() == 4 && row(name) >= 0);
        runOnEdt(() -> {
            int r = row(name);
            // Model indices are used throughout, so the row found by row() and the column numbers
            // do not depend on the view's sorting or column order.
            grid.getModel().setValueAt(value, r, 1);
            if (comment != null) {
                grid.getModel().setValueAt(comment, r, 2);
            }
        });
        // Commit is clicked later, so the test thread is free to wait for the scope dialog it
        // opens.
        clickLater((AbstractButton) find(viewer, "commit"));
        return waitForDialog("Change Parameters");
    }

    private int row(String name) {
        for (int r = 0; r < grid.getModel().getRowCount(); r++) {
            if (name.equals(grid.getModel().getValueAt(r, 0))) {
                return r;
            }
        }
        return -1;
    }

    @Test
    void changeValuesInMemoryAndInBoth() {
        assertEquals(java.util.List.of("NAME", "VALUE", "COMMENT", "TYPE"), java.util.List.of(grid.getColumnName(0),
            grid.getColumnName(1), grid.getColumnName(2), grid.getColumnName(3)));
        int mark = dbMark();
        press(change("undo_retention", "1200", null), "OK");
        // With the dialog's default scope alone, the number goes unquoted, an absent comment
        // becomes COMMENT='' and the scope is MEMORY.
        waitFor("the memory change", () -> dbSince(mark).contains("ALTER SYSTEM SET undo_retention=1200 COMMENT='' SCOPE=MEMORY"));
        int mark2 = dbMark();
        JDialog scope = change("statistics_level", "ALL", "tuning's test");
        // Ticking SPFILE as well as memory makes the scope BOTH; the text value is quoted, and the
        // apostrophe in the comment is doubled.
        press(scope, "SPFILE");
        press(scope, "OK");
        waitFor("the change in both", () -> dbSince(mark2).contains(
            "ALTER SYSTEM SET statistics_level='ALL' COMMENT='tuning''s test' SCOPE=BOTH"));
    }

    @Test
    void noScopeTickedIsRefused() {
        int mark = dbMark();
        JDialog scope = change("undo_retention", "1500", null);
        // Pressing Memory unticks the default memory scope and leaves none, so OK is refused and
        // no ALTER SYSTEM is sent.
        press(scope, "Memory");
        press(scope, "OK");
        JDialog error = waitForDialog("No Scope Chosen");
        assertEquals("Choose where the change applies: in memory, in the SPFILE, or both.", dismiss(error));
        assertFalse(dbSince(mark).contains("ALTER SYSTEM"));
    }
}
