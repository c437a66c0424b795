/* Stand-in for the IDE's view: a window part with a GUI, a controller for its commands and a context. */
package oracle.ide.view;

import java.awt.Component;

import javax.swing.AbstractButton;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

public abstract class View {
    public abstract Component getGUI();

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
