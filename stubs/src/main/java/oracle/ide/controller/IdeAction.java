/*
 * Stand-in for the IDE's command action. A command is known by its id; running it asks the controller of
 * the context's view first, then the controller the manifest names for the command.
 */
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import oracle.ide.Context;

public class IdeAction extends AbstractAction {
    private static final Map<Integer, IdeAction> s_actions = new HashMap<>();

    private final int m_cmdId;
    private final Controller m_controller;

    private IdeAction(int cmdId, String label, Controller controller) {
        super(label);
        m_cmdId = cmdId;
        m_controller = controller;
    }

    /** Defines the command (the IDE does this from the manifests). */
    public static synchronized IdeAction get(int cmdId, String label, Controller controller) {
        IdeAction action = s_actions.get(cmdId);
        if (action == null) {
            action = new IdeAction(cmdId, label, controller);
            s_actions.put(cmdId, action);
        }
        return action;
    }

    public static synchronized IdeAction find(int cmdId) {
        return s_actions.get(cmdId);
    }

    public int getCommandId() {
        return m_cmdId;
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    private List<Controller> controllers(Context context) {
        List<Controller> list = new ArrayList<>();
        if (context.getView() != null && context.getView().getController() != null) {
            list.add(context.getView().getController());
        }
        if (m_controller != null) {
            list.add(m_controller);
        }
        return list;
    }

    /** Runs the command in the given context; answers whether a controller handled it. */
    public boolean performAction(Context context) {
        for (Controller c : controllers(context)) {
            if (c.handleEvent(this, context)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the controllers enable or disable the command for the given context. */
    public void updateAction(Context context) {
        setEnabled(true);
        for (Controller c : controllers(context)) {
            if (c.update(this, context)) {
                return;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        performAction(new Context(null, null));
    }
}
