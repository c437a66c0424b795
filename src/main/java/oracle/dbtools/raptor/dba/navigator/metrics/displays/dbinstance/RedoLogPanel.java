/*
 * Shows the current redo log's fill level, size and sequence number, a chart of intervals between
 * log switches, and counts of log files by status, all for one connection. The constructor loads
 * the FXML and styles the panel and its two subtitles; bind then connects each control to metrics
 * published on the context's channel. The fill percentage drives both a text label and a cylinder
 * gauge, and the gauge and its labels stay blurred until all three redo metrics are available. The
 * panel also becomes a bordered drilldown into an XML viewer for redo log groups.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.util.StringConverter;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.binding.NumericBindings;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.binding.PointSeriesBindings;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.CylinderGauge;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.BorderMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.InitializingBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.TransitionBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.XMLViewerDrilldownMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXLong;
import oracle.dbtools.raptor.metrics.value.DXMap;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class RedoLogPanel extends LabelledPanel implements PanelObject {
    @FXML
    private LineChart<Long,Number> switchIntervalChart;

    @FXML
    private BarChart statusBarChart;

    @FXML
    private CylinderGauge redoGauge;

    @FXML
    private Label redoTitle;

    @FXML
    private Label redoPercent;
    @FXML
    private Label redoMax;

    @FXML
    private Label logFileCountsTitle;
    @FXML
    private Label logFileCurrent;
    @FXML
    private Label logFileActive;
    @FXML
    private Label logFileInactive;
    @FXML
    private Label logFileClearing;
    @FXML
    private Label logFileCurrentClearing;
    @FXML
    private Label logFileUnused;

    public RedoLogPanel() {
        FXMLHelper.load(this);

        CSSHelper.addStyleClass(this, PanelStyle.CONTENT);
        CSSHelper.addStyleClass(redoTitle, "storage-panel-subtitle");
        CSSHelper.addStyleClass(logFileCountsTitle, "storage-panel-subtitle");
    }

    @Override
    public void bind(PanelContext context) {
        String connectionName = context.getConnectionName();
        // The user name is used only by the XML viewer drilldown at the end of bind.
        String userName = context.getUserName();
        DXChannel channel = context.getChannel();

        // Binding values
        DXDouble logSize = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/RedoLog/LogSize"));
        DXDouble percentFull = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/RedoLog/PercentFull"));
        DXLong sequenceNumber = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLog/SequenceNumber"));

        // The metric is a percentage but the gauge takes a fraction, so 37.5 becomes 0.375. The
        // label formats the raw value instead, showing 37.54 as 37.5 %.
        DoubleBinding percentFraction = Bindings.divide(percentFull, 100.0d);
        // The title shows the log sequence number, such as #1042, and gets no blur of its own.
        redoTitle.textProperty().bind(Bindings.format("#%d", sequenceNumber));
        redoPercent.textProperty().bind(Bindings.format("%.1f %%", percentFull));
        redoMax.textProperty().bind(NumericBindings.toPrefixForm(logSize,"B"));
        redoGauge.valueProperty().bind(percentFraction);

        // All three displays below blur until logSize, percentFull and sequenceNumber are all
        // available, even though the gauge reads only percentFull. Each also gets a transition
        // blur keyed on a text property, and the gauge reuses the percent label's text, so it
        // follows changes in the fill percentage.
        BooleanBinding allAvailable = logSize.isAvailable().and(percentFull.isAvailable()).and(sequenceNumber.isAvailable());
        InitializingBlurMixin.install(redoPercent,allAvailable);
        TransitionBlurMixin.install(redoPercent, redoPercent.textProperty());
        InitializingBlurMixin.install(redoMax,allAvailable);
        TransitionBlurMixin.install(redoMax, redoMax.textProperty());
        InitializingBlurMixin.install(redoGauge,allAvailable);
        TransitionBlurMixin.install(redoGauge, redoPercent.textProperty());

        DXMap redoLogSwitchIntervals = DXValues.listenMap(channel, DXIds.newId("sql", connectionName, "Db/RedoLogSwitchInterval"));
        NumberAxis yAxis = (NumberAxis)switchIntervalChart.getYAxis();
        // The y axis holds hours as decimals, and the formatter truncates to whole minutes, so
        // 2.75 shows as 2:45 and 1.999 as 1:59.
        yAxis.setTickLabelFormatter(new StringConverter<Number>() {
            @Override
            public String toString(Number object) {
                double hours = object.doubleValue();
                long hrs = (long)hours;
                long min = (long)((hours -hrs) * 60);
                return String.format("%d:%02d", hrs, min);
            }

            @Override
            public Number fromString(String string) {
                // Accepts only plain decimal hours such as 2.75, not the h:mm text that toString
                // writes.
                return Double.parseDouble(string);
            }
        });

        // The map metric is turned into the chart's series using its SequenceNo and IntervalHours
        // fields, and the binding keeps the chart data in step with the map.
        ObjectBinding intervalSeries = PointSeriesBindings.transform(redoLogSwitchIntervals, "SequenceNo", "IntervalHours");
        switchIntervalChart.dataProperty().bind(intervalSeries);

        // These counts use %s rather than %,d, so they show without grouping separators, and none
        // of them gets a blur.
        DXLong currentCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLogFileCount/Current"));
        logFileCurrent.textProperty().bind(Bindings.format("%s", currentCount));

        DXLong activeCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLogFileCount/Active"));
        logFileActive.textProperty().bind(Bindings.format("%s", activeCount));

        DXLong inactiveCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLogFileCount/Inactive"));
        logFileInactive.textProperty().bind(Bindings.format("%s", inactiveCount));

        DXLong clearingCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLogFileCount/Clearing"));
        logFileClearing.textProperty().bind(Bindings.format("%s", clearingCount));

        DXLong currentClearingCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLogFileCount/CurrentClearing"));
        logFileCurrentClearing.textProperty().bind(Bindings.format("%s", currentClearingCount));

        DXLong unusedCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/RedoLogFileCount/Unused"));
        logFileUnused.textProperty().bind(Bindings.format("%s", unusedCount));

        BorderMixin.install(this, true, BorderMixin.DRILLDOWN_COLOR);
        // REDOLOGGROUP selects what the viewer opens, and the connection and user names are passed
        // along with it.
        XMLViewerDrilldownMixin.install(this,connectionName, userName, "REDOLOGGROUP");
    }
}
