/*
 * Stand-in for the IDE's dialog: a modal dialog over a content panel. The user closing it asks the vetoable-change
 * listeners first (property "closed"): a veto keeps it open.
 */
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class JEWTDialog extends JDialog {
    private final JPanel m_content = new JPanel(new BorderLayout());
    private final VetoableChangeSupport m_vetoes = new VetoableChangeSupport(this);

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
