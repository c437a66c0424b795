/*
 * Stand-in for the host's shuttle: items move between an available and a selected list. List parts "added" and
 * "removed" say what changed against the initial selection.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class StringShuttleControl extends ActionControl<List<String>> {
    private final ListMover m_lists;
    private final List<String> m_initial;

    public StringShuttleControl(String id, String label, List<String> available, List<String> selected) {
        super(id, label);
        m_initial = new ArrayList<>(selected);
        m_lists = new ListMover(id, this::firePropertyChangeListeners);
        m_lists.setName(id);
        List<String> all = new ArrayList<>(available);
        all.addAll(selected);
        m_lists.fill(selected, all);
    }

    @Override
    public Component getUI() {
        return m_lists;
    }

    @Override
    public Value getValue() {
        List<String> now = ListMover.items(m_lists.chosen);
        List<String> added = new ArrayList<>(now);
        added.removeAll(m_initial);
        List<String> removed = new ArrayList<>(m_initial);
        removed.removeAll(now);
        Value v = new Value();
        v.addList("added", added);
        v.addList("removed", removed);
        v.addList("SELECTED_ITEMS", now);
        return v;
    }
}
