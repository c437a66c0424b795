/*
 * Stand-in for the host's UI helpers: key bindings for IDE commands, read from an accelerators file
 * (a class-path resource: <accelerators><accelerator command="DbaNavigator.X" key="ctrl ENTER"/></accelerators>,
 * keys in KeyStroke.getKeyStroke form).
 */
package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

public final class UIUtils {
    private static final Map<String, Map<String, KeyStroke>> s_files = new HashMap<>();

    private UIUtils() {
    }

    /**
     * Binds the keys of the accelerators file to their commands in the component's input map of the condition,
     * then puts the bindings of the extra map (kept bindings that the file must not override).
     */
    public static void addIdeKeyBindings(JComponent component, int condition, String resourceName, InputMap extra) {
        InputMap inputs = component.getInputMap(condition);
        for (Map.Entry<String, KeyStroke> e : accelerators(resourceName).entrySet()) {
            final String command = e.getKey();
            inputs.put(e.getValue(), command);
            component.getActionMap().put(command, new AbstractAction(command) {
                @Override
                public void actionPerformed(ActionEvent event) {
                    IdeAction action = IdeAction.find(Ide.findOrCreateCmdID(command));
                    if (action != null && action.isEnabled()) {
                        action.actionPerformed(event);
                    }
                }
            });
        }
        if (extra != null && extra.keys() != null) {
            for (KeyStroke ks : extra.keys()) {
                if (extra.get(ks) != null) {
                    inputs.put(ks, extra.get(ks));
                }
            }
        }
    }

    /** Gives the toolbar's command buttons the keys of the accelerators file (as accelerator and in the tooltip). */
    public static void setupAccelerators(Toolbar toolbar, String resourceName) {
        if (toolbar == null) {
            return;
        }
        Map<String, KeyStroke> keys = accelerators(resourceName);
        for (Component c : toolbar.getComponents()) {
            if (!(c instanceof AbstractButton) || !(((AbstractButton) c).getAction() instanceof IdeAction)) {
                continue;
            }
            AbstractButton button = (AbstractButton) c;
            IdeAction action = (IdeAction) button.getAction();
            KeyStroke ks = keys.get(Ide.findCmdName(action.getCommandId()));
            if (ks != null) {
                action.putValue(Action.ACCELERATOR_KEY, ks);
                String label = action.getName() != null ? action.getName() : button.getText();
                button.setToolTipText(label + " (" + describe(ks) + ")");
            }
        }
    }

    private static String describe(KeyStroke ks) {
        String mods = java.awt.event.InputEvent.getModifiersExText(ks.getModifiers());
        String key = java.awt.event.KeyEvent.getKeyText(ks.getKeyCode());
        return mods.isEmpty() ? key : mods + "+" + key;
    }

    /** Command name to key, in file order; empty when the file is missing or unreadable. */
    private static synchronized Map<String, KeyStroke> accelerators(String resourceName) {
        Map<String, KeyStroke> keys = s_files.get(resourceName);
        if (keys != null) {
            return keys;
        }
        keys = new LinkedHashMap<>();
        ClassLoader loader = UIUtils.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resourceName)) {
            if (in != null) {
                NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("accelerator");
                for (int i = 0; i < list.getLength(); i++) {
                    Element a = (Element) list.item(i);
                    KeyStroke ks = KeyStroke.getKeyStroke(a.getAttribute("key"));
                    if (ks != null) {
                        keys.put(a.getAttribute("command"), ks);
                    } else {
                        Logger.getLogger(UIUtils.class.getName()).warning("bad key " + a.getAttribute("key")
                                                                          + " in " + resourceName);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(UIUtils.class.getName()).log(Level.WARNING, "cannot read " + resourceName, e);
        }
        s_files.put(resourceName, keys);
        return keys;
    }
}
