/*
 * Opens the Automatic Undo Management page once for the class and checks the Undo Advisor's
 * figures and the messages that its Calculate and Analyze actions give. value() reads a figure as
 * the component right after its label in the same parent. status() reads a message as the first
 * label text that ends in a period. The second test restores the period start it changes, so the
 * shared page ends up showing the advice again.
 */
package oracle.dbtools.raptor.dba.navigator.displays;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Database Configuration > Automatic Undo Management: the undo tablespace and the Undo Advisor's figures. */
class UndoDisplayTest {
    private static Container ui;

    @BeforeAll
    static void open() {
        oracle.ide.editor.Editor editor = openViewer(connected(), "Database Configuration", "Automatic Undo Management");
        ui = (Container) onEdt(editor::getGUI);
        // The page counts as ready only once the required undo size label has a non-empty value
        // after it.
        waitFor("the advisor's figures", () -> !value("Required Undo Size (MB):").isEmpty());
    }

    /** The text of the value shown after the label. */
    private static String value(String label) {
        return onEdt(() -> {
            for (JLabel l : all(ui, JLabel.class)) {
                if (label.equals(l.getText())) {
                    Component[] siblings = l.getParent().getComponents();
                    // The loop stops one short of the end because the value is the next sibling. A
                    // matching label that is last in its parent gives null, and so does the case
                    // where no label matches.
                    for (int i = 0; i < siblings.length - 1; i++) {
                        if (siblings[i] == l) {
                            return ((JLabel) siblings[i + 1]).getText();
                        }
                    }
                }
            }
            return null;
        });
    }

    private static String status() {
        // Any label ending in a period counts as the message, so the first such label in component
        // order is returned, or an empty string when there is none.
        return onEdt(() -> all(ui, JLabel.class).stream().filter(l -> l.getText() != null && l.getText().endsWith("."))
                                                 .map(JLabel::getText).findFirst().orElse(""));
    }

    @Test
    void showsTheUndoTablespaceAndTheAdviceForTheLastWeek() {
        assertEquals("UNDOTBS1", value("Undo Tablespace:"));
        assertEquals("100", value("Current Size (MB):"));
        assertEquals("900", value("Undo Retention (seconds):"));
        assertEquals("Enabled", value("Auto-tuning:"));
        assertEquals("1500", value("Longest Query (seconds):"));
        assertEquals("1500", value("Required Retention (seconds):"));
        // the busiest interval wrote 1,099 blocks of 8 KB in 10 minutes: 1,500 s of it need 22 MB
        assertEquals("22", value("Required Undo Size (MB):"));
        assertEquals("The current undo retention is lower than the required retention.", status());
    }

    @Test
    void aDesiredRetentionAndItsErrors() {
        // The exact class match skips subclasses of JTextField, such as the formatted field inside
        // a JSpinner, so this finds the plain retention field.
        JTextField retention = onEdt(() -> all(ui, JTextField.class).stream().filter(f -> f.getClass() == JTextField.class).findFirst().get());
        // Retention is entered in minutes. At the rate given for the busiest interval, 60 minutes
        // is 6 × 1,099 blocks × 8 KB = 52,752 KB, about 51.5 MB, which the page shows as 52.
        runOnEdt(() -> retention.setText("60"));
        press(ui, "Calculate");
        waitFor("the size for an hour", () -> onEdt(() -> all(ui, JLabel.class).stream()
            .anyMatch(l -> "Required Undo Size (MB): 52".equals(l.getText()))));

        runOnEdt(() -> retention.setText("an hour"));
        press(ui, "Calculate");
        assertEquals("Enter the retention as a whole number of minutes greater than zero.", status());

        JSpinner from = onEdt(() -> all(ui, JSpinner.class).get(0));
        Object lastWeek = onEdt(from::getValue);
        // A start one hour after now lies past the period's end, which Analyze rejects. Restoring
        // the saved start and analysing again brings the advice back.
        runOnEdt(() -> from.setValue(new Date(System.currentTimeMillis() + 3600000)));
        press(ui, "Analyze");
        assertEquals("The start of the period must be before its end.", status());
        runOnEdt(() -> from.setValue(lastWeek));
        press(ui, "Analyze");
        waitFor("the advice again", () -> status().startsWith("The current undo retention"));
    }
}
