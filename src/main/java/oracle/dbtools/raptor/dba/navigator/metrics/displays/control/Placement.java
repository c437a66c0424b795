/*
 * Describes a rectangle inside a unit square as start and end fractions on x and y. The
 * constructor checks the fractions and the object never changes afterwards. The @NamedArg
 * annotations let FXMLLoader pass x0, y0, x1 and y1 attributes to the constructors. equals,
 * hashCode and toString work on the four values.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.NamedArg;

public class Placement {

    private double x0;
    private double y0;
    private double x1;
    private double y1;

    public Placement(@NamedArg("x0") double x0, 
                     @NamedArg("y0") double y0) {
        // Fixes both ends at 1.0, so Placement(0.25, 0.5) spans x 0.25 to 1.0 and y 0.5 to 1.0.
        this(x0, y0, 1.0, 1.0);
    }

    public Placement(@NamedArg("x0") double x0, 
                     @NamedArg("y0") double y0,
                     @NamedArg("x1") double x1,     
                     @NamedArg("y1") double y1     
    ) {
        // Both ranges must lie within 0 to 1, with the start not after the end. Equal ends give
        // zero width, while (0.5, 0, 0.4, 1) throws because x1 < x0.
        if (x0 < 0.0 || x1 > 1.0 || x1 < x0 || y0 < 0.0 || y1 > 1.0 || y1 < y0) {
            throw new IllegalArgumentException();
        }
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public double getX0() {
        return x0;
    }

    public double getX1() {
        return x1;
    }

    public double getY0() {
        return y0;
    }

    public double getY1() {
        return y1;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Placement) {
            Placement other = (Placement) obj;
            // Compares the values exactly with ==, so 0.1 + 0.2 and 0.3 count as different.
            return this.x0 == other.x0 && this.x1 == other.x1 && this.y0 == other.y0 && this.y1 == other.y1;
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        long hash = 7;
        hash = prime * hash + Double.doubleToLongBits(x0);
        hash = prime * hash + Double.doubleToLongBits(x1);
        hash = prime * hash + Double.doubleToLongBits(y0);
        hash = prime * hash + Double.doubleToLongBits(y1);
        // Folds the 64-bit accumulator into an int by XORing its upper half into its lower half.
        return (int) (hash ^ (hash >> 32));
    }
    
    @Override
    public String toString() {
        return "Placement [x0= " + x0 + ", y0=" + y0 + ", x1=" + x1 + ", y1=" + y1 + "]";
    }
}
