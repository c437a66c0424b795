/*
 * Builds a storage panel with a time-series chart of physical read and write traffic and three
 * cylinder gauges, each with percent and maximum labels, for data, temp and undo file usage. The
 * constructor loads the FXML layout, which fills the @FXML controls, and then styles them. bind
 * subscribes every value to a metric id on the context's channel, keyed by the connection name.
 * Each gauge group then goes through bindGauge, so its gauge, percent label and max label share
 * one ratio, one text and one availability flag. bind relies on the injected controls, so it must
 * run after construction.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.NumberBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableListValue;
import javafx.beans.value.ObservableNumberValue;
import javafx.beans.value.ObservableStringValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.binding.NumericBindings;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.CylinderGauge;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesItem;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesLineChart;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.BorderMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.InitializingBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.TransitionBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.XMLViewerDrilldownMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.GraphHelper;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class StorageFilesPanel extends LabelledPanel implements PanelObject {
    
    @FXML
    private LabelledPanel physicalIOPanel;
    
    @FXML
    private TimeSeriesLineChart physicalIOChart;

    @FXML
    private CylinderGauge dataGauge;
    
    @FXML
    private CylinderGauge tempGauge;
    
    @FXML
    private CylinderGauge undoGauge;
    
    /**
     * Each gauge has a title, a percent label and a max label; titles only get a style class,
     * while the percent and max labels are bound in bindGauge.
     */
    @FXML
    private Label dataTitle;
    
    @FXML
    private Label dataPercent;
    
    @FXML
    private Label dataMax;
    
    @FXML
    private Label tempTitle;
    
    @FXML
    private Label tempPercent;
    
    @FXML
    private Label tempMax;
    
    @FXML
    private Label undoTitle;
    
    @FXML
    private Label undoPercent;
    
    @FXML
    private Label undoMax;

    public StorageFilesPanel() {
        super();
        
        // This must run before the style calls below, because those calls use the title labels
        // that the load injects.
        FXMLHelper.load(this);
        
        CSSHelper.addStyleClass(this, PanelStyle.CONTENT);
        CSSHelper.addStyleClass(dataTitle, "storage-panel-subtitle");
        CSSHelper.addStyleClass(tempTitle, "storage-panel-subtitle");
        CSSHelper.addStyleClass(undoTitle, "storage-panel-subtitle");
    }
    
    @Override
    public void bind( final PanelContext context) {
        
        final String connectionName = context.getConnectionName();
        final String userName = context.getUserName();
        final DXChannel channel = context.getChannel();
        
        // The chart uses listenDerivative, while the gauges below use listenDouble, so the chart
        // series are derived from how these megabyte metrics change rather than from their raw
        // values.
        final DXDouble readMegaBytes = DXValues.listenDerivative(channel,
                DXIds.newId("sql", connectionName, "Db/PhysicalIO/MegaBytesRead")); //$NON-NLS-1$
        final DXDouble writtenMegaBytes = DXValues.listenDerivative(channel,
                DXIds.newId("sql", connectionName, "Db/PhysicalIO/MegaBytesWritten")); //$NON-NLS-1$
        // The chart is enabled only when both series report available; if either is missing, the
        // whole chart stays disabled and blurred.
        final BooleanBinding available = readMegaBytes.isAvailable().and(writtenMegaBytes.isAvailable());
        
        // The list is wrapped in a SimpleListProperty so that it can be bound to the chart's
        // timeSeriesItemsProperty below; the two items keep their insertion order.
        final SimpleListProperty<TimeSeriesItem> items = new SimpleListProperty<>(FXCollections.observableArrayList());
        items.add(new TimeSeriesItem("Read Total", readMegaBytes));
        items.add(new TimeSeriesItem("Write Total", writtenMegaBytes));
        
        GraphHelper.setTimeAxis(physicalIOChart.getMonitor());
        physicalIOChart.getMonitor().enabledProperty().bind(available);
        physicalIOChart.getMonitor().timeSeriesItemsProperty().bind(items);
        
        InitializingBlurMixin.install(physicalIOChart, available);
        
        //
        // Data Files
        //
        final DXDouble dataUsed = DXValues.listenDouble(channel,
                DXIds.newId("sql", connectionName, "Db/DataFiles/Used"));
        final DXDouble dataMaximum = DXValues.listenDouble(channel,
                DXIds.newId("sql", connectionName, "Db/DataFiles/Max"));
        // The data and temp ratios are a plain double quotient, for example used 40 and max 200
        // give 0.2, which the text binding shows as "20.0 %".
        final NumberBinding dataRatio = Bindings.divide(dataUsed, dataMaximum);
        bindGauge(dataGauge, dataPercent, dataMax, dataRatio,
                Bindings.format("%.1f %%", Bindings.multiply(dataRatio, 100.0)),
                dataMaximum, dataUsed.isAvailable().and(dataMaximum.isAvailable()));
        
        //
        // Temp Files
        //
        final DXDouble tempUsed = DXValues.listenDouble(channel, 
                DXIds.newId("sql", connectionName, "Db/TempFiles/Used"));
        final DXDouble tempMaximum = DXValues.listenDouble(channel,
                DXIds.newId("sql", connectionName, "Db/TempFiles/Max"));
        final NumberBinding tempRatio = Bindings.divide(tempUsed, tempMaximum);
        bindGauge(tempGauge, tempPercent, tempMax, tempRatio,
                Bindings.format("%.1f %%", Bindings.multiply(tempRatio, 100.0)),
                tempMaximum, tempUsed.isAvailable().and(tempMaximum.isAvailable()));
        
        //
        // Undo Files
        //
        final DXDouble undoUsedItem = DXValues.listenDouble(channel,
                DXIds.newId("sql", connectionName, "Db/UndoFiles/Used"));
        final DXDouble undoMaximumItem = DXValues.listenDouble(channel,
                DXIds.newId("sql", connectionName, "Db/UndoFiles/Max"));
        // The undo ratio returns 0.0 unless both values are positive, for example used 30 and max
        // 120 give 0.25, while used 0 or max 0 gives 0.0.
        final DoubleBinding undoRatio = new DoubleBinding() {
            {
                // Registering both items as dependencies invalidates the ratio whenever either the
                // used value or the max value changes.
                super.bind(undoUsedItem, undoMaximumItem);
            }
            @Override
            protected  double computeValue() {
                final double used = undoUsedItem.get();
                final double max = undoMaximumItem.get();
                return used > 0.0 && max > 0.0 ? used / max : 0.0;
            }
        };
        // The undo text is empty whenever max is not positive, so the label stays blank instead of
        // showing "0.0 %"; a ratio of 0.25 renders as "25.0 %".
        final StringBinding undoPercentText = new StringBinding() {
            {
                // The text depends on the max directly as well as on the ratio, because a ratio of
                // 0.0 alone cannot tell a missing max from zero use.
                super.bind(undoRatio, undoMaximumItem);
            }
            @Override
            protected  String computeValue() {
                final double ratio = undoRatio.get();
                return undoMaximumItem.get() > 0.0 ? String.format("%.1f %%", ratio * 100.0) : "";
            }
        };
        bindGauge(undoGauge, undoPercent, undoMax, undoRatio,
                undoPercentText,
                undoMaximumItem, undoUsedItem.isAvailable().and(undoMaximumItem.isAvailable()));
                
        BorderMixin.install(this, true, BorderMixin.DRILLDOWN_COLOR);
        // The drilldown uses the context's connection and user name with the "DATAFILE" key.
        XMLViewerDrilldownMixin.install(this, connectionName, userName, "DATAFILE");
    
    }

    /**
     * bindGauge binds the gauge to the ratio as a fraction (0.2, not 20) and the max label to the
     * max in prefix form with unit "B". All three controls stay blurred while the value is
     * unavailable and play a transition when the text changes.
     */
    private void bindGauge(
            final CylinderGauge gauge, 
            Label percentLabel, 
            Label maxLabel,
            final ObservableNumberValue ratio, 
            final ObservableStringValue percentText, 
            final ObservableNumberValue max,
            final ObservableBooleanValue available) {
        
        percentLabel.textProperty().bind(percentText);
        maxLabel.textProperty().bind(NumericBindings.toPrefixForm(max, "B"));
        gauge.valueProperty().bind(ratio);
        InitializingBlurMixin.install(percentLabel, available);
        TransitionBlurMixin.install(percentLabel, percentLabel.textProperty());
        InitializingBlurMixin.install(maxLabel, available);
        TransitionBlurMixin.install(maxLabel, maxLabel.textProperty());
        InitializingBlurMixin.install(gauge, available);
        // The gauge's transition is triggered by the percent label's text rather than by the
        // ratio, so it fires only when the displayed percentage changes.
        TransitionBlurMixin.install(gauge, percentLabel.textProperty());
        
    }

}
