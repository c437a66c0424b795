/*
 * Toggles a tooltip with a fixed message on single primary clicks and hides it when the pointer
 * leaves the node. The Tooltip is static, so all instances share it, and each show replaces its
 * text and position.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class MessageMixin extends NodeMonitorMixin {
    private final static Tooltip tooltip = new Tooltip();
    private final String messageText;

    public static void install(Node node, String messageText) {
        new MessageMixin(messageText).installMixin(node);
    }

    protected MessageMixin(String messageText) {
        this.messageText = messageText;
    }

    @Override
    protected boolean onClick(Node node, MouseEvent event) {
        boolean result = false;
        if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 1) {
            // The toggle reads the shared tooltip, so if it is showing for another node, a click
            // here hides it rather than moving it over.
            setTooltipEnabled(node, !tooltip.isShowing(), event.getScreenX(), event.getScreenY());
            result = true;
        }
        return result;
    }

    @Override
    protected void onExit(Node node, MouseEvent event) {
        setTooltipEnabled(node, false, event.getScreenX(), event.getScreenY());
    }

    private void setTooltipEnabled(Node node, boolean enable, double x, double y) {
        if (enable) {
            tooltip.setText(messageText);
            tooltip.show(node, x+10, y+5);
        } else {
            tooltip.hide();
        }
    }
}
