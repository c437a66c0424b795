/*
 * Opens the dashboards built on JavaFX scenes and works them the way a user would: the DB Instance
 * tables with their context menu, the Data Guard association, the Shard Console grid and toolbar,
 * the SQL Monitor, and the Memory Management script. node() finds nodes by id, row() finds table
 * rows by a column value, and a menu item is chosen by firing a context-menu request at a row's
 * first cell. Reports that open in a frame of their own are read back through report(). JavaFX
 * state is changed through onFx, and the Swing toolbars and dialogs through onEdt, runOnEdt and
 * the dialog helpers.
 */
package oracle.dbtools.raptor.dba.navigator.metrics;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.metrics.control.GridViewControl;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory.TypeFolder;
import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.SingletonProvider;

/** The dashboards: the DB instance, Data Guard, shard console, SQL Monitor and memory management pages. */
class DashboardsTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    private static <T extends Node> T node(Scene scene, String id) {
        // The cast is unchecked and the caller's variable type sets T. A node of another type
        // therefore fails with ClassCastException only where the result is assigned.
        @SuppressWarnings("unchecked")
        T n = (T) onFx(() -> scene.lookup("#" + id));
        return n;
    }

    /** The table once it shows the rows; the index of the row whose column has the value. */
    private static int row(TableView<DXRow> table, String column, Object value) {
        // equals is called on value, so its type must match the column's: a String such as "orcl"
        // finds only a String. The wait makes sure the row exists before the index scan.
        waitFor(value + " in " + table.getId(), () -> onFx(() -> table.getItems().stream()
            .anyMatch(r -> value.equals(r.get(column, Object.class).get()))));
        return onFx(() -> {
            for (int i = 0; i < table.getItems().size(); i++) {
                if (value.equals(table.getItems().get(i).get(column, Object.class).get())) {
                    return i;
                }
            }
            // -1 is returned only if the row disappeared between the wait and this scan.
            return -1;
        });
    }

    private static TableCell<?, ?> cell(TableView<DXRow> table, int row) {
        // Only cells that have been rendered are found, so this returns null for a row the table
        // has not laid out. The cell must also belong to the first column.
        return (TableCell<?, ?>) table.lookupAll(".table-cell").stream()
            .filter(c -> ((TableCell<?, ?>) c).getIndex() == row && ((TableCell<?, ?>) c).getTableColumn() == table.getColumns().get(0))
            .findFirst().orElse(null);
    }

    /** Right-clicks the row's first cell and chooses the item of the table's context menu. */
    private static void choose(TableView<DXRow> table, int row, String item) {
        // Cells exist only once the table lays them out, so the row's cell is waited for first.
        waitFor("the cells of row " + row, () -> onFx(() -> cell(table, row)) != null);
        onFx(() -> {
            // The request is fired at the cell, at local 5,5 and screen 100,100, before the item
            // is looked up. The menu is then hidden and the item is fired directly rather than
            // clicked.
            cell(table, row).fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 5, 5, 100, 100, false, null));
            MenuItem menuItem = table.getContextMenu().getItems().stream().filter(i -> item.equals(i.getText())).findFirst().get();
            table.getContextMenu().hide();
            menuItem.fire();
            return null;
        });
    }

    /** The rows of the report window that opened for the path, then closes it. */
    private static List<String> report(String path) {
        List<String> rows = new ArrayList<>();
        waitFor("the report " + path, () -> {
            // The report frame is named report: followed by the report's path. A frame whose grid
            // is still empty is passed over until rows arrive.
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && ("report:" + path).equals(f.getName())) {
                    JTable grid = (JTable) find((Container) f, "grid");
                    if (grid.getRowCount() > 0) {
                        for (int r = 0; r < grid.getRowCount(); r++) {
                            StringBuilder b = new StringBuilder();
                            for (int c = 0; c < grid.getColumnCount(); c++) {
                                // Cells are joined with | and each value is appended as text, so
                                // an empty cell shows as null, as in the plan rows.
                                b.append(c > 0 ? "|" : "").append(grid.getValueAt(r, c));
                            }
                            rows.add(b.toString());
                        }
                        ((JFrame) f).dispose();
                        return true;
                    }
                }
            }
            return false;
        });
        return rows;
    }

    private static void click(Node node) {
        onFx(() -> {
            // This is a single synthesized click of the primary button at 5,5. No modifier keys
            // are down, the primary button is marked down, and the event is not a popup trigger.
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 1, false, false, false,
                                          false, true, false, false, true, false, false, null));
            return null;
        });
    }

    private static void fire(Scene scene, String id) {
        onFx(() -> {
            // An ActionEvent is fired at the node with this id, which is how console, edit, remove
            // and apply are pressed.
            Event.fireEvent(scene.lookup("#" + id), new javafx.event.ActionEvent());
            return null;
        });
    }

    @Test
    void dbInstanceTablesSaveAsReportAndSqlDetails() {
        Scene scene = fxScene(openViewer(conn, "Dashboards", "DB Instance"));
        TableView<DXRow> instances = node(scene, "instanceTable");
        // Waiting for the orcl row makes sure the instance table has been filled before the SQL
        // table is used.
        row(instances, "InstanceName", "orcl");
        TableView<DXRow> sql = node(scene, "sqlTable");
        int statement = row(sql, "SqlId", "7h35uxf5uhmm1");

        choose(sql, statement, "Save as Report...");
        // The name prompt and the confirmation after it share the title Save as Report, so the
        // prompt must close before the confirmation is looked for.
        JDialog name = waitForDialog("Save as Report");
        runOnEdt(() -> all(name, JTextField.class).get(0).setText("Employees by department"));
        press(name, "OK");
        waitFor("the name to be taken", () -> !name.isShowing());
        assertEquals("The report Employees by department was saved in User Defined Reports.", dismiss(waitForDialog("Save as Report")));
        // The saved report is found among all cached display models by its path under User Defined
        // Reports and by its SQL text.
        assertTrue(DisplayModelCache.getIds().stream().map(id -> DisplayModelCache.getDisplayModel((String) id))
            .anyMatch(m -> m.getPath().equals("All Reports/User Defined Reports/Employees by department")
                && m.getSql().equals("select * from employees e, departments d where e.department_id = d.department_id")));

        // SQL Details opens a report frame with a single row, whose first column is the SQL id.
        choose(sql, row(sql, "SqlId", "fd9yhqf6wn1nk"), "SQL Details");
        List<String> details = report("All Reports/Data Dictionary Reports/Database Administration/Top SQL/SQL Details");
        assertEquals(1, details.size());
        assertTrue(details.get(0).startsWith("fd9yhqf6wn1nk|1|2|2296327442|1250|"), details.get(0));
    }

    @Test
    void dataGuardAssociationDrillEditAndRemove() {
        Scene scene = fxScene(openViewer(conn, "Dashboards", "Data Guard"));
        Label associated = node(scene, "associatedConnection");
        // With no association the label shows (none). ORCL_STBY appearing in the configuration
        // table shows that the page has been filled.
        waitFor("no association", () -> "(none)".equals(onFx(associated::getText)));
        row(node(scene, "configurationTable"), "DbUniqueName", "ORCL_STBY");

        fire(scene, "console");
        // With no association, console asks for a connection. Choosing orcl_sysdba both opens the
        // Data Guard console and makes that connection the association.
        JDialog chooser = waitForDialog("Instance Viewer Connection");
        set(chooser, "connections", "orcl_sysdba");
        press(chooser, "OK");
        waitFor("the Data Guard console", () -> {
            Editor e = EditorManager.getEditorManager().getCurrentEditor();
            // The console counts as open only when the current editor is the Data Guard folder and
            // the tree's selected node sits under Database Status.
            return e != null && e.getContext().getElement() instanceof TypeFolder && "Data Guard".equals(e.getTabLabel())
                && "Database Status".equals(String.valueOf(navigator().getTree().getSelectedTreeNodes().get(0).getParent()));
        });
        assertEquals("orcl_sysdba", onFx(associated::getText));

        fire(scene, "edit");
        chooser = waitForDialog("Instance Viewer Connection");
        // edit opens the chooser with the current association already selected.
        assertEquals("orcl_sysdba", value(chooser, "connections"));
        set(chooser, "connections", "copydb_system");
        press(chooser, "OK");
        waitFor("the new association", () -> "copydb_system".equals(onFx(associated::getText)));
        fire(scene, "console");
        // With copydb_system associated, console gives an Information message instead of opening
        // the console.
        assertEquals("The database of copydb_system is not part of a Data Guard configuration.", dismiss(waitForDialog("Information")));

        fire(scene, "edit");
        // Cancelling edit keeps the association, both in the setting stored under dba and
        // dataguard and on the label.
        cancel(waitForDialog("Instance Viewer Connection"));
        assertEquals("copydb_system", DbaMetricsUtil.getAssociatedConnectionName("dba", "dataguard"));
        assertEquals("copydb_system", onFx(associated::getText));

        // remove sets the label back to (none) and the stored setting to null.
        fire(scene, "remove");
        waitFor("the association to go", () -> "(none)".equals(onFx(associated::getText)));
        assertNull(DbaMetricsUtil.getAssociatedConnectionName("dba", "dataguard"));
    }

    private static List<String> texts(Node cell) {
        // Collects every .label under the node in lookup order; it is used both for a single shard
        // cell and for the whole grid.
        return onFx(() -> cell.lookupAll(".label").stream().map(l -> ((Label) l).getText()).toList());
    }

    /** The shard cell (its highlight's parent) of the shard. */
    private static Node shard(GridViewControl grid, String name) {
        // Returns the first .shard-cell whose labels include the name exactly, or null while the
        // grid has no such cell.
        return onFx(() -> grid.lookupAll(".shard-cell").stream().filter(c -> texts(c).contains(name)).findFirst().orElse(null));
    }

    private static boolean highlighted(GridViewControl grid, String name) {
        // A shard counts as highlighted when its .replica-set-highlight node is visible.
        return onFx(() -> shard(grid, name).lookup(".replica-set-highlight").isVisible());
    }

    @Test
    void shardConsoleGridReplicaSetZoomAndImage(@TempDir File dir) throws Exception {
        Editor editor = openViewer(conn, "Dashboards", "Shard Console");
        Scene scene = fxScene(editor);
        GridViewControl grid = node(scene, "gridViewControl");
        // SH5 is waited for before all the labels are read at once.
        waitFor("the shards", () -> shard(grid, "SH5") != null);
        List<String> labels = texts(grid);
        for (String l : new String[] { "EAST", "WEST", "Shard Directors", "GOLD", "SILVER", "GOLD_EAST", "GOLD_WEST",
            "SILVER_EAST", "GSM_EAST1", "GSM_EAST2", "GSM_WEST1", "SH1", "SH2", "SH3", "SH4" }) {
            assertTrue(labels.contains(l), l + " in " + labels);
        }

        // Clicking SH1 highlights its replica set, SH1 and SH3, and no other shard. Clicking SH3's
        // highlight then clears both.
        click(onFx(() -> shard(grid, "SH1").lookup(".shard")));
        assertTrue(highlighted(grid, "SH1") && highlighted(grid, "SH3"));
        assertFalse(highlighted(grid, "SH2") || highlighted(grid, "SH4") || highlighted(grid, "SH5"));
        click(onFx(() -> shard(grid, "SH3").lookup(".replica-set-highlight")));
        assertFalse(highlighted(grid, "SH1") || highlighted(grid, "SH3"));

        Container ui = (Container) onEdt(editor::getGUI);
        // Zoom In is waited for because it becomes enabled only once the toolbar is ready.
        waitFor("the toolbar", () -> button(ui, "Zoom In").isEnabled());
        press(ui, "Zoom In");
        // One Zoom In gives 1.25, and two Zoom Outs then give 0.8, which fits one factor of 1.25
        // per step: 1.25 → 1.0 → 0.8. The value 0.8 is compared within a tolerance, while 1.25 and
        // 1.0 are compared exactly.
        waitFor("zoomed in", () -> onFx(grid::getScale) == 1.25);
        press(ui, "Zoom Out");
        press(ui, "Zoom Out");
        waitFor("zoomed out", () -> Math.abs(onFx(grid::getScale) - 0.8) < 1e-9);
        press(ui, "Actual Size");
        waitFor("actual size", () -> onFx(grid::getScale) == 1.0);

        // clickLater is used, with the button looked up on the EDT, so that this thread can answer
        // the Save Image dialog.
        clickLater(onEdt(() -> button(ui, "Save Image...")));
        JDialog save = waitForDialog("Save Image");
        File file = new File(dir, "shards.png");
        runOnEdt(() -> {
            JFileChooser chooser = all(save, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor("the image", () -> file.length() > 0);
        // Reading the PNG back and checking its width shows that an image was actually written,
        // not just a non-empty file.
        assertTrue(ImageIO.read(file).getWidth() > 100);
    }

    @Test
    void sqlMonitorBehindTheLicenceCheckShowsPlans() {
        // The SQL Monitor is opened through the DBAViewer service with the SQL_MONITOR key, and is
        // recognised by that tab label.
        SingletonProvider.find(DBAViewer.class).show("IdeConnections#orcl_sysdba", null, "SQL_MONITOR");
        waitFor("the SQL Monitor", () -> {
            Editor e = EditorManager.getEditorManager().getCurrentEditor();
            return e != null && "SQL_MONITOR".equals(e.getTabLabel());
        });
        Editor editor = onEdt(() -> EditorManager.getEditorManager().getCurrentEditor());
        assertInstanceOf(TypeFolder.class, editor.getContext().getElement());
        Scene scene = fxScene(editor);
        // The scene shows the Real Time SQL Monitor heading, and 0w2qpuc6u2zsp is listed before a
        // plan is requested.
        assertTrue(onFx(() -> scene.getRoot().lookupAll(".label").stream()
            .anyMatch(l -> "Real Time SQL Monitor".equals(((Label) l).getText()))));
        TableView<DXRow> monitored = node(scene, "monitoredTable");
        row(monitored, "SqlId", "0w2qpuc6u2zsp");
        choose(monitored, row(monitored, "SqlId", "7h35uxf5uhmm1"), "Show Plan");
        List<String> plan = report("All Reports/Data Dictionary Reports/Database Administration/Top SQL/Execution Plan");
        // Each plan row holds the id, the operation, the object and two more figures, joined by |.
        // Nesting shows as two spaces per level in front of the operation, and empty cells show as
        // null.
        assertEquals(List.of("0|SELECT STATEMENT|null|6|null", "1|  HASH JOIN|null|6|106", "2|    TABLE ACCESS FULL|DEPARTMENTS|3|27",
                             "3|    TABLE ACCESS FULL|EMPLOYEES|3|107"), plan);
    }

    private static String script(Scene scene, String mode, String... values) {
        // The six editors are listed in the order the values fill them. Only the first
        // values.length editors are set, so the others keep the text left by an earlier call.
        String[] editors = { "memoryMaxTargetEditor", "memoryTargetEditor", "sgaMaxSizeEditor", "sgaTargetEditor",
            "pgaAggregateLimitEditor", "pgaAggregateTargetEditor" };
        return onFx(() -> {
            TabPane tabs = (TabPane) scene.lookup("#tabs");
            // The first tab holds the mode and the editors. After they are filled, the second tab
            // is selected and the SQL is read from its #sql area.
            tabs.getSelectionModel().select(0);
            ((ChoiceBox<String>) scene.lookup("#modeChoiceBox")).setValue(mode);
            for (int i = 0; i < values.length; i++) {
                ((TextField) scene.lookup("#" + editors[i])).setText(values[i]);
            }
            tabs.getSelectionModel().select(1);
            return ((TextArea) scene.lookup("#sql")).getText();
        });
    }

    @Test
    void memoryManagementModesScriptAndApply() {
        Scene scene = fxScene(openViewer(conn, "Dashboards", "Memory Management"));
        // 1536M appearing in the parameters table shows that the page has loaded.
        row(node(scene, "parametersTable"), "Value", "1536M");
        assertEquals("ALTER SYSTEM SET MEMORY_MAX_TARGET = 0 SCOPE = SPFILE;\nALTER SYSTEM SET MEMORY_TARGET = 0;\n"
                     + "ALTER SYSTEM SET SGA_TARGET = 0;\nALTER SYSTEM SET PGA_AGGREGATE_TARGET = 0;\n", script(scene, "MANUAL"));
        // The empty strings clear the two memory editors. The remaining values fill SGA max size
        // 3000, SGA target 1500, PGA limit 1200 and PGA target 600, in that order.
        assertEquals("ALTER SYSTEM SET SGA_TARGET = 1500;\nALTER SYSTEM SET SGA_MAX_SIZE=3000 SCOPE=SPFILE;\n"
                     + "ALTER SYSTEM SET PGA_AGGREGATE_TARGET=600;\nALTER SYSTEM SET PGA_AGGREGATE_LIMIT=1200 SCOPE=SPFILE;\n"
                     + "ALTER SYSTEM SET MEMORY_MAX_TARGET = 0 SCOPE = SPFILE;\nALTER SYSTEM SET MEMORY_TARGET = 0;\n",
                     script(scene, "AUTOMATIC SHARED MEMORY", "", "", "3000", "1500", "1200", "600"));
        // Only the two memory editors are set here, so SGA_TARGET = 1500 and
        // PGA_AGGREGATE_TARGET=600 come from the values the previous call left behind.
        assertEquals("ALTER SYSTEM SET MEMORY_MAX_TARGET = 4000 SCOPE = SPFILE;\nALTER SYSTEM SET MEMORY_TARGET = 3000;\n"
                     + "ALTER SYSTEM SET SGA_TARGET = 1500;\nALTER SYSTEM SET PGA_AGGREGATE_TARGET=600;\n",
                     script(scene, "AUTOMATIC", "4000", "3000"));

        // apply runs the AUTOMATIC script left by the last script() call. The recorded ALTER
        // SYSTEM statements are that script's lines without their semicolons, in the same order.
        int mark = dbMark();
        fire(scene, "apply");
        assertEquals("The statements ran successfully.", dismiss(waitForDialog("SQL")));
        assertEquals("ALTER SYSTEM SET MEMORY_MAX_TARGET = 4000 SCOPE = SPFILE\nALTER SYSTEM SET MEMORY_TARGET = 3000\n"
                     + "ALTER SYSTEM SET SGA_TARGET = 1500\nALTER SYSTEM SET PGA_AGGREGATE_TARGET=600",
                     dbSince(mark).lines().filter(l -> l.startsWith("ALTER SYSTEM")).collect(Collectors.joining("\n")));
    }
}
