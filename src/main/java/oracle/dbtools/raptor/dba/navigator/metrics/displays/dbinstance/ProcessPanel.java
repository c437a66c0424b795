/*
 * Shows a database instance's process counts and four per-second activity rates for one
 * connection, laid out from FXML markup. The constructor loads the markup and styles the outer
 * panel and its five sub-panels. bind then ties each label and chart to a metric on the context's
 * channel, with every metric id scoped by the connection name. Each display stays blurred until
 * its metric reports that it is available. bind writes to the controls the markup supplies, so it
 * relies on the constructor having loaded them, and it finally makes the whole panel a bordered
 * drilldown into a Top SQL report for the same connection.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesItem;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesLineChart;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.BorderMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.InitializingBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.ReportDrilldownMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.GraphHelper;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXLong;
import oracle.dbtools.raptor.metrics.value.DXValues;

/**
 * As a PanelObject, its only entry point beyond construction is bind(PanelContext); it keeps no
 * metric state of its own beyond the bindings it sets up.
 */
public class ProcessPanel extends LabelledPanel implements PanelObject {
    /**
     * Sub-panels that frame the count labels and each rate chart; each gets the content style,
     * while the outer panel gets the container style.
     */
    @FXML
    private LabelledPanel countsPanel;
    @FXML
    private LabelledPanel executionRatePanel;
    @FXML
    private LabelledPanel parseRatePanel;
    @FXML
    private LabelledPanel openCursorsPanel;
    @FXML
    private LabelledPanel commitRatePanel;

    /**
     * Count labels, one per process type, whose text bind ties to a long metric formatted with
     * grouping separators.
     */
    @FXML
    private Label dispatcher;
    @FXML
    private Label sharedServer;
    @FXML
    private Label dedicatedServer;
    @FXML
    private Label parallelServer;
    @FXML
    private Label busyParallelServer;
    @FXML
    private Label jobServer;

    /**
     * Line charts whose monitor is fed exactly one time-series item each in bind.
     */
    @FXML
    private TimeSeriesLineChart executionRateChart;
    @FXML
    private TimeSeriesLineChart parseRateChart;
    @FXML
    private TimeSeriesLineChart openCursorsChart;
    @FXML
    private TimeSeriesLineChart commitRateChart;

    public ProcessPanel() {
        // The markup must load first so the @FXML fields are filled before styling touches them;
        // styling them earlier would hit null fields.
        FXMLHelper.load(this);

        CSSHelper.addStyleClass(this,PanelStyle.CONTAINER);
        CSSHelper.addStyleClass(countsPanel,PanelStyle.CONTENT);
        CSSHelper.addStyleClass(executionRatePanel, PanelStyle.CONTENT);
        CSSHelper.addStyleClass(parseRatePanel, PanelStyle.CONTENT);
        CSSHelper.addStyleClass(openCursorsPanel, PanelStyle.CONTENT);
        CSSHelper.addStyleClass(commitRatePanel, PanelStyle.CONTENT);
    }

