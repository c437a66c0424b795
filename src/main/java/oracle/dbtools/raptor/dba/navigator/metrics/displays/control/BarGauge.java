package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * <p>Bar gauge drawing a row (or column) of colored segments and dashed marker lines,
 *    each placed by a value given as a fraction of the bar's length.
 */
public class BarGauge extends Region {
    private final Rectangle outerRect = new Rectangle();
    /**
     * These properties are created lazily. Until then the getters return null for the lists and
     * false for vertical.
     */
    private ObjectProperty<ObservableList<BarSegment>> segments;
    /**
     * Kept as one instance so it can be removed from the previous list when the property changes.
     */
    private ListChangeListener<BarSegment> segmentsListListener;
    private ObjectProperty<ObservableList<BarLine>> lines;
    private ListChangeListener<BarLine> linesListListener;
    private BooleanProperty verticalProperty;

    public BarGauge() {
        super();
        outerRect.setFill(Color.WHITE);
        outerRect.setStroke(Color.BLACK);
        // An INSIDE stroke keeps the 1-pixel border within the width and height instead of
        // spreading past them.
        outerRect.setStrokeType(StrokeType.INSIDE);
        outerRect.setStrokeWidth(1f);
        outerRect.setArcHeight(3);
        outerRect.setArcWidth(3);
        getChildren().addAll(outerRect);
    }

    @Override
    protected void layoutChildren() {
        final double w = getWidth();
        final double h = getHeight();
        outerRect.setWidth(w);
        outerRect.setHeight(h);
        
        // The segments and lines are inset by p on both sides across the bar's thickness, and
        // start p in along its length.
        double p = 2d;

        if (isVertical()) {
        	double val = 0;
        	ObservableList<BarSegment> list = getSegments();
        	if (list != null) {
        		for (BarSegment s : list) {
        			double width = w - p*2;
        			// A value is a fraction of the full height h, not of h - 2p. For example,
        			// values 0.25 and 0.5 with h = 100 give segments at y 2 (height 25) and y 27
        			// (height 50).
        			double height = h*s.getValue().doubleValue();
        			s.rect.setWidth(width);
        			s.rect.setHeight(height);
        			s.rect.setTranslateX(p);
        			s.rect.setTranslateY(p + h*val);
        			// The running total places each segment right after the previous one, so list
        			// order is the order along the bar.
        			val += s.getValue().doubleValue();
        		}
        	}
        	
        	ObservableList<BarLine> lineList = getLines();
        	if (lineList != null) {
        		for (BarLine s : lineList) {
        			s.line.setStartX(p);
        			// This uses the same formula as the segment ends, so a line at 0.25 sits where
        			// a first segment of 0.25 ends.
        			s.line.setStartY(p + h*s.getValue().doubleValue());

        			s.line.setEndX(w - p);
        			s.line.setEndY(p + h*s.getValue().doubleValue());
        		}
        	}
        } else {
        	double val = 0;
        	ObservableList<BarSegment> list = getSegments();
        	if (list != null) {
        		for (BarSegment s : list) {

        			double width = w*s.getValue().doubleValue();
        			double height = h - p*2;
        			s.rect.setWidth(width);
        			s.rect.setHeight(height);
        			s.rect.setTranslateX(p + w*val);
        			s.rect.setTranslateY(p);
        			val += s.getValue().doubleValue();
        		}
        	}

        	ObservableList<BarLine> lineList = getLines();
        	if (lineList != null) {
        		for (BarLine s : lineList) {
        			s.line.setStartX(p + w*s.getValue().doubleValue());
        			s.line.setStartY(p);

        			s.line.setEndX(p + w*s.getValue().doubleValue());
        			s.line.setEndY(h - p);
        		}
        	}
        }
    }

