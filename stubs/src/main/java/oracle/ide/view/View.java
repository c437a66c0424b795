/* Stand-in for the IDE's view: a window part with a GUI, a controller for its commands, a context and listeners. */
package oracle.ide.view;

import java.awt.Component;

import javax.swing.AbstractButton;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

public abstract class View {
    private final java.util.List<ViewListener> m_listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public abstract Component getGUI();

    public void addViewListener(ViewListener l) {
        m_listeners.add(l);
    }

    public void removeViewListener(ViewListener l) {
        m_listeners.remove(l);
    }

    /** Tells the listeners that the view was closed. */
    public void fireViewClosed() {
        for (ViewListener l : m_listeners) {
            l.viewClosed(new ViewEvent(this));
        }
    }

    public Controller getController() {
        return null;
    }

    public Context getContext() {
        return new Context(this, null);
    }

    /** Lets the controllers enable or disable the command buttons of the toolbar. */
    public static void updateToolbarActions(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        for (java.awt.Component c : toolbar.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof IdeAction) {
                ((IdeAction) ((AbstractButton) c).getAction()).updateAction(new Context(null, null));
            }
        }
    }
}
