/* Stand-in for the host's card control: a box of choices, each showing its own control; its value is the choice. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;

public class CardLayoutActionControl extends ActionControl<String> {
    private final CardLayoutPanel m_panel;

    /** The choices in the map's order, each named by its key's text. */
    public CardLayoutActionControl(String id, String label, CardLayoutPanel.Type type, Map<?, ActionControl> choices) {
        super(id, label);
        Map<String, Component> cards = new LinkedHashMap<>();
        choices.forEach((choice, control) -> cards.put(choice.toString(), control.getUI()));
        m_panel = new CardLayoutPanel(cards, null, type);
        m_panel.getComboBox().setName(id);
        m_panel.getComboBox().addActionListener(e -> firePropertyChangeListeners());
    }

    @Override
    public Component getUI() {
        return m_panel;
    }

    @Override
    public Value getValue() {
        return new Value((String) m_panel.getComboBox().getSelectedItem());
    }
}
