/*
 * Checks that `DBAViewer.show` and drill links in viewer grids select a node in the DBA navigator
 * and open its editor. Before each test all editors are closed, so the current editor is either
 * the one a test opened or none. `editorOf` waits for an editor of a given class and tab label,
 * and `selected` reports the selected node as parent/node. Grid tests find a cell by its text with
 * `cell` and send it a synthetic double-click.
 */
package oracle.dbtools.raptor.dba.service;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.dba.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.NavigatorGoTo;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.SingletonProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The DBA viewer service and drill links: a sqldev.dbanav URL selects its node in the DBA panel and opens it. */
class DrillTest {
    private static final String SYSDBA = "IdeConnections#orcl_sysdba";

    @BeforeEach
    void clean() {
        start();
        runOnEdt(() -> {
            // Closing every editor is what lets `editorOf` and the final `assertNull` read the
            // current editor without leftovers from other tests.
            for (Editor e : EditorManager.getEditorManager().getAllEditors()) {
                EditorManager.getEditorManager().closeEditor(e);
            }
        });
    }

    private static Editor editorOf(Class<?> type, String label) {
        waitFor(label + " to open", () -> {
            Editor e = EditorManager.getEditorManager().getCurrentEditor();
            return type.isInstance(e) && label.equals(e.getTabLabel());
        });
        // The editor is fetched again on the EDT after the wait, since the wait's own lookup is
        // not returned.
        return onEdt(() -> EditorManager.getEditorManager().getCurrentEditor());
    }

    private static String selected() {
        return onEdt(() -> {
            NavigatorTreeNode n = navigator().getTree().getSelectedTreeNodes().get(0);
            // For a datafile, "Datafiles" + "/" + "/u01/oradata/ORCL/users01.dbf" gives the double
            // slash seen in the assertions.
            return n.getParent() + "/" + n;
        });
    }

    @Test
    void showAddsTheConnectionThenSelectsAndOpensTheNode() {
        // Removing the connection first makes `show` itself responsible for adding it before the
        // node can be found.
        runOnEdt(() -> Databases.getInstance().removeConnection(SYSDBA));
        SingletonProvider.find(DBAViewer.class).show(SYSDBA, "/u01/oradata/ORCL/users01.dbf", "DATAFILE");
        Editor viewer = editorOf(XMLBasedEditor.class, "/u01/oradata/ORCL/users01.dbf");
        assertEquals("Datafiles//u01/oradata/ORCL/users01.dbf", selected());
        JTable grid = (JTable) find((Container) viewer.getGUI(), "grid");
        waitFor("the file's row", () -> grid.getRowCount() == 1 && "USERS".equals(grid.getValueAt(0, 2)));
    }

    @Test
    void showOfAnObjectThatIsNotThereOpensNothing() {
        // A copy-on-write list, because `publish` runs on whichever thread logs while `waitFor`
        // reads the list from the test thread.
        List<String> said = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                said.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached only for this call and removed in finally, so handlers do not
        // pile up on the shared logger.
        Logger.getLogger(NavigatorGoTo.class.getName()).addHandler(handler);
        try {
            SingletonProvider.find(DBAViewer.class).show("IdeConnections#orcl_system", "/u01/oradata/ORCL/nosuch01.dbf", "DATAFILE");
            waitFor("the go-to's message", () -> said.contains(
                "DATAFILE /u01/oradata/ORCL/nosuch01.dbf was not found in IdeConnections#orcl_system"));
        } finally {
            Logger.getLogger(NavigatorGoTo.class.getName()).removeHandler(handler);
        }
        // A missing object must leave no editor open; `clean` guarantees none was open before.
        assertNull(onEdt(() -> EditorManager.getEditorManager().getCurrentEditor()));
    }

    /** Double-clicks the grid's cell that shows the text. */
    private static void doubleClick(JTable grid, String shown) {
        waitFor(shown + " in the grid", () -> cell(grid, shown) != null);
        runOnEdt(() -> {
            int[] rc = cell(grid, shown);
            Rectangle r = grid.getCellRect(rc[0], rc[1], false);
            // A `MOUSE_CLICKED` event with click count 2, placed two pixels inside the cell's
            // rectangle so the point falls within that cell.
            grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false));
        });
    }

    /**
     * Scans row by row and returns the first cell whose value equals the text or whose text
     * contains it between colons. It returns null when no cell matches, which is what the wait in
     * `doubleClick` polls for.
     */
    private static int[] cell(JTable grid, String shown) {
        for (int r = 0; r < grid.getRowCount(); r++) {
            for (int c = 0; c < grid.getColumnCount(); c++) {
                Object v = grid.getValueAt(r, c);
                if (v != null && (v.equals(shown) || v.toString().contains(":" + shown + ":"))) {
                    return new int[] {r, c};
                }
            }
        }
        return null;
    }

    @Test
    void aGridLinkDrillsToTheDatafileNode() {
        String conn = connected();
        Editor tablespace = openViewer(conn, "Storage", "Tablespaces", "USERS");
        doubleClick((JTable) find((Container) tablespace.getGUI(), "grid"), "/u01/oradata/ORCL/users02.dbf");
        editorOf(XMLBasedEditor.class, "/u01/oradata/ORCL/users02.dbf");
        assertEquals("Datafiles//u01/oradata/ORCL/users02.dbf", selected());
    }

    @Test
    void aGridLinkToAProcedureOpensItsSource() {
        String conn = connected();
        Editor user = openViewer(conn, "Security", "Users", "HR");
        doubleClick((JTable) find((Container) user.getGUI(), "grid"), "ADD_JOB_HISTORY");
        Editor source = editorOf(CodeEditor.class, "ADD_JOB_HISTORY");
        String text = onEdt(() -> ((JTextComponent) find((Container) source.getGUI(), "source")).getText());
        // The opened source must begin with the `create or replace` header followed by the
        // procedure's own declaration line.
        assertTrue(text.startsWith("create or replace\nPROCEDURE add_job_history\n"), text);
    }
}
