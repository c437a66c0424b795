/*
 * Draws a cylinder-shaped level gauge from four shapes rebuilt on each layout pass: an outer frame
 * tube and cap, and an inner fill tube and cap inset by frameFillGap. The value property sets how
 * high the fill reaches between the cap ellipses, and ellipseYRadius, a fraction of the height,
 * sets how flat those ellipses are. Every property change requests a layout, and the two styleable
 * properties reach CSS as -sd-ellipse-y-radius and -sd-frame-fill-gap.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.layout.Region;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class CylinderGauge extends Region {

    /**
     * Not styleable; values 0 to 1 map the fill between the top and bottom ellipse centres, and
     * the value is used unclamped.
     */
    private final SimpleDoubleProperty valueProperty = new SimpleDoubleProperty(this, "value", 0.5) {
        @Override protected void invalidated() { requestLayout(); }
    };
    public void setValue(double value) { valueProperty.set(value); }
    public double getValue() { return valueProperty.get(); }
    public DoubleProperty valueProperty() { return valueProperty; }

    private final StyleableDoubleProperty ellipseYRadiusProperty =
            new SimpleStyleableDoubleProperty(cssEllipseYRadius, this, "ellipseYRadius", 0.2) {
        @Override protected void invalidated() { requestLayout(); }
    };
    private final StyleableDoubleProperty frameFillGapProperty =
            new SimpleStyleableDoubleProperty(cssFrameFillGap, this, "frameFillGap", 4.0) {
        @Override protected void invalidated() { requestLayout(); }
    };

    private final Ellipse frameCap;
    private final Path frameTube;
    private final Ellipse fillCap;
    private final Path fillTube;

    public CylinderGauge() {
        frameCap = new Ellipse();
        frameTube = new Path();
        fillCap = new Ellipse();
        fillTube = new Path();

        getStyleClass().add("cylinder-gauge");
        frameCap.getStyleClass().add("frame-cap");
        frameTube.getStyleClass().add("frame-tube");
        fillCap.getStyleClass().add("fill-cap");
        fillTube.getStyleClass().add("fill-tube");

        // Later children paint on top, so the frame tube and cap cover the fill shapes.
        getChildren().addAll(fillTube, fillCap, frameTube, frameCap);
    }

    @Override
    protected void layoutChildren() {
        final double width = getWidth(), height = getHeight();
        final double rX = width / 2;
        // The ratio is multiplied by the height: the default 0.2 on a 100 by 200 gauge gives rX 50
        // and frameRY 40.
        final double frameRY = ellipseYRadiusProperty.get() * height; // Frame Ellipse RY.

        frameCap.setCenterX(rX);
        frameCap.setCenterY(frameRY);
        frameCap.setRadiusX(rX);
        frameCap.setRadiusY(frameRY);

        // The first arc (sweep false) follows the lower half of the cap ellipse, the right edge
        // drops to the bottom ellipse's centre line, and the second arc (sweep true) traces the
        // bottom half before the path closes up the left side.
        frameTube.getElements().setAll(
                new MoveTo(0, frameRY),
                new ArcTo(rX, frameRY, 180, width, frameRY, false, false),
                new LineTo(width, height - frameRY),
                new ArcTo(rX, frameRY, 180, 0, height - frameRY, false, true),
                new ClosePath()
        );

        final double frameFillGap = frameFillGapProperty.get();
        // Shrinking both radii by the gap keeps the fill ellipse inside the frame ellipse; with rX
        // 50, frameRY 40 and gap 4 the fill radii are 46 and 36.
        final double fillRX = rX - frameFillGap; // Fill Ellipse RX.
        final double fillRY = frameRY - frameFillGap; // Fill Ellipse RY.
        // (Same height as frame for 100% value).
        final double fillHeight = frameRY + ((height - frameRY * 2) * (1 - valueProperty.get()));

        // fillHeight runs from frameRY at value 1 to height - frameRY at value 0: with height 200
        // and frameRY 40, value 0.5 gives 40 + 120 * 0.5 = 100.
        fillCap.setCenterX(rX);
        fillCap.setCenterY(fillHeight);
        fillCap.setRadiusX(fillRX);
        fillCap.setRadiusY(fillRY);

        // The fill tube ends on the frame's bottom centre line but is inset by the gap on both
        // sides, so its bottom arc spans width - 2 * gap, exactly twice fillRX.
        fillTube.getElements().setAll(
                new MoveTo(frameFillGap, fillHeight),
                new ArcTo(fillRX, fillRY, 180, width - frameFillGap, fillHeight, false, false),
                new LineTo(width - frameFillGap, height - frameRY),
                new ArcTo(fillRX, fillRY, 180, frameFillGap, height - frameRY, false, true),
                new ClosePath()
        );
    }

    private static final CssMetaData<CylinderGauge, Number> cssEllipseYRadius =
            new CssMetaData<CylinderGauge, Number>("-sd-ellipse-y-radius", StyleConverter.getSizeConverter()) {
        @Override public boolean isSettable(CylinderGauge node) {
            return true;
        }
        @Override public StyleableProperty<Number> getStyleableProperty(CylinderGauge node) {
            return (StyleableProperty<Number>) node.ellipseYRadiusProperty;
        }
    };
    private static final CssMetaData<CylinderGauge, Number> cssFrameFillGap =
            new CssMetaData<CylinderGauge, Number>("-sd-frame-fill-gap", StyleConverter.getSizeConverter()) {
        @Override public boolean isSettable(CylinderGauge node) {
            return true;
        }
        @Override public StyleableProperty<Number> getStyleableProperty(CylinderGauge node) {
            return (StyleableProperty<Number>) node.frameFillGapProperty;
        }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;

    static {
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<CssMetaData<? extends Styleable, ?>>(Region.getClassCssMetaData());
        styleables.add(cssEllipseYRadius);
        styleables.add(cssFrameFillGap);
        cssMetaDataList = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return cssMetaDataList;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }
}
