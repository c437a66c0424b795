/* Stand-in for the IDE's dialog: a modal dialog of a panel with OK and Cancel; OK tells the action listeners. */
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class JEWTDialog extends JDialog {
    private final List<ActionListener> m_listeners = new CopyOnWriteArrayList<>();

    public JEWTDialog(Window owner, Component panel, String title) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            for (ActionListener l : m_listeners) {
                l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void addActionListener(ActionListener l) {
        m_listeners.add(l);
    }

    public void setMinimumSize(int width, int height) {
        setMinimumSize(new Dimension(width, height));
    }
}
