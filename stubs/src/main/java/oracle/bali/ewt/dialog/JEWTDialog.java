/*
 * Stand-in for the IDE's dialog: a modal dialog over a content panel, either a panel with OK and Cancel (OK tells the
 * action listeners) or the content its user builds. The user closing it asks the vetoable-change listeners first
 * (property "closed"): a veto keeps it open.
 */
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class JEWTDialog extends JDialog {
    private final List<ActionListener> m_listeners = new CopyOnWriteArrayList<>();
    private final JPanel m_content = new JPanel(new BorderLayout());
    private final VetoableChangeSupport m_vetoes = new VetoableChangeSupport(this);

    public JEWTDialog(Window owner, Component panel, String title) {
        this(owner, title);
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
        m_content.add(panel, BorderLayout.CENTER);
        m_content.add(buttons, BorderLayout.SOUTH);
    }

    /** An empty dialog, whose content its user builds. */
    public JEWTDialog(Window owner, String title) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setContentPane(m_content);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    m_vetoes.fireVetoableChange("closed", false, true);
                    dispose();
                } catch (PropertyVetoException vetoed) {
                    // stays open
                }
            }
        });
    }

    public void addActionListener(ActionListener l) {
        m_listeners.add(l);
    }

    public void setMinimumSize(int width, int height) {
        setMinimumSize(new Dimension(width, height));
    }

    public void addVetoableChangeListener(VetoableChangeListener l) {
        m_vetoes.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) {
        m_vetoes.removeVetoableChangeListener(l);
    }

    /** The dialog's content: what its center holds, without its buttons. */
    public Component getContent() {
        Component center = ((BorderLayout) m_content.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        return center != null ? center : m_content;
    }

    /** Closes the dialog (cancelled or not). */
    public void closeDialog(boolean cancelled) {
        dispose();
    }
}
