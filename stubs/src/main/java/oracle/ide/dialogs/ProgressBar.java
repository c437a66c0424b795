/*
 * Stand-in for the IDE's progress dialog: start() runs the work on a thread of its own and, on the event thread,
 * shows a modal dialog with a running bar until the work has ended. The work may say it is done (setDoneStatus).
 */
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBar {
    private final Component m_parent;
    private final Runnable m_work;
    private Thread m_thread;
    private JDialog m_dialog;

    public ProgressBar(Component parent, String title, Runnable work, boolean modal) {
        m_parent = parent;
        m_work = work;
    }

    /** The stand-in's dialog offers no cancel. */
    public void setCancelable(boolean cancelable) {
    }

    public void start(String title, String message, int min, int max) {
        m_thread = new Thread(() -> {
            try {
                m_work.run();
            } finally {
                setDoneStatus();
            }
        }, title);
        if (SwingUtilities.isEventDispatchThread()) {
            m_dialog = new JDialog(SwingUtilities.getWindowAncestor(m_parent), title, Dialog.ModalityType.APPLICATION_MODAL);
            JProgressBar bar = new JProgressBar(min, max);
            bar.setIndeterminate(true);
            m_dialog.getContentPane().add(new JLabel(message), BorderLayout.NORTH);
            m_dialog.getContentPane().add(bar, BorderLayout.CENTER);
            m_dialog.pack();
            m_dialog.setLocationRelativeTo(m_parent);
            m_thread.start();
            m_dialog.setVisible(true);
        } else {
            m_thread.start();
        }
    }

    /** Ends the dialog: the work is done. */
    public void setDoneStatus() {
        SwingUtilities.invokeLater(() -> {
            if (m_dialog != null) {
                m_dialog.dispose();
            }
        });
    }

    public void waitUntilDone() {
        try {
            m_thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean hasUserCancelled() {
        return false;
    }
}
