/* Stand-in for the IDE's popup button: a button that pops up its content below itself when pressed. */
package oracle.javatools.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class PopupButton extends JButton {
    private final JPopupMenu m_popup = new JPopupMenu();
    private JComponent m_content;

    public PopupButton() {
        this(null);
    }

    public PopupButton(String text) {
        super(text);
        m_popup.setLayout(new BorderLayout());
        addActionListener(e -> showPopup());
    }

    /** The component the popup shows. */
    public void setPopupContent(JComponent content) {
        if (m_content != null) {
            m_popup.remove(m_content);
        }
        m_content = content;
        if (content != null) {
            m_popup.add(content, BorderLayout.CENTER);
        }
    }

    /** Pops up the content below the button; subclasses may fill the content first. */
    protected void showPopup() {
        if (m_content == null || !isShowing()) {
            return;
        }
        m_popup.pack();
        m_popup.show(this, 0, getHeight());
        m_content.requestFocusInWindow();
    }

    public void hidePopup() {
        m_popup.setVisible(false);
    }
}
