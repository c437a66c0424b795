/*
 * Each change of the observable briefly blurs the node and fades its opacity from 1.0 to 0.9 and
 * back, then removes the blur. The fade runs two auto-reversed 0.25-second cycles, 0.5 seconds in
 * all. One transition is built per install and replayed on every change.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import javafx.animation.FadeTransition;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;
import javafx.util.Duration;

public class TransitionBlurMixin implements Mixin {
    public static void install(Node node, ObservableValue<?> value) {
        FadeTransition trans = new FadeTransition(Duration.seconds(0.25), node);
        trans.setFromValue(1.0);
        trans.setToValue(0.9);
        trans.setCycleCount(2);
        trans.setAutoReverse(true);
        trans.setOnFinished(event -> node.setEffect(null));

        node.getProperties().put(TransitionBlurMixin.class, value);
        value.addListener((observable, oldValue, newValue) -> {
            node.setEffect(new BoxBlur());
            trans.play();
        });
    }

    protected TransitionBlurMixin() {
    }
}
