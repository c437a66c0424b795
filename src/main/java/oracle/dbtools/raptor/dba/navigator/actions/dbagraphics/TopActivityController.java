package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.net.URL;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;


/**
 * Top activity chart controller.
 *
 * Displays data dictionary cache gets and misses as a time series chart
 * that is refreshed periodically from the database.
 */
public class TopActivityController extends FxQueryController
{
  /**
   * Area chart of dictionary cache gets and misses
   */
  @FXML
  AreaChart<Number, Number> topActivityChart;

  /**
   * Value axis
   */
  @FXML
  NumberAxis topActivityChartSessionsAxis;

  /**
   * Time axis
   */
  @FXML
  NumberAxis topActivityChartTimeAxis;

  @FXML
  TableView<?> topActivityLeftTable;
  @FXML
  TableView<?> topActivityRightTable;
  @FXML
  Button testButton;
  // GETS
  // Total number of data dictionary cache table requests.
  // CACHE MISSES
  // Total number of data dictionary cache table misses.
  // DICTIONARY
  // Percent dictionary cache hit ratio.  1 - (cache misses/total requests)
  // SQL query
  static final String SQL = "SELECT sum(gets) \"GETS\","+ 
                             "sum(getmisses) \"CACHE MISSES\"," + 
                             "round((1 - (sum(getmisses) / sum(gets))) * 100,3) \"DICTIONARY\" "+ 
                             "FROM v$rowcache";
  /**
   * Byte values from V$PGASTAT are divided by 1024*1024 and rounded to two places. For example,
   * 52428800 bytes gives 50, with the label column "50MB". Each figure comes as a numeric column
   * and a matching text label column.
   */
  static final String SQL2 = "select Round(pgaused.value/(1024*1024), 2)||'MB' \"PGA_Used_Label\"\n" +
                             ",Round(pgaused.value/(1024*1024), 2) \"PGA_Used\"\n" +
                             ",Round(pgaallocated.value/(1024*1024), 2)||'MB' \"PGA_Allocated_Label\"\n" +
                             ",Round(pgaallocated.value/(1024*1024), 2) \"PGA_Allocated\"\n" +
                             ",Round(pgafreeable.value/(1024*1024), 2)||'MB' \"PGA_Freeable_Label\"\n" +
                             ",Round(pgafreeable.value/(1024*1024), 2) \"PGA_Freeable\"\n" +
                             ",cachehit.value||'%' \"PGA_CacheHitRatio_Label\"\n" +
                             ",cachehit.value \"PGA_CacheHitRatio\"\n" +
                             "from (select value from V$PGASTAT where name='total PGA inuse') pgaused\n" +
                             ",(select value from V$PGASTAT where name='total PGA allocated') pgaallocated\n" +
                             ",(select value from V$PGASTAT where name='total freeable PGA memory') pgafreeable\n" +
                             ",(select value from V$PGASTAT where name='cache hit percentage') cachehit\n";
                                                      
  /**
   * Runtime format for chart title
   */
  static final String TITLE_FORMAT = "Cache Hit Ratio %d%% (title %% currently static)";
  
  @FXML 
  TabPane tabPane;
 
  @FXML
  Tab topActivityTab;
  
  @FXML
  Tab secondTab;
  /**
   * Constructor
   *
   * Note under javafx with scope rules for @FXML injection the code is ran in this order
   * CONSTRUCTOR -> @FXML field injection -> initialize method call.
   */
  public TopActivityController() {

  }

  /**
   * Initialize controller.
   *
   * Note under javafx with scope rules for @FXML injection the code is ran in this order
   * CONSTRUCTOR -> @FXML field injection -> initialize method call.
   *
   * @param url location used to resolve the root object
   * @param resourceBundle resources used to localize the root object
   */
  public void initialize(final URL url, final ResourceBundle resourceBundle) {
    
    // use the XYChart.Series class to hold the data
    final XYChart.Series gets = new XYChart.Series();
    // series name shown in the chart legend
    gets.setName("Gets");

    // use the XYChart.Series class to hold the data
    final XYChart.Series misses = new XYChart.Series();

    // series name shown in the chart legend
    misses.setName("Cache Misses");

    // Clear the value axis label
    topActivityChartSessionsAxis.labelProperty().set("");

    // Fixed lower and upper bounds keep the value axis
    // from jumping around with the data.
    topActivityChartSessionsAxis.setLowerBound(0);

    // These bounds apply only while auto-ranging is off on this axis. Values above 50000000 then
    // fall outside the plotted range.
    topActivityChartSessionsAxis.setUpperBound(50000000);

    // add everything to the chart
    topActivityChart.getData().add(gets);
    // The order of the series sets the legend order and the default colour each series gets.
    topActivityChart.getData().add(misses);
    // disable animation more than one area chart will lead to
    // visual burnout
    topActivityChart.setAnimated(false);

    // Static title
    topActivityChart.setTitle(String.format(TITLE_FORMAT, 99));

    // With a 60000 ms window and a 5000 ms refresh, about 12 samples are visible at a time. The
    // bind names must match the quoted column aliases in SQL exactly, including the space in CACHE
    // MISSES.
    add(FxTimeSeriesChartQueryInfoBuilder.create()
        .dateFormat(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL))
        // milliseconds of data shown in the chart
        .period(60000l)
        // The TIME_AXIS will be the time of the data
        .timeAxis(topActivityChartTimeAxis)
        .timeFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM))
          // SQL to be ran
        .sql(SQL)
        // query rerun interval in milliseconds
        .updateInterval(5000)
        // GETS column is bound to the gets series
          .bind("GETS", gets)
        // CACHE MISSES column is bound to the misses series
          .bind("CACHE MISSES", misses)
        // build up the query information
        .build());
  }

  /**
   * Handle mouse click on Query View Chart
   *
   * @param ev the mouse event
   */
  @FXML
  protected void topActivityChartMouseClicked(MouseEvent ev) {
    assert null == ev || ev != null;

    // Any click on the chart drills to STATUS with an empty argument. The event's position and
    // button are not used.
    performDrill("STATUS", "");
  }
  /**
   * Raise the parent query viewer
   */
  @Override
  @FXML
  protected void raiseParentFxQueryViewer(ActionEvent event) {
    // The override only delegates to super. It gives the protected handler its own @FXML here,
    // because method annotations are not inherited and the loader needs one to reach a non-public
    // handler.
    super.raiseParentFxQueryViewer(event);
    
  }
  
  @FXML
  protected void showFirstTab(ActionEvent event) {
    // Selecting through the selection model switches the visible tab just as a user click would.
    tabPane.getSelectionModel().select(topActivityTab);
  }

  @FXML
  protected void showSecondTab(ActionEvent event) {
    tabPane.getSelectionModel().select(secondTab);
  }
  
}
