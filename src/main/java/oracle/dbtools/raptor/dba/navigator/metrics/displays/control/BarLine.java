/*
 * A dashed marker line for BarGauge, placed by a fraction held in an observable value. BarGauge
 * lays out the line from that value.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.shape.Line;

public class BarLine {
	Line line = new Line();
	private Property<Number> valueProperty;

	public BarLine() {
		this(0);
	}
	
	public BarLine(double val) {
		line.getStrokeDashArray().addAll(2d,5d);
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
	 * The whole string is parsed as a double, so malformed text throws NumberFormatException.
	 */
	public static BarLine valueOf(String s) {
		return new BarLine(Double.valueOf(s));
	}

}
