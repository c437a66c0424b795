/*
 * A metrics viewer whose scene is an empty GridPane and whose close is a no-op. blinkOnChange
 * attaches a listener to any observable value, so each change paints the label red and plays a
 * short fade that ends with the label black again.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import oracle.dbtools.javafx.scene.SceneFactory;

public class SampleViewer extends DBMetricsViewer {
    private boolean fullDiagnostics = false;
    
    @Override
    protected void closeScene() {
    }

    @Override
    protected Scene createScene() {
        return SceneFactory.createScene(new GridPane());
    }
    
    /**
     * Takes any ObservableValue rather than only a Property, so read-only bindings can drive the
     * flash too. One transition per label is created here and replayed on each change.
     */
    private void blinkOnChange(ObservableValue<?> observable, final Label valueLabel) {
        final FadeTransition fadeTransition =
                new FadeTransition(Duration.seconds(0.25), valueLabel);

        // The opacity dips from 1.0 to 0.9 and back over two auto-reversed cycles of 0.25 s each,
        // which takes 0.5 s in total.
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.9);
        fadeTransition.setCycleCount(2);
        fadeTransition.setAutoReverse(true);
        
        fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                valueLabel.setTextFill(Color.BLACK);
            }
        });
        
        observable.addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue) {
                // The color turns red before the fade starts, and the finish handler sets it back
                // to black.
                valueLabel.setTextFill(Color.RED);
                fadeTransition.play();  
            }
        });
    }    
}
