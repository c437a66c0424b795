/*
 * Stand-in for the IDE's state-machine wizard: a modal dialog that shows the steps of an FSMBuilder one at a time,
 * the step's title above it and the wizard's image at its left, with Back, Next, Finish and Cancel. Entering a step
 * calls its panel's onEntry with the shared TraversableContext; Next and Finish call onExit going forward, Back going
 * back (a TraversalException shows its message and keeps the step). Next goes to the state that the panel's exit
 * transition names, else to the one the builder gave the state. The pages choose the buttons they allow; Back also
 * needs a step behind, Next a state ahead.
 */
package oracle.ide.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class FSMWizard implements WizardCallbacks {
    private final FSMBuilder m_builder;
    private final String m_title;
    private final Image m_image;
    private final Deque<FSMBuilder.State> m_behind = new ArrayDeque<>();
    private final JLabel m_stepTitle = new JLabel();
    private final JPanel m_page = new JPanel(new BorderLayout());
    private final JButton m_back = new JButton("Back");
    private final JButton m_next = new JButton("Next");
    private final JButton m_finish = new JButton("Finish");
    private TraversableContext m_context;
    private FSMBuilder.State m_state;
    private JDialog m_dialog;
    private boolean m_skip;
    private boolean m_finished;

    public FSMWizard(FSMBuilder builder, String title, Image image) {
        m_builder = builder;
        m_title = title;
        m_image = image;
    }

    /** Shows the wizard over the parent until it is finished (true) or cancelled (false). */
    public boolean runWizard(Component parent, TraversableContext context) {
        m_context = context;
        context.setWizardCallbacks(this);
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        m_dialog = new JDialog(owner, m_title, Dialog.ModalityType.APPLICATION_MODAL);
        m_dialog.setName("wizardDialog");
        m_stepTitle.setFont(m_stepTitle.getFont().deriveFont(Font.BOLD));
        m_stepTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel center = new JPanel(new BorderLayout());
        center.add(m_stepTitle, BorderLayout.NORTH);
        center.add(m_page, BorderLayout.CENTER);
        m_dialog.getContentPane().add(center, BorderLayout.CENTER);
        if (m_image != null) {
            m_dialog.getContentPane().add(new JLabel(new ImageIcon(m_image)), BorderLayout.WEST);
        }
        JButton cancel = new JButton("Cancel");
        m_back.addActionListener(e -> back());
        m_next.addActionListener(e -> nextPage());
        m_finish.addActionListener(e -> finish());
        cancel.addActionListener(e -> m_dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_back);
        buttons.add(m_next);
        buttons.add(m_finish);
        buttons.add(cancel);
        m_dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        enter(m_builder.getStartState(), 1);
        m_dialog.setSize(new Dimension(720, 520));
        m_dialog.setLocationRelativeTo(owner);
        m_dialog.setVisible(true);
        return m_finished;
    }

    private void enter(FSMBuilder.State state, int direction) {
        m_state = state;
        m_context.setDirection(direction);
        Component panel = state.step.getPanel();
        m_page.removeAll();
        m_page.add(panel, BorderLayout.CENTER);
        m_page.revalidate();
        m_page.repaint();
        m_stepTitle.setText(state.step.getTitle());
        wizardEnableButtons(true, true, state.last);
        m_skip = false;
        if (panel instanceof DefaultTraversablePanel) {
            ((DefaultTraversablePanel) panel).onEntry(m_context);
        }
        if (m_skip) {
            FSMBuilder.State following = direction > 0 ? following(state) : m_behind.poll();
            if (following != null) {
                enter(following, direction);
            }
        }
    }

    /** Leaves the current step in the direction; false when its page refused. */
    private boolean leave(int direction) {
        m_context.setDirection(direction);
        m_skip = false;
        Component panel = m_state.step.getPanel();
        if (panel instanceof DefaultTraversablePanel) {
            try {
                ((DefaultTraversablePanel) panel).onExit(m_context);
            } catch (TraversalException e) {
                e.showMessageDialog(m_dialog);
                return false;
            }
        }
        return true;
    }

    private FSMBuilder.State following(FSMBuilder.State state) {
        Component panel = state.step.getPanel();
        Object transition = panel instanceof DefaultTraversablePanel ? ((DefaultTraversablePanel) panel).getExitTransition()
                                                                     : null;
        return m_builder.getState(transition != null ? transition.toString() : state.next);
    }

    private void back() {
        if (!m_behind.isEmpty() && leave(-1)) {
            enter(m_behind.pop(), -1);
        }
    }

    private void finish() {
        if (leave(1)) {
            m_finished = true;
            m_dialog.dispose();
        }
    }

    @Override
    public void nextPage() {
        FSMBuilder.State from = m_state;
        if (from.last || !leave(1)) {
            return;
        }
        boolean skipped = m_skip;
        FSMBuilder.State to = following(from);
        if (to != null) {
            if (!skipped) {
                m_behind.push(from);
            }
            enter(to, 1);
        }
    }

    @Override
    public void wizardEnableButtons(boolean back, boolean next, boolean finish) {
        m_back.setEnabled(back && !m_behind.isEmpty());
        m_next.setEnabled(next && !m_state.last);
        m_finish.setEnabled(finish);
    }

    @Override
    public void wizardSkipCurrentStep() {
        m_skip = true;
    }

    @Override
    public void wizardSetInitialFocus(Component component) {
        if (component != null) {
            SwingUtilities.invokeLater(component::requestFocusInWindow);
        }
    }
}