    /**
     * The outline goes first, so segments paint over it and the lines paint over the segments.
     */
    private void updateChildList() {
    	Collection<Node> list = new ArrayList<Node>();
    	list.add(outerRect);
    	ObservableList<BarSegment> segList = getSegments();
    	if (segList != null) {
    		for (BarSegment seg : segList) {
    			list.add(seg.rect);
    			// A change to a value reaches layout without rebuilding the children.
    			seg.valueProperty().addListener((arg0)-> requestLayout());
    		}
    	}
    	ObservableList<BarLine> lineList = getLines();
    	if (lineList != null) {
    		for (BarLine line : lineList) {
    			list.add(line.line);
    			line.valueProperty().addListener((arg0)-> requestLayout());
    		}
    	}
    	
    	getChildren().setAll(list);
    	requestLayout();
    }

    /**
     * Sets the list of segments to be drawn
     * 
     * @param segments   new list of bar segments.
     */
    public final void setSegments(ObservableList<BarSegment> segments) {
    	segmentsProperty().set(segments);
    	// Also rebuilds when the same list is set again, which fires no change event.
    	updateChildList();
    }

    /**
     * Gets the list of bar segments
     * 
     * @return   the list of bar segments
     */
    public final ObservableList<BarSegment> getSegments() {
        return segments == null ? null : segments.get();
    }
    
    /**
     * Segments property to watch or bind to for changes to the displayed segments
     * 
     * @return    segments property
     */
    public final ObjectProperty<ObservableList<BarSegment>> segmentsProperty() {
        if (segments == null) {
        	segments = new SimpleObjectProperty<>(this, "segments");
        	segments.addListener((observable, oldList, newList) -> {
                // The listener is created on the first change, while the old list is still null.
                // Later changes detach it from the old list before attaching it to the new one.
                if (segmentsListListener == null) {
                    segmentsListListener = (change -> updateChildList());
                } else if (oldList != null) {
                    oldList.removeListener(segmentsListListener);
                }
                if (newList != null) {
                    newList.addListener(segmentsListListener);
                }
                updateChildList();
            });
        }
        return segments;
    }

    /**
     * Sets the list of lines to be drawn
     * 
     * @param lines   new list of bar lines.
     */
    public final void setLines(ObservableList<BarLine> lines) {
    	linesProperty().set(lines);
    	updateChildList();
    }

    /**
     * Gets the list of bar lines
     * 
     * @return   the list of bar lines
     */
    public final ObservableList<BarLine> getLines() {
        return lines == null ? null : lines.get();
    }
    
    /**
     * Lines property to watch or bind to for changes to the displayed lines
     * 
     * @return    lines property
     */
    public final ObjectProperty<ObservableList<BarLine>> linesProperty() {
        if (lines == null) {
        	lines = new SimpleObjectProperty<>(this, "lines");
        	lines.addListener((observable, oldList, newList) -> {
                if (linesListListener == null) {
                    linesListListener = (change -> updateChildList());
                } else if (oldList != null) {
                    oldList.removeListener(linesListListener);
                }
                if (newList != null) {
                    newList.addListener(linesListListener);
                }
                updateChildList();
            });
        }
        return lines;
    }


    /**
     * Sets if graph should be rendered vertically instead of the default horizontal
     * @param vertical   vertical flag
     */
    public final void setVertical(boolean vertical) {
    	verticalProperty().setValue(vertical);
    }

    /**
     * Is graph vertical.  Returns true if the graph should be rendered vertically and
     * false for horizontally which is the default.
     * 
     * @return    true if vertical, false otherwise
     */
    public final boolean isVertical() {
        // This read does not create the property, so an untouched gauge is horizontal.
        return verticalProperty == null ? false : verticalProperty.getValue().booleanValue();
    }

    /**
     * Vertical property
     * 
     * @return   vertical property, default is {@code false}
     */
    public final BooleanProperty verticalProperty() {
    	if (verticalProperty == null) {
    		verticalProperty = new SimpleBooleanProperty(this, "verticalProperty", false);
    	}
        return verticalProperty;
    }
}
