/*
 * Draws a fixed-size bar by wrapping one ProgressBar child and scaling it so its own pref size
 * maps onto the styleable barWidth and barHeight (50 by 8 by default). Each property change
 * requests a layout, and layoutChildren recomputes the scale, offset and progress on every pass.
 * The animated flag switches the bar between indeterminate progress (-1) and full progress (1).
 * Both sizes reach CSS as -sd-bar-width and -sd-bar-height through a class-wide metadata list
 * built once in the static block.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Region;

/**
 * Barber's pole progress indicator.
 */
public class BarbersPole extends Region {

    private final ProgressBar progressBar;

    public BarbersPole() {
        progressBar = new ProgressBar(1);

        getStyleClass().add("barbers-pole");
        progressBar.getStyleClass().add("indicator");

        // Pinning min, pref and max width to 100 fixes the bar's unscaled width, so the scale
        // factor alone sets the drawn width. Pref height -1 means computed size, and
        // NEGATIVE_INFINITY min and max mean use pref size, so the unscaled height is the bar's
        // own pref height.
        progressBar.setPrefWidth(100);
        progressBar.setMinWidth(progressBar.getPrefWidth());
        progressBar.setMaxWidth(progressBar.getPrefWidth());
        progressBar.setPrefHeight(-1);
        progressBar.setMinHeight(Double.NEGATIVE_INFINITY);
        progressBar.setMaxHeight(Double.NEGATIVE_INFINITY);
        progressBar.setLayoutX(0);
        progressBar.setLayoutY(0);

        getChildren().setAll(progressBar);
    }

    private final BooleanProperty animatedProperty =
            new SimpleBooleanProperty(this, "animated", false) {
        @Override protected void invalidated() {
            requestLayout();
        }
    };

    public final void setAnimated(boolean animated) {
        animatedProperty.setValue(animated);
    }

    public final boolean isAnimated() {
        return animatedProperty.getValue();
    }

    public final BooleanProperty animatedProperty() {
        return animatedProperty;
    }

    /**
     * CSS values for -sd-bar-width arrive through the static cssBarWidth, which is set at class
     * initialization and so exists before this initializer runs, though it appears later in the
     * source.
     */
    private final StyleableDoubleProperty barWidthProperty =
            new SimpleStyleableDoubleProperty(cssBarWidth, this, "barWidth", 50.0) {
        @Override protected void invalidated() {
            requestLayout();
        }
    };

    public final void setBarWidth(double barWidth) {
        barWidthProperty.setValue(barWidth);
    }

    public final double getBarWidth() {
        return barWidthProperty.getValue();
    }

    public final DoubleProperty barWidthProperty() {
        return barWidthProperty;
    }

    /**
     * Within this class it changes only through -sd-bar-height styling.
     */
    private final StyleableDoubleProperty barHeightProperty =
            new SimpleStyleableDoubleProperty(cssBarHeight, this, "barHeight", 8.0) {
        @Override protected void invalidated() {
            requestLayout();
        }
    };

    /** {@inheritDoc} */    @Override protected double computePrefWidth(double v) {
        // Min, pref and max all return barWidth (heights return barHeight), so a parent layout
        // cannot stretch or shrink the region.
        return barWidthProperty.get();
    }

    /** {@inheritDoc} */    @Override protected double computeMaxWidth(double v) {
        return computePrefWidth(v);
    }

    /** {@inheritDoc} */    @Override protected double computeMinWidth(double v) {
        return computePrefWidth(v);
    }

    /** {@inheritDoc} */    @Override protected double computePrefHeight(double v) {
        return barHeightProperty.get();
    }

    /** {@inheritDoc} */    @Override protected double computeMaxHeight(double v) {
        return computePrefHeight(v);
    }

    /** {@inheritDoc} */    @Override protected double computeMinHeight(double v) {
        return computePrefHeight(v);
    }

    /** {@inheritDoc} */    @Override protected void layoutChildren() {
        final double pw = progressBar.prefWidth(-1);
        final double ph = progressBar.prefHeight(-1);
        final double w = barWidthProperty.get();
        final double h = barHeightProperty.get();
        final double sx = w / pw;
        final double sy = h / ph;
        progressBar.setScaleX(sx);
        progressBar.setScaleY(sy);
        progressBar.setProgress(isAnimated() ? -1 : 1);
        // Scaling pivots on the node's centre: with pw 100 and barWidth 50, sx is 0.5 and the bar
        // draws from x 25 to 75, so the offset pw * (sx - 1) / 2 = -25 moves it back to start at
        // the left edge; the y offset does the same vertically.
        layoutInArea(progressBar,
                pw * (sx - 1) / 2, ph * (sy - 1) / 2,
                w, h,
                0,
                HPos.LEFT, VPos.TOP);
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    /**
     * The cast holds because barWidthProperty is a StyleableDoubleProperty, which is a
     * StyleableProperty<Number>.
     */
    private static final CssMetaData<BarbersPole, Number> cssBarWidth =
            new CssMetaData<BarbersPole, Number>("-sd-bar-width", StyleConverter.getSizeConverter()) {
        @Override public boolean isSettable(BarbersPole n) {
            return true;
        }
        @Override public StyleableProperty<Number> getStyleableProperty(BarbersPole n) {
            return (StyleableProperty<Number>) n.barWidthProperty;
        }
    };

    private static final CssMetaData<BarbersPole, Number> cssBarHeight =
            new CssMetaData<BarbersPole, Number>("-sd-bar-height", StyleConverter.getSizeConverter()) {
        @Override public boolean isSettable(BarbersPole n) {
            return true;
        }
        @Override public StyleableProperty<Number> getStyleableProperty(BarbersPole n) {
            return (StyleableProperty<Number>) n.barHeightProperty;
        }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;

    static {
        // Starts from Region's metadata so inherited properties still style, then appends both
        // custom entries; the unmodifiable result is shared by every instance.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<CssMetaData<? extends Styleable, ?>>(Region.getClassCssMetaData());
        styleables.add(cssBarWidth);
        styleables.add(cssBarHeight);
        cssMetaDataList = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return cssMetaDataList;
    }
}
