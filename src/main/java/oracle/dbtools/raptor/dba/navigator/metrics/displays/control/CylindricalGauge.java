/*
 * Draws a labelled cylinder gauge: an outline tube with top and bottom ellipses, an inner fill
 * whose top follows value, a maximum label under the top cap, a used label near the fill level and
 * a title below. The shapes and those two labels sit in an AnchorPane, which a VBox stacks above
 * the title label. Every colour, level and value property requests a layout, and layoutChildren
 * rebuilds the geometry, picks the fill colour from value against the warning and error levels,
 * applies it as an inline -fx-base style, then places the two inner labels.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.ColorHelper;

/**
 * Style: 3D cylindrical gauge
 */
public class CylindricalGauge extends Region {

    private final Ellipse top, bottom;
    private final Path tube;
    private final Ellipse fillTop, fillBottom;
    private final Path fillTube;
    
    // container for the gauge and label
    private final AnchorPane anchorPane = new AnchorPane();
    private final VBox vbox = new VBox();

    // constants
    private static final double TOP_HEIGHT = 0.08;

    /**
     * Constructs a CylindricalGauge instance. 
     */
    public CylindricalGauge() {
        // Load CSS
        CSSHelper.load(this);

        this.top = new Ellipse();
        this.bottom = new Ellipse();
        this.tube = new Path();

        this.fillTop = new Ellipse();
        this.fillBottom = new Ellipse();
        this.fillTube = new Path();

        this.getStyleClass().add("cylindrical-gauge");
        this.tube.getStyleClass().add("tube");
        this.top.getStyleClass().add("tube-top");
        this.bottom.getStyleClass().add("tube-bottom");

        this.fillTube.getStyleClass().add("fill-tube");
        this.fillTop.getStyleClass().add("fill-tube-top");
        this.fillBottom.getStyleClass().add("fill-tube-bottom");
        
        // The label properties are declared further down, but instance field initializers run
        // before this constructor body, so each already holds a new Label here.
        Label titleLabel = titleLabelProperty.get();
        Label maximumLabel = maximumLabelProperty.get();
        Label usedLabel = usedLabelProperty.get();
        
        titleLabel.getStyleClass().add("title-label");
        maximumLabel.getStyleClass().add("maximum-label");
        usedLabel.getStyleClass().add("used-label");
        
        titleLabel.setAlignment(Pos.CENTER);
        maximumLabel.setAlignment(Pos.CENTER);
        usedLabel.setAlignment(Pos.CENTER);

        // add everything top down
        
        // gauge, maximum label, used label, and title label
        anchorPane.getChildren().addAll(this.tube, this.bottom, this.fillTube, this.fillTop, this.fillBottom, this.top, maximumLabel, usedLabel);
        // The anchor pane, filled above in paint order (outline tube, bottom, fill shapes, top
        // cap, then labels), puts both labels over every shape and goes above the title in the
        // VBox.
        vbox.getChildren().addAll(anchorPane, titleLabel);
        this.getChildren().addAll(vbox);
    }

    /****************************************************************
     *
     * Public properties for the CylindricalGauge
     *   -- colors
     *   -- value
     *   -- warning level
     *   -- error level
     *   -- title label
     *   -- maximum label
     *   -- used label
     ***************************************************************/
    // error color
    private final SimpleObjectProperty<Color> errorColor = new SimpleObjectProperty<Color>(this, "errorColor", Color.hsb(10, 0.9, 0.8)) {
        // Used once value passes errorLevel + 0.05, and as the blend target just below that.
        @Override protected void invalidated() { requestLayout(); }
    };
    public Color getErrorColor() { return errorColor.get(); }
    public SimpleObjectProperty<Color> errorColorProperty() { return errorColor; }
    public void setErrorColor(Color color) { errorColor.set(color); }


