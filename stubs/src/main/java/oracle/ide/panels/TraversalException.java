/* Stand-in for the IDE's wizard-page refusal: a page that may not be left throws it; the wizard shows its message. */
package oracle.ide.panels;

import java.awt.Component;

import oracle.javatools.dialogs.MessageDialog;

public class TraversalException extends Exception {
    private final String m_title;

    public TraversalException(String message) {
        this(message, null);
    }

    public TraversalException(String message, String title) {
        super(message);
        m_title = title;
    }

    public TraversalException(Throwable cause) {
        super(cause == null ? null : cause.getLocalizedMessage(), cause);
        m_title = null;
    }

    public String getTitle() {
        return m_title;
    }

    /** Shows the message as an error over the component; a null message shows nothing. */
    public void showMessageDialog(Component parent) {
        if (getMessage() != null) {
            MessageDialog.error(parent, getMessage(), getTitle() == null ? "Error" : getTitle(), null);
        }
    }
}
