/*
 * Builds the contents of several tabs for a database instance view: four tab builders load FXML
 * layouts bound to the viewer's connection, two draw JavaFX shapes with looping animations, and
 * one stacks four bar charts fed by random data. openImpl replaces the viewer's connection name
 * with a private connection, so any tab builder run after it passes that private connection to its
 * FXML layout. The chart tab moves data across three threads: a java.util.Timer task picks a
 * random cell value, the Swing event thread writes it into a table model, and the model's listener
 * hands the change to the JavaFX thread to move the matching bar. Animation fields are assigned
 * while shapes are built, so the play and stop methods need the matching tab builder to have run
 * first, and closeImpl cancels the chart timer.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.PathTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.jdeveloper.db.ConnectionException;

public class DbaInstanceViewer extends FxQueryViewer implements LayoutControl {
    private final static String FXML_FILE =
        "/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/ArchiveLogs.fxml";
    private final static String FXML_FILE2 =
        "/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/sga.fxml";
    private final static String FXML_FILE3 =
        "/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/DbaInstanceViewer.fxml";
    private final static String FXML_FILE4 =
        "/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/TopActivity.fxml";
    private final static String RESOURCE_BUNDLE =
        "oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.ArchiveLogsArb";
	/**
	 * Created by initTabBrian1 and cancelled in closeImpl; it stays null until the chart tab is
	 * built, which is why closeImpl checks it.
	 */
	private Timer timer;
    /**
     * Both the first-run delay and the repeat period of every chart updater task, in milliseconds.
     */
    private final static long DELAY_TIME_MS = 2500;
    /**
     * Number of bar charts, each with its own table model and updater task, stacked in the chart
     * tab.
     */
    private final static int NUM_CHARTS = 4;

    @Override
	public void openImpl(boolean empty) {
		// The superclass runs first, and only then is the connection name replaced, so code
		// reading getFqConnectionName afterwards gets the private connection. If creation fails,
		// the error is logged and the previous name stays in place.
		super.openImpl(empty);
		try {
			setFqConnectionName(Connections.getInstance().createPrivateConnection(getFqConnectionName()));
		} catch (ConnectionException e) {
            Logger.severe(getClass(), e);
		}
	}

	@Override
	public void closeImpl(boolean empty) {
		// The timer exists only if the chart tab was built. cancel stops further runs of every
		// scheduled updater, and purge then drops the cancelled tasks from the timer's queue
		// before the superclass closes.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.closeImpl(empty);
	}

	protected Scene createSceneImpl() {
		return null;
	}

	private void initTabRamesh3(Tab tab) {
		FxmlInfo localFxmlInfo;
		try {
			localFxmlInfo = FxmlInfoBuilder.create().fxmlFile(FXML_FILE).resourceBundle(RESOURCE_BUNDLE)
					.classLoader(getClass().getClassLoader()).build();
			// The loaded FXML info is registered with this viewer and given the connection before
			// its UI is placed in the tab. If building or loading throws, the exception is logged
			// and the tab keeps whatever content it had.
			add(localFxmlInfo);
			localFxmlInfo.setConnection(getFqConnectionName());
			tab.setContent(localFxmlInfo.getFxmlUI());
		} catch (Exception ex) {
            Logger.severe(getClass(), ex);
		}
	}

	private void initTabSga(Tab tab) {
		FxmlInfo localFxmlInfo;
		try {
			localFxmlInfo = FxmlInfoBuilder.create().fxmlFile(FXML_FILE2).resourceBundle(RESOURCE_BUNDLE)
					.classLoader(getClass().getClassLoader()).build();
			add(localFxmlInfo);
			localFxmlInfo.setConnection(getFqConnectionName());
			tab.setContent(localFxmlInfo.getFxmlUI());
		} catch (Exception ex) {
            Logger.severe(getClass(), ex);
		}
	}

    private void initTabInstanceViewer(Tab tab) {
        FxmlInfo localFxmlInfo;
        try {
            localFxmlInfo = FxmlInfoBuilder.create().fxmlFile(FXML_FILE3).resourceBundle(RESOURCE_BUNDLE)
                    .classLoader(getClass().getClassLoader()).build();
            add(localFxmlInfo);
            localFxmlInfo.setConnection(getFqConnectionName());
            tab.setContent(localFxmlInfo.getFxmlUI());
        } catch (Exception ex) {
            Logger.severe(getClass(), ex);
        }
    }

    private void initTabTopActivity(Tab tab) {
        FxmlInfo localFxmlInfo;
        try {
            localFxmlInfo = FxmlInfoBuilder.create().fxmlFile(FXML_FILE4).resourceBundle(RESOURCE_BUNDLE)
                    .classLoader(getClass().getClassLoader()).build();
            add(localFxmlInfo);
            localFxmlInfo.setConnection(getFqConnectionName());
            tab.setContent(localFxmlInfo.getFxmlUI());
        } catch (Exception ex) {
            Logger.severe(getClass(), ex);
        }
    }

	private void initTabRamesh1(Tab tab) {

		// The grid cells used are columns 10, 20 and 30 by rows 10, 20 and 30 (GridPane.add takes
		// column then row), giving a three by three layout.
		VBox vbox = new VBox(6);

		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 0, 10));
		gridPane.setVgap(5);
		gridPane.setHgap(5);

		gridPane.add(drawLines(), 10, 10);
		gridPane.add(drawShapes(), 20, 10);
		gridPane.add(drawSolidCylinder(), 30, 10);
		gridPane.add(iconButton(), 10, 20);
		gridPane.add(fadeImageRed(), 20, 20);
		gridPane.add(fadeImageGreen(), 30, 20);
		gridPane.add(progressIndicator(), 10, 30);
		gridPane.add(getProgressBar(), 20, 30);
		gridPane.add(getNodeDiagram(), 30, 30);

		// add to final layout
		vbox.getChildren().add(gridPane);

		// Must follow the grid fill above, because fadeImageRed and fadeImageGreen assign the
		// transitions that playTab1 starts; calling it earlier would dereference null fields.
		playTab1();
		
		tab.setContent(vbox);
	}

	private Group drawSolidCylinder() {
		// Proportional gradient from (0,0) to (1,0) shades each filled shape horizontally, white
		// at its left edge to red at its right.
		Stop[] stops = new Stop[] { new Stop(0, Color.WHITE), new Stop(1, Color.RED) };
		LinearGradient lg = new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, stops);
		Rectangle r = new Rectangle();
		r.setFill(lg);
		Ellipse ellipse1 = new Ellipse(100, 100, 50, 10);
		ellipse1.setStroke(Color.RED);
		ellipse1.setFill(null);

		Ellipse ellipse2 = new Ellipse(100, 140, 50, 10);
		ellipse2.setFill(lg);
		Ellipse ellipse3 = new Ellipse(100, 200, 50, 10);
		ellipse3.setFill(lg);

		Ellipse ellipse4 = new Ellipse(100, 140, 50, 10);
		ellipse4.setStroke(Color.PINK);
		ellipse4.setFill(null);

		Ellipse ellipse5 = new Ellipse(100, 200, 50, 10);
		ellipse5.setStroke(Color.PINK);
		ellipse5.setFill(null);

		// The side lines sit at x 50 and 150, the left and right ends of the ellipses centred at x
		// 100 with radius 50, and run from the top rim (y 100) to the bottom rim (y 200).
		Line line1 = new Line(50, 100, 50, 200);
		line1.setStroke(Color.RED);
		
		Line line2 = new Line(150, 100, 150, 200);
		line2.setStroke(Color.RED);
		
		// The body spans x 50 to 150 and y 140 to 200, exactly between the middle and bottom
		// ellipses, so its top and bottom edges meet their centres.
		Rectangle rectangle = new Rectangle(50, 140, 100, 60);
        rectangle.setFill(lg);

		// Group children paint in order, so the pink outline ellipses listed after the rectangle
		// draw on top of its gradient and remain visible.
		Group group = new Group(ellipse1, ellipse2,ellipse3, line1,line2,rectangle, ellipse4,ellipse5);
		return group;
	}

	private Group progressIndicator() {
		ProgressIndicator indicator = new ProgressIndicator();
		indicator.setPrefSize(50, 50);
		return new Group(indicator);
	}

	private Group animatedConnector() {

		Line l = new Line(10, 20, 190, 20);
		l.setFill(null);
		l.setStroke(Color.RED);
		l.setStrokeWidth(5);

		Line line2 = new Line(10, 20, 180, 20);
		line2.setFill(null);
		line2.setStroke(Color.DODGERBLUE);
		// Dash pattern of 4 units drawn and 10 units blank gives a repeating 14-unit stripe.
		line2.getStrokeDashArray().setAll(4.0, 10.0);
		line2.setStrokeWidth(5);

		// Shifts the dashed line back and forth between x offsets 10 and 20, half a second each
		// way, forever. The field is only assigned here and is not started by any play method.
		redTranslateTransition = new TranslateTransition(Duration.seconds(0.5), line2);

		redTranslateTransition.setFromX(10.0);
		redTranslateTransition.setToX(20.0);

		redTranslateTransition.setCycleCount(Animation.INDEFINITE);
		redTranslateTransition.setAutoReverse(true);

		return new Group(l, line2);
	}

	private Group iconButton() {
		String imagefile = "alertLogActive.png";
		// A string with no URL scheme is resolved by JavaFX Image as a classpath resource.
		Image imageDecline = new Image(imagefile);

		ImageView imageView = new ImageView(imageDecline);

		Button b = new Button("Alert Log", imageView);
		b.setContentDisplay(ContentDisplay.TOP);

		return new Group(b);
	}

	private Group drawLines() {
		Line line = new Line(35, 50, 180, 50);
		line.setFill(null);
		line.setStroke(Color.RED);
		line.setStrokeWidth(5);

		// Arc centred at (100,160) with radius 45, starting at 40 degrees and sweeping 100
		// degrees, so it covers 40 to 140 degrees: the upper part of the circle.
		Arc arc = new Arc(100, 160, 45, 45, 40, 100);
		arc.setStroke(Color.BLUE);
		arc.setStrokeWidth(3);
		arc.setFill(null);

		Polygon polygon = new Polygon();
		polygon.getPoints().addAll(new Double[] { 0.0, 0.0, 20.0, 10.0, 10.0, 20.0 });

		// Create a Path
		Path path = new Path();
		path.getElements().add(new MoveTo(20, 20));
		// Curve from (20,20) to (280,240) with both control points at x 0, so it bulges left
		// before sweeping right along the bottom.
		path.getElements().add(new CubicCurveTo(0, 100, 0, 240, 280, 240));
		path.setStroke(Color.GREEN);
		path.setStrokeWidth(4);

		return new Group(line, arc, path);
	}

	private Group drawShapes() {
		Ellipse ellipse = new Ellipse(200, 100, 50, 10);
		ellipse.setStroke(Color.RED);
		ellipse.setFill(Color.BLUE);

		Polygon polygon = new Polygon();
		polygon.getPoints().addAll(new Double[] { 0.0, 0.0, 20.0, 10.0, 40.0, 0.0, 30.0, 30.0, 10.0, 20.0 });

		Circle circle = new Circle();
		circle.setCenterX(100.0f);
		circle.setCenterY(200.0f);
		circle.setRadius(50.0f);
		circle.setFill(Color.GREEN);

		Rectangle rectangle = new Rectangle(50, 50, 40, 40);
		rectangle.setFill(Color.RED);
		

		// The red rectangle is listed first, so the ellipse, circle and polygon are painted over
		// it where they overlap.
		return new Group(rectangle, ellipse, circle, polygon);
	}

	private Group fadeImageRed() {
		Circle circle = new Circle(45, 45, 20);
		circle.setFill(Color.RED);

		// Pulses the red circle's opacity toward 0.4 and back over 3 seconds each way, forever;
		// started and stopped through playTab1 and stopTab1.
		redFadeTransition = new FadeTransition(Duration.seconds(3), circle);
		redFadeTransition.setFromValue(2.0);
		redFadeTransition.setToValue(0.4f);
		redFadeTransition.setCycleCount(Animation.INDEFINITE);
		redFadeTransition.setAutoReverse(true);
		return new Group(circle);
	}

	private Group fadeImageGreen() {
		Circle circle = new Circle(45, 45, 20);
		circle.setFill(Color.GREEN);

		// Same pulse for the green circle. getARC later assigns this same field, and whichever ran
		// last is the transition playTab1, stopTab1, playTab2 and stopTab2 reach.
		greenFadeTransition = new FadeTransition(Duration.seconds(3), circle);
		greenFadeTransition.setFromValue(2.0);
		greenFadeTransition.setToValue(0.4f);
		greenFadeTransition.setCycleCount(Animation.INDEFINITE);
		greenFadeTransition.setAutoReverse(true);
		return new Group(circle);
	}

	private Group getProgressBar() {
		ProgressBar pb = new ProgressBar();
		pb.setPrefWidth(150.0f);

		return new Group(pb);
	}

	private Group getNodeDiagram() {

		VBox parentNode = new VBox(6);
		Label m_child = getText("ChildNode");
		Label m_parent = getText("Parent");

		// Arrowhead tip at (7.5,0) with a base from x 0 to 15 at y 15; the shaft from y 15 to 40
		// is only 0.02 wide (7.49 to 7.51), so it shows as the stroke line.
		Polygon arrowPolygon = new Polygon(new double[] { 7.5, 0, 15, 15, 7.51, 15, 7.51, 40, 7.49, 40, 7.49, 15, 0, 15 });
		arrowPolygon.setFill(Color.WHITE);
		arrowPolygon.setStroke(Color.BLACK);

		Label m_extendsLabel = new Label("<<extends>>");
		// A negative left padding of one em pulls the label leftward, toward the arrow beside it.
		m_extendsLabel.setStyle("-fx-padding: 0 0 0 -1em;");

		// Parent is added above the arrow and the child below, so the arrowhead points up at the
		// parent box.
		parentNode.getChildren().addAll(m_parent, arrowPolygon, m_child);
		parentNode.setAlignment(Pos.CENTER);

		HBox hb = new HBox();
		hb.setAlignment(Pos.CENTER);
		hb.setPadding(new Insets(10, 10, 10, 10));
		hb.getChildren().addAll(parentNode, m_extendsLabel);
		
		return new Group(hb);
	}
	
	  private Label getText(String s) {
	        Label l = new Label(s);
	        l.setStyle("-fx-border-color:black; -fx-padding:3px;");
	        l.setLayoutX(4);
	        l.setLayoutY(2);
	        return l;
	    }
    
	/**
	 * These animation fields are shared between shape builders and the play and stop methods; each
	 * is null until the builder that assigns it has run.
	 */
	private FadeTransition redFadeTransition;
	private FadeTransition greenFadeTransition;
	private TranslateTransition redTranslateTransition;
	private PathTransition pathTransition;

	private void initTabRamesh2(Tab tab) {

		VBox vbox = new VBox(6);

		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));		
		gridPane.setVgap(5);
		gridPane.setHgap(0);
		
		gridPane.add(drawDBCylinder(), 10, 10);
		gridPane.add(connectedLine(), 20, 10);		
		gridPane.add(getARC(), 30, 10);		

		vbox.getChildren().add(gridPane);
		// Runs after the grid is filled because getARC and connectedLine assign the green fade and
		// path transitions that playTab2 starts.
		playTab2();
		tab.setContent(vbox);
	}

	
	  public Group drawDBCylinder() {
		  
		  VBox vb= new VBox();

	        // create a linear gradient object
	        Stop[] stops = new Stop[] { new Stop(0, Color.WHITE), new Stop(1, Color.RED)};
	        LinearGradient lg = new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, stops);

	        // create a Rectangle
	        Rectangle r = new Rectangle();
	        r.setFill(lg);

	        // Same cylinder shape as drawSolidCylinder but shorter: rims at y 100, 130 and 170,
	        // with a body 40 high from y 130 to 170.
	        Ellipse ellipse1 = new Ellipse(100, 100, 50, 10);
	        ellipse1.setStroke(Color.RED);
	        ellipse1.setStrokeWidth(2);
	        ellipse1.setFill(null);

	        Ellipse ellipse2 = new Ellipse(100, 130, 50, 10);
	        ellipse2.setFill(lg);
	        ellipse2.setStrokeWidth(2);
	        
	        Ellipse ellipse3 = new Ellipse(100, 170, 50, 10);
	        ellipse3.setFill(lg);
	        ellipse3.setStrokeWidth(2);

	        Ellipse ellipse4 = new Ellipse(100, 130, 50, 10);
	        ellipse4.setStroke(Color.PINK);
	        ellipse4.setFill(null);
	        ellipse4.setStrokeWidth(2);

	        Ellipse ellipse5 = new Ellipse(100, 170, 50, 10);
	        ellipse5.setStroke(Color.PINK);
	        ellipse5.setFill(null);
	        ellipse5.setStrokeWidth(2);
	        
	        
			Line line1 = new Line(50, 100, 50, 170);
			line1.setStroke(Color.RED);
			line1.setStrokeWidth(2);
			
			Line line2 = new Line(150, 100, 150, 170);
			line2.setStroke(Color.RED);
			line2.setStrokeWidth(2);
			
			Rectangle rectangle = new Rectangle(50, 130, 100, 40);
	        rectangle.setFill(lg);
	        rectangle.setStrokeWidth(2);
			
	        
			Group gr = new Group(ellipse1,ellipse2,ellipse3,line1,line2,rectangle,ellipse4,ellipse5);
			
	        // The shape group is also set as this label's graphic, centred under its text.
	        Label label = new Label("Archieve Logs \n         55%", gr);
	        label.setContentDisplay(ContentDisplay.CENTER);
	        
	        
	        vb.getChildren().addAll(gr,label);
	        
			// The red bar drawn over the green one runs 55 of its 100 units, showing 55% as the
			// label text does.
			Line line3 = new Line(0, 110, 100, 110);
			line3.setStroke(Color.GREEN);
			line3.setStrokeWidth(3);
	        
			Line line4 = new Line(0, 110, 55, 110);
			line4.setStroke(Color.RED);
			line4.setStrokeWidth(5);
	        
	        return new Group(vb,line3,line4);	        
	    }

	 public Group getARC() {
		 HBox hb= new HBox(10);
		 
		 

		// Create a Circle
	        Circle circle = new Circle(45, 45, 10);
	        circle.setFill(Color.GREEN);
			// Reassigns the shared green fade field to this tab's small circle, which replaces any
			// transition fadeImageGreen stored there.
			greenFadeTransition = new FadeTransition(Duration.seconds(3), circle);
			greenFadeTransition.setFromValue(2.0);
			greenFadeTransition.setToValue(0.4f);
			greenFadeTransition.setCycleCount(Animation.INDEFINITE);
			greenFadeTransition.setAutoReverse(true);
			
			Label m_arcLabel = new Label("ARC");
			TextField m_noTextField= new TextField("30");
			m_noTextField.setMaxSize(25, 20);
			hb.getChildren().addAll(circle, m_arcLabel, m_noTextField);
			hb.setAlignment(Pos.CENTER); 

			hb.setPadding(new Insets(12));
		 
	        // Create a Rectangle
	        Rectangle rectangle = new Rectangle(0,0,110,50);
	        rectangle.setArcHeight(10.0);
	        rectangle.setArcWidth(10.0);
	        rectangle.setStroke(Color.BLUE);
	        rectangle.setStrokeWidth(4);
	        rectangle.setFill(null);

			return new Group(hb, rectangle);
	    }
	 
	    public Group connectedLine() {

	        Circle circle = new Circle(20.0f, 20.0f, 5.0f);
	        circle.setFill(Color.GREEN);
	        
	        // Create a Path
	        Path path = new Path();
	        // Path runs from (100,100) right to (200,100), and ClosePath returns to the start, so
	        // the circle travels the segment out and back.
	        path.getElements().addAll( new MoveTo(100, 100),
                    new HLineTo(200),
                    new ClosePath());
	        path.setStroke(Color.BLACK);
	        path.setStrokeWidth(3);
	        
	        
			// Moves the circle along the path over 4 seconds, reversing on alternate cycles,
			// without end; started by playTab2.
			pathTransition = new PathTransition();
			pathTransition.setDuration(Duration.seconds(4));
			pathTransition.setPath(path);
			pathTransition.setNode(circle);
			pathTransition.setCycleCount(Timeline.INDEFINITE);
			pathTransition.setAutoReverse(true);
		
	        
	        return new Group(circle, path);
	    }

	private void initTabBrian1(Tab tab) {

        // The timer's thread is named after the connection. All chart updater tasks share this one
        // timer, so closeImpl stops them all at once.
        timer = new Timer("Timer-" + getFqConnectionName());

		// Create vbox as parent
		VBox vbox = new VBox(6);

		for (int i = 1; i <= NUM_CHARTS; i++) {
   
            // Each chart gets its own model and updater, so the four charts change independently.
            final SampleTableModel sampleTableModel = new SampleTableModel(); // Create data
            // 3000 is the upper bound for random values written into this model.
            SampleTableModelTimedUpdater tableModelUpdater = new SampleTableModelTimedUpdater(sampleTableModel,3000);
            BarChart barChart = createBarChart(sampleTableModel,i);
    
            vbox.getChildren().add(barChart); // Add chart as child of parent
            
            // Fixed-delay schedule: the first update comes after 2500 ms, then one every 2500 ms.
            timer.schedule(tableModelUpdater, DELAY_TIME_MS, DELAY_TIME_MS);
            
        }
        
		tab.setContent(vbox); // Add parent as child of tab
	}

	private BarChart createBarChart(SampleTableModel chartData, final int barChartNumber) {
		BarChart lchart = null;
		try {
			// Create axis
			CategoryAxis xAxis = new CategoryAxis(FXCollections.observableArrayList(chartData.getColumnNames()));
			xAxis.setLabel("Year");
			double tickUnit = chartData.getTickUnit();
			final NumberAxis yAxis = new NumberAxis();
			yAxis.setLabel("Bar Chart " + barChartNumber );
			yAxis.setTickUnit(tickUnit);

			// Create barChart and add data
			lchart = new BarChart(xAxis, yAxis, chartData.getBarChartData());
			lchart.setLegendVisible(false);
			// Returns null if any step throws, after logging the exception.
			lchart.setPrefHeight(80.0);

			final BarChart lchart1=lchart;
			chartData.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(final TableModelEvent e) {
					// setValueAt fires a single-cell update, so getFirstRow and getColumn name one
					// cell and can index the chart data directly.
					if (e.getType() == TableModelEvent.UPDATE) {
						final int row = e.getFirstRow();
						final int column = e.getColumn();
						// The value is read on the thread firing the event (the Swing thread, when
						// driven by the updater), then copied into the JavaFX task because chart
						// nodes must change on the JavaFX thread.
						final Object value = ((SampleTableModel) e.getSource()).getValueAt(row, column);

						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								((XYChart.Data) ((XYChart.Series) lchart1.getData().get(row)).getData().get(column))
										.setYValue(value);
							}
						});
					}
				}
			});
		} catch (Exception e) {
            Logger.severe(getClass(), e);
		}
		return lchart;
	}

	public static class SampleTableModelTimedUpdater extends TimerTask {
		private AbstractTableModel tableModel;
		/**
		 * Task state: rows and columns are captured once at construction, so they reflect the
		 * model's size at that time.
		 */
		private Random _random = new Random();
		private int valueMax;
		private int rowCount;
		private int columnCount;

		public SampleTableModelTimedUpdater(AbstractTableModel tableModel,
				int valueMax) {
			// These checks run only when Java assertions are enabled.
			assert (tableModel != null);
			assert (valueMax > 0);

			this.tableModel = tableModel;
			this.valueMax = valueMax;
			rowCount = this.tableModel.getRowCount();
			columnCount = this.tableModel.getColumnCount();
		}

		@Override
		public void run() {
			try {
				// Example: nextDouble 0.5 with valueMax 3000 gives 1500.0; with 3 rows and 3
				// columns, nextInt picks row and column each from 0 to 2.
				final Double value = _random.nextDouble() * valueMax;
				final int row = _random.nextInt(rowCount);
				final int column = _random.nextInt(columnCount);
				// Only the random choice happens on the timer thread; the model write is posted to
				// the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Set the value on the AWT thread
						tableModel.setValueAt(value, row, column);
					}
				});	
			} catch(Exception ex) {
				Logger.severe(getClass(), ex);
			}
		}
	}

	public static class SampleTableModel extends AbstractTableModel {
		/**
		 * Built lazily by getBarChartData and then reused, so every caller shares the same series
		 * objects.
		 */
		private ObservableList<BarChart.Series> bcData;

		// The names of the columns
		private final String[] names = new String[] { "2007", "2008", "2009" };

		// The data
		private Object[][] data = new Object[][] {
				{ new Double(567), new Double(956), new Double(1154) },
				{ new Double(1292), new Double(1665), new Double(1927) },
				{ new Double(1292), new Double(2559), new Double(2774) } };

		public double getTickUnit() {
			return 1000;
		}

		public java.util.List<String> getColumnNames() {
			return Arrays.asList(names);
		}

		@Override
		public int getRowCount() {
			return data.length;
		}

		@Override
		public int getColumnCount() {
			return names.length;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return data[row][column];
		}

		@Override
		public String getColumnName(int column) {
			return names[column];
		}

		@Override
		public Class getColumnClass(int column) {
			// The class is taken from row 0 of the column.
			return getValueAt(0, column).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only Double values are stored, but the update event fires for any value, so
			// listeners then read the unchanged cell.
			if (value instanceof Double) {
				data[row][column] = (Double) value;
			}
			fireTableCellUpdated(row, column);
		}

		public ObservableList<BarChart.Series> getBarChartData() {
			// Chart data is built only on the first call from the current grid; later changes to
			// the grid reach the chart only through the table listener, not through this list.
			if (bcData == null) {
				bcData = FXCollections.observableArrayList();

				for (int i = 0; i < getRowCount(); i++) {
					ObservableList<BarChart.Data> items = FXCollections
							.observableArrayList();

					for (int j = 0; j < getColumnCount(); j++) {
						BarChart.Data d = new BarChart.Data(getColumnName(j),
								getValueAt(i, j));
						items.add(d);
					}
					XYChart.Series s = new XYChart.Series(items);
					bcData.add(s);
				}
			}
			return bcData;
		}
	}

	/**
	 * Needs initTabRamesh1 to have assigned the red and green fade fields first.
	 */
	public void playTab1() {
		redFadeTransition.play();
		greenFadeTransition.play();
	}
	
	public void stopTab1() {
		redFadeTransition.stop();
		greenFadeTransition.stop();
	}
	
	
	/**
	 * Needs initTabRamesh2 to have run first, so that the green fade and path transitions exist.
	 */
	public void playTab2() {
		greenFadeTransition.play();
		pathTransition.play();
	}
	
	public void stopTab2() {
		greenFadeTransition.stop();
		pathTransition.stop();
	}
	

}