    // warning color
    private final SimpleObjectProperty<Color> warningColor = new SimpleObjectProperty<Color>(this, "warningColor", Color.hsb(35, 0.9, 0.8)) {
        @Override protected void invalidated() { requestLayout(); }
    };
    public Color getWarningColor() { return warningColor.get(); }
    public SimpleObjectProperty<Color> warningColorProperty() { return warningColor; }
    public void setWarningColor(Color color) { warningColor.set(color); }

    // normal color
    private final SimpleObjectProperty<Color> normalColor = new SimpleObjectProperty<Color>(this, "normalColor", Color.hsb(90, 0.9, 0.8)) {
        @Override protected void invalidated() { requestLayout(); }
    };
    public void setNormalColor(Color color) { normalColor.set(color); }
    public Color getNormalColor() { return normalColor.get(); }
    public SimpleObjectProperty<Color> normalColorProperty() { return normalColor; }

    // warning level, default is 40%
    private final SimpleDoubleProperty warningLevel = new SimpleDoubleProperty(this, "warningLevel", 0.4) {
        // Measured in value units; layoutChildren compares value with it plus and minus 0.05 to
        // pick the fill colour.
        @Override protected void invalidated() { requestLayout(); }
    };
    public void setWarningLevel(double level) { warningLevel.set(level); }
    public double getWarningLevel() { return warningLevel.get(); }
    public SimpleDoubleProperty warningLevelProperty() { return warningLevel; }

    // error level, default is 70%
    private final SimpleDoubleProperty errorLevel = new SimpleDoubleProperty(this, "errorLevel", 0.7) {
        @Override protected void invalidated() { requestLayout(); }
    };
    public void setErrorLevel(double level) { errorLevel.set(level); }
    public double getErrorLevel() { return errorLevel.get(); }
    public SimpleDoubleProperty errorLevelProperty() { return errorLevel; }

    // value, default is 50%
    private final SimpleDoubleProperty value = new SimpleDoubleProperty(this, "value", 0.5) {
        @Override protected void invalidated() { requestLayout(); }
    };
    public void setValue(double value) { this.value.set(value); }
    public double getValue() { return value.get(); }
    public DoubleProperty valueProperty() { return value; }

    // 3 labels
    private final SimpleObjectProperty<Label> titleLabelProperty = new SimpleObjectProperty<Label>(this, "titleLabel", new Label());
    public Label getTitleLabel() { return titleLabelProperty.get(); }
    /**
     * Returned as a ReadOnlyObjectProperty, so callers get no setter for swapping the Label; the
     * constructor has already put this Label into the scene graph.
     */
    public ReadOnlyObjectProperty<Label> titleLabelProperty() { return titleLabelProperty; }

    private final SimpleObjectProperty<Label> maximumLabelProperty = new SimpleObjectProperty<Label>(this, "maximumLabel", new Label());
    public Label getMaximumLabel() { return maximumLabelProperty.get(); }
    public ReadOnlyObjectProperty<Label> maximumLabelProperty() { return maximumLabelProperty; }

    private final SimpleObjectProperty<Label> usedLabelProperty = new SimpleObjectProperty<Label>(this, "usedLabel", new Label());
    public Label getUsedLabel() { return usedLabelProperty.get(); }
    public ReadOnlyObjectProperty<Label> usedLabelProperty() { return usedLabelProperty; }
    
    // wrap each label's text property
    public String getTitleText() { return titleLabelProperty.get().getText(); }
    public void setTitleText(String text) { titleLabelProperty.get().setText(text); }
    public StringProperty titleTextProperty() { return titleLabelProperty.get().textProperty(); }

    public String getMaximumText() { return maximumLabelProperty.get().getText(); }
    public void setMaximumText(String text) { maximumLabelProperty.get().setText(text); }
    public StringProperty maximumTextProperty() { return maximumLabelProperty.get().textProperty(); }

