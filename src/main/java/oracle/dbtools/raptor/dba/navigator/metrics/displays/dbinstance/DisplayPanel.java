/*
 * Builds a dashboard grid for one database connection with four labelled panels: a summary block
 * of name, version, uptime, OS and CPU count, and three time-series charts for wait classes,
 * session counts and the database CPU ratio. The constructor loads the FXML layout and styles the
 * panels. bind must be called afterwards with a PanelContext; it subscribes each display to metric
 * ids on the context's channel and hands each display's availability expression to
 * InitializingBlurMixin. close disables the three chart monitors, while the label bindings stay in
 * place.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ListBinding;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.binding.TimeSeriesBindings;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesItem;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesLineChart;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesStackedAreaChart;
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
import oracle.dbtools.raptor.metrics.value.DXString;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class DisplayPanel extends GridPane implements PanelObject {
  @FXML
  private LabelledPanel databasePanel;

  @FXML
  private LabelledPanel sessionsPanel;

  @FXML
  private LabelledPanel waitsPanel;

  @FXML
  private LabelledPanel dbCPUPanel;

  @FXML
  private Label dbName;

  @FXML
  private Label dbVersion;

  @FXML
  private Label dbUptime;

  @FXML
  private Label os;

  @FXML
  private Label cpuCount;

  @FXML
  private TimeSeriesStackedAreaChart sessionsChart;

  @FXML
  private TimeSeriesStackedAreaChart waitsChart;

  @FXML
  private TimeSeriesLineChart dbCPUChart;

  public DisplayPanel() {
    // This must run before the style calls below, because it fills the @FXML panel fields they
    // use, and those fields are null until the layout is loaded.
    FXMLHelper.load(this);

    CSSHelper.addStyleClass(this, PanelStyle.DISPLAY_CONTAINER);

    CSSHelper.addStyleClass(databasePanel, PanelStyle.DISPLAY);
    CSSHelper.addStyleClass(sessionsPanel, PanelStyle.DISPLAY);
    CSSHelper.addStyleClass(waitsPanel, PanelStyle.DISPLAY);
    CSSHelper.addStyleClass(dbCPUPanel, PanelStyle.DISPLAY);
  }

  @Override
  public void bind(PanelContext context) {
    String connectionName = context.getConnectionName();
    DXChannel channel = context.getChannel();

    DXString dbNameValue = DXValues.listenString(channel, DXIds.newId("sql", connectionName, "Db/Name"));
    DXString dbVersionValue = DXValues.listenString(channel, DXIds.newId("sql", connectionName, "Db/Version"));

    DXLong dbHoursUp = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/HoursUp"));

    // Splits the hour count into whole days plus leftover hours, assuming integral division. For
    // 50 hours this gives 50 / 24 = 2 days and 50 - 24 * 2 = 2 hours. The %d placeholders below
    // need these integral results.
    NumberBinding uptimeDays = Bindings.divide(dbHoursUp, 24);
    NumberBinding uptimeHours = Bindings.subtract(dbHoursUp, Bindings.multiply(24, uptimeDays));

    DXString osInfoValue = DXValues.listenString(channel, DXIds.newId("sql", connectionName, "Db/OSInfo"));
    DXLong cpuCountValue = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/CPUCount"));

    dbName.textProperty().bind(dbNameValue);
    // Each localized pattern is fetched with the printf placeholder to embed, and Bindings.format
    // redraws the label text whenever the bound value changes.
    dbVersion.textProperty().bind(Bindings.format(DbInstanceArb.format("DISPLAY_PANEL_DATABASE_VERSION_LABEL", "%s"), dbVersionValue));
    // Days use "%,d", so large counts get grouping separators. Hours stay plain because they are
    // always below 24.
    dbUptime.textProperty().bind(Bindings.format(DbInstanceArb.format("DISPLAY_PANEL_DATABASE_UPTIME_LABEL", "%,d", "%d"), uptimeDays, uptimeHours));
    os.textProperty().bind(Bindings.format(DbInstanceArb.format("DISPLAY_PANEL_OS_LABEL", "%s"), osInfoValue));
    cpuCount.textProperty().bind(Bindings.format(DbInstanceArb.format("DISPLAY_PANEL_CPU_COUNT_LABEL", "%d"), cpuCountValue));

    // Each label's blur depends only on the availability of the value it shows, so labels can
    // become readable one at a time.
    InitializingBlurMixin.install(dbName, dbNameValue.isAvailable());
    InitializingBlurMixin.install(dbVersion, dbVersionValue.isAvailable());
    InitializingBlurMixin.install(dbUptime, dbHoursUp.isAvailable());
    InitializingBlurMixin.install(os, osInfoValue.isAvailable());
    InitializingBlurMixin.install(cpuCount, cpuCountValue.isAvailable());

    // The summary panel gets the drilldown border colour, and its drilldown is tied to the version
    // banner report for this connection.
    BorderMixin.install(databasePanel, true, BorderMixin.DRILLDOWN_COLOR);
    ReportDrilldownMixin.install(databasePanel, connectionName, "All Reports/Data Dictionary Reports/About Your Database/Version Banner");

    DXLong waitClassCountValue = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/WaitClassCount"));
    // Converts the wait-class map into chart items, passing WaitClass and TimeWaited as the keys
    // to read.
    ListBinding waitClassItems = TimeSeriesBindings.transform(DXValues.listenMap(channel, DXIds.newId("sql", connectionName, "Db/WaitClasses")), "WaitClass", "TimeWaited");
    // The chart counts as ready only when the expected count is known and the item list has at
    // least that many entries. For example, a count of 12 with only 10 items transformed so far
    // gives false, and the chart stays disabled.
    BooleanBinding waitsAvailable = waitClassCountValue.isAvailable().and(Bindings.size(waitClassItems).greaterThanOrEqualTo(waitClassCountValue));

    GraphHelper.setTimeAxis(waitsChart.getMonitor());
    waitsChart.getMonitor().enabledProperty().bind(waitsAvailable);
    waitsChart.getMonitor().timeSeriesItemsProperty().bind(waitClassItems);

    // The chart gets two blur installs: one tied to the full readiness check and one tied only to
    // whether the wait-class count is available.
    InitializingBlurMixin.install(waitsChart, waitsAvailable);
    InitializingBlurMixin.install(waitsChart, waitClassCountValue.isAvailable());

    BorderMixin.install(waitsPanel, true, BorderMixin.DRILLDOWN_COLOR);
    ReportDrilldownMixin.install(waitsPanel, connectionName, "All Reports/Data Dictionary Reports/Database Administration/Waits and Events/Wait Class Activity for Last Hour");

    DXLong blockedCountValue = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/SessionCount/ActiveBlocked"));
    DXLong inactiveCountValue = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/SessionCount/Inactive"));
    DXLong activeCountValue = DXValues.listenLong(channel, DXIds.newId("sql", connectionName, "Db/SessionCount/ActiveNotBlocked"));

    BooleanBinding sessionsAvailable = blockedCountValue.isAvailable() //
        .and(inactiveCountValue.isAvailable()) //
        .and(activeCountValue.isAvailable());

    // A fixed list of three series in Blocked, Inactive, Active order. Unlike the waits list its
    // size never changes, so readiness only checks that the three counts are available.
    SimpleListProperty<TimeSeriesItem> sessionItems = new SimpleListProperty<TimeSeriesItem>(FXCollections.observableArrayList());
    sessionItems.add(new TimeSeriesItem("Blocked", blockedCountValue));
    sessionItems.add(new TimeSeriesItem("Inactive", inactiveCountValue));
    sessionItems.add(new TimeSeriesItem("Active", activeCountValue));

    GraphHelper.setTimeAxis(sessionsChart.getMonitor());
    sessionsChart.getMonitor().enabledProperty().bind(sessionsAvailable);
    sessionsChart.getMonitor().timeSeriesItemsProperty().bind(sessionItems);

    InitializingBlurMixin.install(sessionsChart, sessionsAvailable);

    BorderMixin.install(sessionsPanel, true, BorderMixin.DRILLDOWN_COLOR);
    ReportDrilldownMixin.install(sessionsPanel, connectionName, "All Reports/Data Dictionary Reports/Database Administration/Sessions/Sessions");

    // A single-series line chart of the CPU time ratio. Its readiness is just the availability of
    // that one value.
    DXDouble cpuRatioValue = DXValues.listenDouble(channel, DXIds.newId("sql", connectionName, "Db/Indicator/DatabaseCPUTimeRatio"));
    BooleanExpression cpuAvailable = cpuRatioValue.isAvailable();
    SimpleListProperty<TimeSeriesItem> cpuItems = new SimpleListProperty<TimeSeriesItem>(FXCollections.observableArrayList());
    cpuItems.add(new TimeSeriesItem("DB CPU", cpuRatioValue));

    GraphHelper.setTimeAxis(dbCPUChart.getMonitor());
    dbCPUChart.getMonitor().enabledProperty().bind(cpuAvailable);
    dbCPUChart.getMonitor().timeSeriesItemsProperty().bind(cpuItems);

    InitializingBlurMixin.install(dbCPUChart, cpuAvailable);

    BorderMixin.install(dbCPUPanel, true, BorderMixin.DRILLDOWN_COLOR);
    ReportDrilldownMixin.install(dbCPUPanel, connectionName, "All Reports/Data Dictionary Reports/Database Administration/Sessions/Session CPU and Time Statistics");
  }

  @Override
  public void close() {
    // Unbinding comes first because JavaFX throws when setting a property that is still bound. The
    // same order is repeated for each chart.
    waitsChart.getMonitor().enabledProperty().unbind();
    waitsChart.getMonitor().setEnabled(false);

    sessionsChart.getMonitor().enabledProperty().unbind();
    sessionsChart.getMonitor().setEnabled(false);

    dbCPUChart.getMonitor().enabledProperty().unbind();
    dbCPUChart.getMonitor().setEnabled(false);
  }
}
