/* Stand-in for the IDE's titled pane: a component (a label or a check box) as the title, over the content. */
package oracle.bali.ewt.border;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TitledPane extends JPanel {
    public TitledPane(JComponent title, JComponent content) {
        super(new BorderLayout());
        add(title, BorderLayout.NORTH);
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                             BorderFactory.createEmptyBorder(2, 12, 2, 2)));
        add(content, BorderLayout.CENTER);
    }
}
