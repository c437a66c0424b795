/*
 * Holds the session, tablespace-usage, PGA and SGA labels and progress bars that FXMLLoader
 * injects from the instance layout. It matches each fx:id to a field of the same name.
 * blinkOnChange ties a property to a label, so that each change of value briefly flashes the label
 * red and then returns it to black.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import javafx.animation.FadeTransition;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class InstanceViewerController {
    /**
     * Each field name must equal an fx:id in the FXML exactly, capital letters included. If a
     * field is renamed on only one side, injection leaves it null.
     */
    @FXML
    private Label TotalSessions;
    @FXML
    private Label ActiveSessions;
    @FXML
    private Label HighwaterMark;
    @FXML
    private Label DataPercentageUsed;
    @FXML
    private Label DataUsedMemory;
    @FXML
    private Label DataTotalMemory;
    @FXML
    private ProgressBar DataProgressBar;
    @FXML
    private Label TempPercentageUsed;
    @FXML
    private Label TempUsedMemory;
    @FXML
    private Label TempTotalMemory;
    @FXML
    private ProgressBar TempProgressBar;
    @FXML
    private Label UndoPercentageUsed;
    @FXML
    private Label UndoUsedMemory;
    @FXML
    private Label UndoTotalMemory;
    @FXML
    private ProgressBar UndoProgressBar;
    @FXML
    private Label PgaUsedMemory;
    @FXML
    private Label PgaTotalMemory;
    @FXML
    private Label PgaSessionUsedMemory;
    @FXML
    private Label PgaSessionTotalMemory;
    @FXML
    private Label PgaSqlWorkAreaUsedMemory;
    @FXML
    private Label PgaSqlWorkAreaTotalMemory;
    @FXML
    private Label SgaUsedMemory;
    @FXML
    private Label SgaTotalMemory;
    @FXML
    private Label SharedPoolSize;
    @FXML
    private Label RedoBufferSize;
    @FXML
    private Label FixedSgaSize;
    @FXML
    private Label JavaPoolSize;
    @FXML
    private Label StreamsPoolSize;
    @FXML
    private Label BufferCacheSize;
    @FXML
    private Label LargePoolSize;
    @FXML
    private Label DataDictionarySize;
    
    /**
     * Builds one transition per label and reuses it on every change, so repeated updates replay
     * the same flash instead of stacking new animations.
     */
    private void blinkOnChange(Property<?> property, final Label valueLabel) {
        final FadeTransition fadeTransition =
                new FadeTransition(Duration.seconds(0.25), valueLabel);

        // Two auto-reversed cycles of 0.25 s each dip the opacity from 1.0 to 0.9 and back to 1.0,
        // which takes 0.5 s in all.
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.9);
        fadeTransition.setCycleCount(2);
        fadeTransition.setAutoReverse(true);
        
        fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Runs once both cycles end and restores the normal text color.
                valueLabel.setTextFill(Color.BLACK);
            }
        });
        
        property.addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue) {
                // The red is set before play so that it shows for the whole fade. A change that
                // arrives mid-flash calls play on an animation that is already running, and that
                // call has no effect.
                valueLabel.setTextFill(Color.RED);
                fadeTransition.play();  
            }
        });
    }    
}
