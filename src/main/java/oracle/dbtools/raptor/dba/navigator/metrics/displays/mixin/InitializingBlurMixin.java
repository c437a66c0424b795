/*
 * Blurs a node until an observable boolean turns true. If it is already true, nothing is done.
 * Otherwise a BoxBlur is applied, the observable is stored in the node's properties, and a
 * listener waits for the first true value. On that value the listener clears the blur, detaches
 * itself and drops the property.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;

public class InitializingBlurMixin implements Mixin {
    public static void install(Node node, ObservableValue<Boolean> initialized) {
        if (!initialized.getValue()) {
            node.setEffect(new BoxBlur());
            node.getProperties().put(InitializingBlurMixin.class, initialized);
            initialized.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        node.setEffect(null);
                        // An anonymous class rather than a lambda lets the listener remove itself
                        // through this.
                        initialized.removeListener(this);
                        node.getProperties().remove(InitializingBlurMixin.class);
                    }
                }
            });
        }
    }

    protected InitializingBlurMixin() {
    }
}
