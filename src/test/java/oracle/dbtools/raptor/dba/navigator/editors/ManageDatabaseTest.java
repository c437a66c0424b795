/*
 * Drives the Manage Database editor, opened from a connection node's menu, through SHUTDOWN,
 * STARTUP and ALTER DATABASE. It checks the state labels the editor shows, the statements the
 * database recorded since dbMark(), and the status that InstanceState reports. go() picks an item
 * in the combo beside an action's label and presses its Go button, and waitForState() polls all
 * label texts for an exact match. After each test, reopen() closes every editor and removes the
 * password-prompting connection. If ORCL is not OPEN it also restarts it, so each test begins on
 * an open database.
 */
package oracle.dbtools.raptor.dba.navigator.editors;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import oracle.dbtools.raptor.dba.navigator.Databases;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.jdbc.InstanceState;
import oracle.jdbc.OracleConnection.DatabaseStartupMode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Manage Database: the instance's state, STARTUP, ALTER DATABASE and SHUTDOWN from the connection's editor. */
class ManageDatabaseTest {
    private static final String SYSDBA = "IdeConnections#orcl_sysdba";

    @AfterEach
    void reopen() throws Exception {
        runOnEdt(() -> {
            for (Editor e : EditorManager.getEditorManager().getAllEditors()) {
                EditorManager.getEditorManager().closeEditor(e);
            }
            Databases.getInstance().removeConnection("IdeConnections#orcl_ask_password");
        });
        // A FORCE startup comes first, then MOUNT before OPEN, because the database can only be
        // opened once it is mounted.
        if (!"OPEN".equals(InstanceState.status("ORCL"))) {
            InstanceState.startup("ORCL", DatabaseStartupMode.FORCE);
            InstanceState.alterDatabase("ORCL", "MOUNT");
            InstanceState.alterDatabase("ORCL", "OPEN");
        }
    }

    /** Opens Manage Database on the panel's connection and waits for its editor. */
    private static Container manage(String connection) {
        select(node(connection));
        clickLater(menuItem("Manage Database"));
        waitFor("the editor", () -> EditorManager.getEditorManager().getCurrentEditor() instanceof DbControlEditor);
        return onEdt(() -> (Container) EditorManager.getEditorManager().getCurrentEditor().getGUI());
    }

