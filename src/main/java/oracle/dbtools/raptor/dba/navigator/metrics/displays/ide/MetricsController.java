/*
 * Handles the DbaNavigator zoom and pan commands for the metrics display in the current editor.
 * findDisplay returns that display or null, and both handleEvent and update return false when
 * there is none. update claims the eight commands and, whenever it sees a display different from
 * the last one, installs keyboard accelerators on that display's component and toolbar.
 * handleEvent maps each command name to a private method that posts the matching MetricsDisplay
 * call to the JavaFX application thread.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javafx.application.Platform;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public class MetricsController implements Controller {

    /**
     * This holds the display whose accelerators were installed last, compared by identity so each
     * new display is set up once; it keeps that display referenced until another one replaces it.
     */
    private MetricsDisplay acceleratorsSetup;

    @Override
    public boolean handleEvent(final IdeAction action, final Context context) {

        MetricsDisplay display = findDisplay();
        if (display != null) {
            // A null command name is treated as unhandled, like any name outside the eight cases,
            // and falls through to return false.
            final String command = Ide.findCmdName(action.getCommandId());
            if (command != null) {
                switch (command)  {
                    case "DbaNavigator.ZOOM_IN": //$NON-NLS-1$
                        zoomIn(display);
                        return true;
                    case "DbaNavigator.ZOOM_OUT": //$NON-NLS-1$
                        zoomOut(display);
                        return true;
                    case "DbaNavigator.ZOOM_TO_FIT": //$NON-NLS-1$
                        zoomToFit(display);
                        return true;
                    case "DbaNavigator.ZOOM_ACTUAL": //$NON-NLS-1$
                        zoomActual(display);
                        return true;
                    case "DbaNavigator.PAN_LEFT": //$NON-NLS-1$
                        panLeft(display);
                        return true;
                    case "DbaNavigator.PAN_RIGHT": //$NON-NLS-1$
                        panRight(display);
                        return true;
                    case "DbaNavigator.PAN_UP": //$NON-NLS-1$
                        panUp(display);
                        return true;
                    case "DbaNavigator.PAN_DOWN": //$NON-NLS-1$
                        panDown(display);
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    @Override
    public boolean update(final IdeAction action, final Context context) {

        MetricsDisplay display = findDisplay();
        if (display != null) {
            
            // Switching to another editor's metrics display reinstalls the accelerators. Returning
            // to a display that was already set up also reinstalls them, because only the last one
            // is remembered.
            if (acceleratorsSetup != display) {
                setupAccelerators(display.getUI(), display.getToolbar());
                acceleratorsSetup = display;
            }
            
            // update claims exactly the eight command names that handleEvent executes, so the two
            // switches must be kept in step.
            final String command = Ide.findCmdName(action.getCommandId());
            if (command != null) {
                switch (command)  {
                    case "DbaNavigator.ZOOM_IN": //$NON-NLS-1$
                    case "DbaNavigator.ZOOM_OUT": //$NON-NLS-1$
                    case "DbaNavigator.ZOOM_TO_FIT": //$NON-NLS-1$
                    case "DbaNavigator.ZOOM_ACTUAL": //$NON-NLS-1$
                    case "DbaNavigator.PAN_LEFT": //$NON-NLS-1$
                    case "DbaNavigator.PAN_RIGHT": //$NON-NLS-1$
                    case "DbaNavigator.PAN_UP": //$NON-NLS-1$
                    case "DbaNavigator.PAN_DOWN": //$NON-NLS-1$
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * A new InputMap holding only the component's current Ctrl+Shift+P entry is passed to
     * addIdeKeyBindings with the accelerators file. The toolbar's accelerators are set from the
     * same file.
     */
    private void setupAccelerators(final JComponent component, final Toolbar toolbar) {
        try {
            
            // Carry over the component's existing Ctrl+Shift+P binding into the
            // input map passed along with the navigator accelerators.
            InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false);
            final Object oldAction = inputMap.get(keyStroke);
            InputMap newInputMap = new InputMap();
            newInputMap.put(keyStroke, oldAction);
            // After this reassignment, addIdeKeyBindings sees only the copied Ctrl+Shift+P entry,
            // not the rest of the component's own map; if the key had no binding, the copied value
            // is null.
            inputMap = newInputMap;
            
            // Add the accelerators.
            UIUtils.addIdeKeyBindings(
                component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, 
                "oracle/dbtools/raptor/dba/navigator/accelerators.xml", //$NON-NLS-1$
                inputMap);
            
            UIUtils.setupAccelerators(toolbar, "oracle/dbtools/raptor/dba/navigator/accelerators.xml"); //$NON-NLS-1$
        } catch (final Exception e) {
            // Any exception is only logged, and update still records the display in
            // acceleratorsSetup, so setup is not retried for that display.
            Logger.warn(getClass(), e);
        }
    }

    /**
     * findDisplay returns null unless the current editor is an XMLBasedEditor whose main UI is a
     * MetricsDisplay.
     */
    private MetricsDisplay findDisplay()
    {
        MetricsDisplay display = null;
        Editor editor = EditorManager.getEditorManager().getCurrentEditor();
        
        if (editor instanceof XMLBasedEditor) {
            final XMLBasedEditor xbe = (XMLBasedEditor)editor;
            final IDisplay idisplay = xbe.getMainUI();
            if (idisplay instanceof MetricsDisplay) {
                display = (MetricsDisplay)idisplay;
            }
        }
        return display;
    }

    private void panUp(final MetricsDisplay display) {
        // Each pan and zoom action is posted with Platform.runLater, so handleEvent returns true
        // before the change is applied on the JavaFX thread.
        Platform.runLater(() -> display.panUp());
    }

    private void panDown(final MetricsDisplay display) {
        Platform.runLater(() -> display.panDown());
    }

    private void panLeft(final MetricsDisplay display) {
        Platform.runLater(() -> display.panLeft());
    }

    private void panRight(final MetricsDisplay display) {
        Platform.runLater(() -> display.panRight());
    }

    private void zoomIn(final MetricsDisplay display) {
        Platform.runLater(() -> display.zoomIn());
    }

    private void zoomOut(final MetricsDisplay display) {
        Platform.runLater(() -> display.zoomOut());
    }

    private void zoomToFit(final MetricsDisplay display) {
        Platform.runLater(() -> display.zoomToFit());
    }

    private void zoomActual(final MetricsDisplay display) {
        Platform.runLater(() -> display.zoomActual());
    }

}