    public String getUsedText() { return usedLabelProperty.get().getText(); }
    public void setUsedText(String text) { usedLabelProperty.get().setText(text); }
    public StringProperty usedTextProperty() { return usedLabelProperty.get().textProperty(); }

    @Override
    protected void layoutChildren() {
        // Geometry is recomputed on every pass, and sizes are truncated to int, so every radius
        // and offset below is a whole pixel.
        Label titleLabel = titleLabelProperty.get();
        Label maximumLabel = maximumLabelProperty.get();
        Label usedLabel = usedLabelProperty.get();
        
        // bounds
        int width = (int)getWidth(),
            height = (int)getHeight();
        
        // text heights/widths
        int labelHeight = (int)titleLabel.prefHeight(-1);
        
        // column dimension
        int columnWidth = width,
            columnHeight = height - (labelHeight),
            rx = columnWidth / 2,
            ry = (int)(columnHeight * TOP_HEIGHT),
            radiusY = (int)(ry / 2d),
            fillHeight = (int)((columnHeight - ry) * (1 - value.get()));

        /**********************************************
         *
         * Gauge top/bottom, scaled to width and height
         *
         *********************************************/
        
        this.top.setCenterX(rx);
        // With width 100, height 220 and a 20-high title, columnHeight is 200, rx 50, ry (int)(200
        // * 0.08) = 16 and radiusY 8, so the top ellipse is centred at y 8 and the bottom one at y
        // 192.
        this.top.setCenterY(radiusY);
        this.top.setRadiusX(columnWidth / 2);
        this.top.setRadiusY(radiusY);

        this.bottom.setCenterX(rx);
        this.bottom.setCenterY(columnHeight - radiusY);
        this.bottom.setRadiusX(columnWidth / 2);
        this.bottom.setRadiusY(radiusY);

        // Both arcs sweep the same way, so the path runs over the upper half of the top ellipse
        // and back along the lower half of the bottom one, outlining the whole silhouette.
        this.tube.getElements().setAll(
            new MoveTo(0, radiusY),
            new ArcTo(rx, radiusY, 180, columnWidth, radiusY, false, true),
            new LineTo(columnWidth, columnHeight - radiusY),
            new ArcTo(rx, radiusY, 180, 0, columnHeight - radiusY, false, true),
            new ClosePath()
        );

        /**********************************************
         *
         * Gauge fill top/bottom, scaled to width and height
         *
         *********************************************/
        
        this.fillTop.setCenterX(rx);
        // fillHeight is (columnHeight - ry) * (1 - value): value 0.5 gives 184 * 0.5 = 92 and a
        // fill top centre at 100, value 1 puts it on the top ellipse and value 0 on the bottom
        // one.
        this.fillTop.setCenterY(fillHeight + radiusY);
        this.fillTop.setRadiusX(columnWidth / 2);
        this.fillTop.setRadiusY(radiusY);

        this.fillBottom.setCenterX(rx);
        this.fillBottom.setCenterY(columnHeight - radiusY);
        this.fillBottom.setRadiusX(columnWidth / 2);
        this.fillBottom.setRadiusY(radiusY);

        // Same outline as the tube but starting at the fill level, so its upper half-ellipse lies
        // under fillTop.
        this.fillTube.getElements().setAll(
            new MoveTo(0, fillHeight + radiusY),
            new ArcTo(rx, radiusY, 180, columnWidth, fillHeight + radiusY, false, true),
            new LineTo(columnWidth, columnHeight - radiusY),
            new ArcTo(rx, radiusY, 180, 0, columnHeight - radiusY, false, true),
            new ClosePath()
        );

        // Size titleLabel.
        titleLabel.setPrefWidth(width);
        // Pinning the title's width to the region width lets its centre alignment centre the text
        // under the cylinder.
        titleLabel.setMinWidth(width);
        titleLabel.setMaxWidth(width);
        
        // Only exactly zero hides the fill; any other value, negatives included, shows the shapes
        // and gets a colour.
        if(value.get() == 0) {
            this.fillTube.setVisible(false);
            this.fillBottom.setVisible(false);
            this.fillTop.setVisible(false);
        } else {
            this.fillTube.setVisible(true);
            this.fillBottom.setVisible(true);
            this.fillTop.setVisible(true);

            Color errorC = errorColor.get();
            Color warningC = warningColor.get();
            Color normalC = normalColor.get();
            Color bColor = normalC;
            
            // Bands are tested from the top down, so the error tests win; with the default levels,
            // above 0.75 is error colour, above 0.45 up to 0.65 is warning, and 0.35 or less stays
            // normal.
            if(value.get() > (errorLevel.get() + 0.05)) {
                bColor = errorC;
            } else if(value.get() > (errorLevel.get() - 0.05)) {
                // The fraction runs from 0 at errorLevel - 0.05 to 2 at errorLevel + 0.05, and
                // Color.interpolate clamps it at 1, so full error colour is reached at errorLevel
                // itself; value 0.675 with the default 0.7 gives 0.5, halfway.
                bColor = warningC.interpolate(errorC, (value.get() - (errorLevel.get() - 0.05))/0.05d);
            } else if(value.get() > (warningLevel.get() + 0.05)) {
                bColor = warningC;
            } else if(value.get() > (warningLevel.get() - 0.05)) {
                // The same blend from normal to warning reaches full warning at warningLevel;
                // value 0.375 with the default 0.4 gives 0.5.
                bColor = normalC.interpolate(warningC, (value.get() - (warningLevel.get() - 0.05))/0.05d);
            }
            
            String bwc = ColorHelper.getWebColor(bColor);
            // An inline -fx-base outranks stylesheet values for these shapes, and setStyle
            // replaces any inline style set on them before.
            this.fillTube.setStyle("-fx-base:" + bwc + ";");
            this.fillBottom.setStyle("-fx-base:" + bwc + ";");
            this.fillTop.setStyle("-fx-base:" + bwc + ";");
        }

        // place the maximum and used labels
        double maxWidth = maximumLabel.prefWidth(-1);
        double maxHeight = maximumLabel.prefHeight(-1);

        double usedWidth = usedLabel.prefWidth(-1);
        double usedHeight = usedLabel.prefHeight(-1);

        // These bounds come from the shapes updated earlier in this pass, so label placement must
        // stay after the geometry code; each is the lower edge of its ellipse.
        double maxStartY = top.getLayoutBounds().getMaxY();
        double usedStartY = fillTop.getLayoutBounds().getMaxY();
        double bottomMaxY = bottom.getLayoutBounds().getMaxY();
        
        double actualLayoutMaxX = (width - maxWidth)/2;
        double actualLayoutMaxY = maxStartY;
        
        double actualLayoutUsedX = (width - usedWidth)/2;
        double actualLayoutUsedY;

        // The used label normally starts at the fill top's lower edge; if it would pass the bottom
        // ellipse's lower edge it is pushed up to end there, and if it would start inside the
        // maximum label it is pushed below it, with the bottom rule taking precedence. A 17-high
        // label with bottomMaxY 200 and usedStartY 195 lands at 183.
        if(usedStartY + usedHeight > bottomMaxY) {
            // push back up
            actualLayoutUsedY = bottomMaxY - usedHeight;
        } else if(usedStartY < (maxStartY + maxHeight)) {
            actualLayoutUsedY = maxStartY + maxHeight;
        } else {
            actualLayoutUsedY = usedStartY;
        }
        
        layoutInArea(maximumLabel, actualLayoutMaxX, actualLayoutMaxY, maxWidth, maxHeight,
                0, HPos.LEFT, VPos.TOP);
        layoutInArea(usedLabel, actualLayoutUsedX, actualLayoutUsedY, usedWidth, usedHeight,
                0, HPos.LEFT, VPos.TOP);

    }
}