    private static List<String> labels(Container c) {
        // The walk is depth-first. A JLabel's text is taken and the label is not descended into,
        // because the JLabel check comes before the Container check and JLabel is itself a
        // Container.
        List<String> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                list.add(((JLabel) child).getText());
            } else if (child instanceof Container) {
                list.addAll(labels((Container) child));
            }
        }
        return list;
    }

    private static void waitForState(Container editor, String state) {
        // contains compares whole texts, so OPEN matches only a label that reads exactly OPEN, not
        // one that merely includes the word.
        waitFor("state " + state, () -> labels(editor).contains(state));
    }

    /** Chooses the item of the action's combo (the one after the action's label) and presses its Go. */
    private static void go(Container editor, String action, String item) {
        runOnEdt(() -> {
            JLabel label = label(editor, action);
            Container row = label.getParent();
            // The row must hold the label, then its combo, then the Go button. With the label at
            // index i, the combo is at i + 1 and the button at i + 2.
            int i = java.util.Arrays.asList(row.getComponents()).indexOf(label);
            ((JComboBox<?>) row.getComponent(i + 1)).setSelectedItem(item);
            ((javax.swing.AbstractButton) row.getComponent(i + 2)).doClick();
        });
    }

    private static JLabel label(Container c, String text) {
        // Returns the first label with exactly this text in depth-first order, or null when there
        // is none.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return (JLabel) child;
            }
            if (child instanceof Container) {
                JLabel l = label((Container) child, text);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Answers the bequeath question that a failed connect asks once per refresh. */
    private static void noBequeath() {
        press(waitForDialog("Use Bequeath Connection"), "No");
    }

    @Test
    void shutdownImmediateThenStartupMountAndOpen() throws Exception {
        String conn = connected();
        listed(conn);
        // The tree's SYSDBA connection is open before the shutdown, so the later wait can see it
        // close.
        assertTrue(Connections.getInstance().isConnectionOpen(SYSDBA));
        Container editor = manage(conn);
        waitForState(editor, "OPEN");

        int mark = dbMark();
        // After the shutdown, the editor's refresh fails to connect and asks once about bequeath.
        // The answer is No, and the editor then shows Cannot connect.
        go(editor, "SHUTDOWN", "IMMEDIATE");
        noBequeath();
        waitForState(editor, "Cannot connect");
        // The mark is taken just before the shutdown, so only this shutdown's statements are
        // compared, and they must form one unbroken block.
        assertTrue(dbSince(mark).contains("SHUTDOWN IMMEDIATE\nselect status from v$instance\nALTER DATABASE CLOSE NORMAL\n"
                                          + "ALTER DATABASE DISMOUNT\nSHUTDOWN FINAL"));
        // A stopped instance has no status, so InstanceState returns null rather than a state
        // name.
        assertNull(InstanceState.status("ORCL"));
        waitFor("the tree's connection to close", () -> !Connections.getInstance().isConnectionOpen(SYSDBA));

        // STARTUP with MOUNT leaves the instance MOUNTED and reports STARTUP succeeded. OPEN is
        // then a separate ALTER DATABASE step.
        go(editor, "STARTUP", "MOUNT");
        waitForState(editor, "MOUNTED");
        assertTrue(labels(editor).contains("STARTUP succeeded"));
        go(editor, "ALTER DATABASE", "OPEN");
        waitForState(editor, "OPEN");
        assertEquals("OPEN", InstanceState.status("ORCL"));
    }

    @Test
    void forcedRestrictedStartupAbortsFirst() throws Exception {
        Container editor = manage(connected());
        waitForState(editor, "OPEN");
        go(editor, "SHUTDOWN", "ABORT");
        noBequeath();
        waitForState(editor, "Cannot connect");
        runOnEdt(() -> {
            button(editor, "Force database startup").setSelected(true);
            button(editor, "Restrict access to database").setSelected(true);
        });
        // The mark is taken after the abort, so the SHUTDOWN ABORT at the start of the log comes
        // from the forced startup itself, followed by STARTUP RESTRICT.
        int mark = dbMark();
        go(editor, "STARTUP", "NOMOUNT");
        waitForState(editor, "STARTED");
        assertTrue(dbSince(mark).startsWith("SHUTDOWN ABORT\nSTARTUP RESTRICT\nselect status from v$instance"));
    }

    @Test
    void shutdownNormalWaitsForTheOtherSessionsUntilCancelled() {
        String conn = connected();
        listed(conn);
        Container editor = manage(conn);
        waitForState(editor, "OPEN");
        go(editor, "SHUTDOWN", "NORMAL");
        // The NORMAL shutdown is still running when the Cancel button appears. Cancelling it
        // leaves the database OPEN, shows an ORA-01013 message and keeps the tree's connection
        // open.
        waitFor("the cancel button", () -> button(editor, "Cancel Shutdown Normal") != null);
        press(editor, "Cancel Shutdown Normal");
        waitForState(editor, "OPEN");
        assertTrue(labels(editor).stream().anyMatch(l -> l.contains("ORA-01013")));
        assertTrue(Connections.getInstance().isConnectionOpen(SYSDBA));
    }

    @Test
    void aWrongPasswordGivesTheInvalidUsernameMessage() {
        start();
        // The connection is added to the tree here, and reopen() removes it again.
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl_ask_password"));
        select(node("orcl_ask_password"));
        clickLater(menuItem("Manage Database"));
        // Two Password for SYS prompts come one after the other. The second is answered with a
        // wrong password, which the editor then reports.
        password("oracle");
        password("wrong");
        waitFor("the editor", () -> EditorManager.getEditorManager().getCurrentEditor() instanceof DbControlEditor);
        Container editor = onEdt(() -> (Container) EditorManager.getEditorManager().getCurrentEditor().getGUI());
        waitForState(editor, "Invalid username/password");
        assertTrue(labels(editor).contains("The username or password of this connection is invalid."));
    }

    private static void password(String password) {
        JDialog d = waitForDialog("Password for SYS");
        runOnEdt(() -> ((JPasswordField) find(d, "password")).setText(password));
        press(d, "OK");
        // Both prompts share a title, so waiting for this one to close keeps the next
        // waitForDialog from finding it again.
        waitFor("the prompt to close", () -> !d.isShowing());
    }
}
