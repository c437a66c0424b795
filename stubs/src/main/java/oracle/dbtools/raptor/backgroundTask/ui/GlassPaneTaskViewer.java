/* Stand-in for the host's task viewer over a dialog (its glass pane): it shows the task's name while the task runs. */
package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

public class GlassPaneTaskViewer extends JPanel {
    private final JLabel m_label = new JLabel();

    public GlassPaneTaskViewer() {
        super(new GridBagLayout());
        setOpaque(false);
        add(m_label);
    }

    /** Shows the task until it ends. */
    public void show(RaptorTask<?> task) {
        SwingUtilities.invokeLater(() -> {
            m_label.setText(task.getName());
            setVisible(true);
        });
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(() -> setVisible(false));
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                taskFinished(event);
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                taskFinished(event);
            }
        });
    }
}
