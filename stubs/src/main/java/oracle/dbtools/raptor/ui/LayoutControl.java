/*
 * Stand-in for the host's layout conventions: GridBagConstraints made from a cell, a named inset, a fill, a spring (the
 * directions that take extra space) and an anchor.
 */
package oracle.dbtools.raptor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public interface LayoutControl {
    final class GBC {
        private GBC() {
        }

        /** The space around a component, by its place on the page. */
        public enum Inset {
            NONE(0, 0, 0, 0), FIRST_LINE_START(10, 10, 0, 0), FIRST_LINE_START_COMP(5, 5, 0, 0),
            FIRST_LINE_START_SUB(5, 10, 0, 0), FIRST_LINE_END_LABEL2CONTROL(10, 5, 0, 10),
            FIRST_LINE_END_CONTROL2BUTTON_SUB(5, 5, 0, 10), LINE_START(5, 10, 0, 0), LINE_START_COMP(5, 5, 0, 5),
            LINE_END_LABEL2CONTROL(5, 5, 0, 10), LINE_CONTROL2BUTTON_COMP(5, 5, 0, 5), LINE_FULL(5, 10, 0, 10),
            LINE_FULL_SUB(5, 10, 0, 10),
            PAGE_START_FULL_SUB(5, 10, 0, 10), PAGE_END_FULL(5, 10, 10, 10), PAGE_END_FULL_SUB(5, 10, 5, 10);

            final Insets insets;

            Inset(int top, int left, int bottom, int right) {
                insets = new Insets(top, left, bottom, right);
            }
        }

        public enum Fill {
            NONE(GridBagConstraints.NONE), X(GridBagConstraints.HORIZONTAL), Y(GridBagConstraints.VERTICAL),
            XY(GridBagConstraints.BOTH);

            final int fill;

            Fill(int fill) {
                this.fill = fill;
            }
        }

        /** The directions in which a component takes the extra space. */
        public enum Spring {
            NONE(0, 0), X(1, 0), Y(0, 1), XY(1, 1);

            final double x;
            final double y;

            Spring(double x, double y) {
                this.x = x;
                this.y = y;
            }
        }

        public enum Anchor {
            LINE_START(GridBagConstraints.LINE_START), FIRST_LINE_START(GridBagConstraints.FIRST_LINE_START);

            final int anchor;

            Anchor(int anchor) {
                this.anchor = anchor;
            }
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset) {
            return gbc(x, y, w, h, inset, Fill.NONE);
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill) {
            return gbc(x, y, w, h, inset, fill, Spring.NONE);
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill, Spring spring) {
            return gbc(x, y, w, h, inset, fill, spring, Anchor.FIRST_LINE_START);
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill, Spring spring, Anchor anchor) {
            return new GridBagConstraints(x, y, w, h, spring.x, spring.y, anchor.anchor, fill.fill, (Insets) inset.insets.clone(),
                                          0, 0);
        }

        public static JPanel createPanel() {
            return new JPanel(new GridBagLayout());
        }

        /** The main part of a dialog: the component with the dialog's margin. */
        public static JPanel createDialogMainPanel(Component content) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(content, BorderLayout.CENTER);
            return panel;
        }
    }
}