    @Override
    public void bind(PanelContext context) {
        // The connection name scopes every metric id below and the drilldown report, and the
        // channel is what the listened values come from.
        String connectionName = context.getConnectionName();
        DXChannel channel = context.getChannel();

        // %,d groups digits by the default locale, so a count of 12345 reads 12,345 in an English
        // locale; each label stays blurred until its metric's isAvailable binding turns true. The
        // same three steps repeat for every count.
        DXLong dispatcherCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/ProcessCount/Dispatcher"));
        dispatcher.textProperty().bind(Bindings.format("%,d", dispatcherCount));
        InitializingBlurMixin.install(dispatcher, dispatcherCount.isAvailable());

        DXLong sharedServerCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/ProcessCount/SharedServer"));
        sharedServer.textProperty().bind(Bindings.format("%,d", sharedServerCount));
        InitializingBlurMixin.install(sharedServer, sharedServerCount.isAvailable());

        DXLong dedicatedServerCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/ProcessCount/DedicatedServer"));
        dedicatedServer.textProperty().bind(Bindings.format("%,d", dedicatedServerCount));
        InitializingBlurMixin.install(dedicatedServer, dedicatedServerCount.isAvailable());

        DXLong parallelServerCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/ProcessCount/ParallelServer"));
        parallelServer.textProperty().bind(Bindings.format("%,d", parallelServerCount));
        InitializingBlurMixin.install(parallelServer, parallelServerCount.isAvailable());

        DXLong busyParallelServerCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/ProcessCount/BusyParallelServer"));
        busyParallelServer.textProperty().bind(Bindings.format("%,d", busyParallelServerCount));
        InitializingBlurMixin.install(busyParallelServer, busyParallelServerCount.isAvailable());

        DXLong jobServerCount = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/ProcessCount/JobServer"));
        jobServer.textProperty().bind(Bindings.format("%,d", jobServerCount));
        InitializingBlurMixin.install(jobServer, jobServerCount.isAvailable());

        // Each chart gets a fresh observable list holding one named TimeSeriesItem over its rate
        // metric. The monitor's items property is bound to that list, and its enabled flag follows
        // availability, so the monitor stays disabled until the metric is available. The same
        // steps repeat for the parse, open-cursor and commit charts.
        DXDouble executionRate = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/Indicator/ExecutionsPerSecond"));
        SimpleListProperty executionRateItems = new SimpleListProperty(FXCollections.observableArrayList());
        executionRateItems.add(new TimeSeriesItem("Execution Rate",executionRate));
        GraphHelper.setTimeAxis(executionRateChart.getMonitor());
        executionRateChart.getMonitor().enabledProperty().bind(executionRate.isAvailable());
        executionRateChart.getMonitor().timeSeriesItemsProperty().bind(executionRateItems);
        InitializingBlurMixin.install(executionRateChart, executionRate.isAvailable());

        DXDouble parseRate = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/Indicator/ParsesPerSecond"));
        SimpleListProperty parseRateItems = new SimpleListProperty(FXCollections.observableArrayList());
        parseRateItems.add(new TimeSeriesItem("Parse Rate",parseRate));
        GraphHelper.setTimeAxis(parseRateChart.getMonitor());
        parseRateChart.getMonitor().enabledProperty().bind(parseRate.isAvailable());
        parseRateChart.getMonitor().timeSeriesItemsProperty().bind(parseRateItems);
        InitializingBlurMixin.install(parseRateChart, parseRate.isAvailable());

        DXDouble openCursorsRate = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/Indicator/OpenCursorsPerSecond"));
        SimpleListProperty openCursorsItems = new SimpleListProperty(FXCollections.observableArrayList());
        openCursorsItems.add(new TimeSeriesItem("Open Cursors",openCursorsRate));
        GraphHelper.setTimeAxis(openCursorsChart.getMonitor());
        openCursorsChart.getMonitor().enabledProperty().bind(openCursorsRate.isAvailable());
        openCursorsChart.getMonitor().timeSeriesItemsProperty().bind(openCursorsItems);
        InitializingBlurMixin.install(openCursorsChart, openCursorsRate.isAvailable());

        DXDouble commitRate = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/Indicator/UserCommitsPerSecond"));
        SimpleListProperty commitRateItems = new SimpleListProperty(FXCollections.observableArrayList());
        commitRateItems.add(new TimeSeriesItem("Commit Rate",commitRate));
        GraphHelper.setTimeAxis(commitRateChart.getMonitor());
        commitRateChart.getMonitor().enabledProperty().bind(commitRate.isAvailable());
        commitRateChart.getMonitor().timeSeriesItemsProperty().bind(commitRateItems);
        InitializingBlurMixin.install(commitRateChart, commitRate.isAvailable());

        // Install a border drilldown to Top SQL
        BorderMixin.install(this, true, BorderMixin.DRILLDOWN_COLOR);
        // The report path names the Top SQL by CPU report, and passing the connection name ties
        // the drilldown to the same connection the metrics come from.
        ReportDrilldownMixin.install(this, connectionName, "All Reports/Data Dictionary Reports/Database Administration/Top SQL/Top SQL by CPU");
    }
}
