/*
 * A filled rectangle segment for BarGauge, whose observable value is its fraction of the bar.
 * BarGauge places segments end to end in list order.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;

public class BarSegment {
	Rectangle rect = new Rectangle();
	private Property<Number> valueProperty;

	public BarSegment(Paint paint) {
		this(paint, 0);
	}
	
	public BarSegment(Paint paint, double val) {
		rect.setFill(paint);
		valueProperty = new SimpleDoubleProperty(val);
	}
	
	public void setValue(Number n) {
		valueProperty.setValue(n);
	}

	public Number getValue() {
		return valueProperty.getValue();
	}

	public Property<Number> valueProperty() {
		return valueProperty;
	}

	/**
	 * Expects "color,value": the text before the first comma goes to Color.valueOf and the rest to
	 * Double.valueOf, e.g. "red,0.25" gives a red segment of value 0.25. Without a comma,
	 * substring(0, -1) throws.
	 */
	public static BarSegment valueOf(String s) {
		int indx = s.indexOf(',');
		String color = s.substring(0,indx);
		String val = s.substring(indx+1);
		return new BarSegment(Color.valueOf(color),Double.valueOf(val));
	}

}
