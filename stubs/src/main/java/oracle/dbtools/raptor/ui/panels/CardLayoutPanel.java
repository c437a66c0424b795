/* Stand-in for the host's card panel: a box of card names over the cards; choosing a name shows its card. */
package oracle.dbtools.raptor.ui.panels;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CardLayoutPanel extends JPanel {
    /** How the title shows: as a label before the box, or as a titled border round the panel. */
    public enum Type {
        PLAIN, TITLE_BORDER
    }

    private final CardLayout m_layout = new CardLayout();
    private final JPanel m_cards = new JPanel(m_layout);
    private final JComboBox<String> m_names = new JComboBox<>();

    /** The cards in the map's order, keyed by the names the box lists. */
    public CardLayoutPanel(Map<String, ? extends Component> cards, String title, Type type) {
        super(new BorderLayout(5, 5));
        for (Map.Entry<String, ? extends Component> e : cards.entrySet()) {
            m_names.addItem(e.getKey());
            m_cards.add(e.getValue(), e.getKey());
        }
        m_names.addActionListener(e -> {
            String name = (String) m_names.getSelectedItem();
            if (name != null) {
                m_layout.show(m_cards, name);
            }
        });
        JPanel top = new JPanel(new BorderLayout(5, 0));
        if (type == Type.TITLE_BORDER) {
            setBorder(BorderFactory.createTitledBorder(title));
        } else if (title != null && !title.isEmpty()) {
            top.add(new JLabel(title), BorderLayout.WEST);
        }
        top.add(m_names, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(m_cards, BorderLayout.CENTER);
    }

    /** The box of card names. */
    public JComboBox<String> getComboBox() {
        return m_names;
    }
}
