package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * Region that draws a thin frame over its full bounds, with an optional title and an optional
 * content region inside margins. The title runs along the top edge, or is rotated along the left
 * edge when titleVertical is set. Children are kept in the order frame, title label, content.
 */
public class LabelledPanel extends Region {

    //
    // Properties
    //
    private final ObjectProperty<Region> contentProperty = new SimpleObjectProperty<Region>(this, "content");
    private final DoubleProperty contentMarginProperty;
    private final DoubleProperty titleLabelStartInsetProperty;
    private final DoubleProperty titleLabelHeadInsetProperty;
    private final DoubleProperty titleLabelTailInsetProperty;
    private final BooleanProperty titleVerticalProperty;
    private final ReadOnlyObjectProperty<Rectangle> rectangleProperty;
    private final ReadOnlyObjectProperty<Label> titleLabelProperty;

    //
    //Constructor
    //
    
    public LabelledPanel()
    {

        // This listener relies on that child order. Old content is always at index 2 because the
        // frame and label are placed first, so adding any other child before the content would
        // make this remove the wrong node.
        contentProperty.addListener((value, oldValue, newValue) ->
        {

            if (oldValue != null)
                // "Remove" old content, if any
                getChildren().remove(2);
            if (newValue != null)
                // "Add" new content, if any
                getChildren().add(newValue);
        });

        // Each margin or inset property requests a new layout when it changes, so calling a setter
        // is enough to move and resize the children. The defaults are margin 3, start inset 3, and
        // head and tail insets 1.
        contentMarginProperty = new SimpleDoubleProperty(this, "contentMargin", 3)
        {
            @Override
            protected void invalidated()
            {

                requestLayout();
            }
        };
        titleLabelStartInsetProperty = new SimpleDoubleProperty(this, "titleLabelStartInset", 3)
        {
            @Override
            protected void invalidated()
            {

                requestLayout();
            }
        };
        titleLabelHeadInsetProperty = new SimpleDoubleProperty(this, "titleLabelHeadInset", 1)
        {
            @Override
            protected void invalidated()
            {

                requestLayout();
            }
        };
        titleLabelTailInsetProperty = new SimpleDoubleProperty(this, "titleLabelTailInset", 1)
        {
            @Override
            protected void invalidated()
            {

                requestLayout();
            }
        };
        titleVerticalProperty = new SimpleBooleanProperty(this, "titleVertical", false)
        {
            @Override
            protected void invalidated()
            {

                requestLayout();
            }
        };
        // These hold fixed instances that nothing here replaces, and the rest of the class reads
        // them without null checks.
        rectangleProperty = new SimpleObjectProperty<Rectangle>(new Rectangle());
        titleLabelProperty = new SimpleObjectProperty<Label>(new Label());

        // Get children
        Rectangle rectangle = rectangleProperty.get();
        Label label = titleLabelProperty.get();

        // Configure rectangular frame
        rectangle.setStroke(Color.BLACK);
        // Drawing the stroke inside keeps the 0.5 frame within the rectangle's bounds.
        // layoutChildren sizes the rectangle to the whole panel, so the frame is not clipped at
        // the edges.
        rectangle.setStrokeType(StrokeType.INSIDE);
        rectangle.setStrokeWidth(0.5d);

        // Ensure arcWidth always equals arcHeight
        rectangle.arcHeightProperty().addListener((value, oldValue, newValue) -> rectangle.setArcWidth(newValue.doubleValue()));

        // Configure title label
        label.getStyleClass().add("title-label");

        // Set style class(es)
        rectangle.getStyleClass().add("rectangle");
        // Style class hooks for CSS on the panel, the frame and the title.
        getStyleClass().add("labelled-panel");

        // Display children
        getChildren().setAll(rectangle, label);
    }

    //
    // Public methods
    //

    public final void setContent(Region content)
    {

        contentProperty.set(content);
    }

    public final Region getContent()
    {

        return contentProperty.get();
    }

    public final ObjectProperty<Region> contentProperty()
    {

        return contentProperty;
    }

    public final void setContentMargin(double value)
    {

        contentMarginProperty.setValue(value);
    }

    public final double getContentMargin()
    {

        return contentMarginProperty.getValue();
    }

    public final DoubleProperty contentMarginProperty()
    {

        return contentMarginProperty;
    }

    public final void setTitleLabelStartInset(double value)
    {

        titleLabelStartInsetProperty.setValue(value);
    }

    public final double getTitleLabelStartInset()
    {

        return titleLabelStartInsetProperty.getValue();
    }

    public final DoubleProperty titleLabelStartInsetProperty()
    {

        return titleLabelStartInsetProperty;
    }

    public final void setTitleLabelHeadInset(double value)
    {

        titleLabelHeadInsetProperty.setValue(value);
    }

    public final double getTitleLabelHeadInset()
    {

        return titleLabelHeadInsetProperty.getValue();
    }

    public final DoubleProperty titleLabelHeadInsetProperty()
    {

        return titleLabelHeadInsetProperty;
    }

    public final void setTitleLabelTailInset(double value)
    {

        titleLabelTailInsetProperty.setValue(value);
    }

    public final double getTitleLabelTailInset()
    {

        return titleLabelTailInsetProperty.getValue();
    }

    public final DoubleProperty titleLabelTailInsetProperty()
    {

        return titleLabelTailInsetProperty;
    }

    public final void setTitleVertical(boolean vertical)
    {

        titleVerticalProperty.setValue(vertical);
    }

    public final boolean isTitleVertical()
    {

        return titleVerticalProperty.getValue();
    }

    public final BooleanProperty titleVerticalProperty()
    {

        return titleVerticalProperty;
    }

    public Rectangle getRectangle()
    {

        return rectangleProperty.get();
    }

    public ReadOnlyObjectProperty<Rectangle> rectangleProperty()
    {

        return rectangleProperty;
    }

    public Label getTitleLabel()
    {

        return titleLabelProperty.get();
    }

    public ReadOnlyObjectProperty<Label> titleLabelProperty()
    {

        return titleLabelProperty;
    }

    //
    // Overridden protected methods
    //

    @Override
    protected double computeMinWidth(double height)
    {

        double w = 0.0;

        // Determine contentMargin, titleLabelStartInset, titleLabelHeadInset and titleLabelTailInset
        double cm = getContentMargin();
        double tlsi = getTitleLabelStartInset();
        double tlhi = getTitleLabelHeadInset();
        double tlti = getTitleLabelTailInset();

        // Determine whether title label is present and, if so, its minimum width
        boolean labelPresent = isLabelPresent();
        double tlmw = labelPresent ? labelMinWidth() : 0;

        // Determine whether content is present and, if so, its minimum width
        boolean contentPresent = isContentPresent();
        double cmw = contentPresent ? contentMinWidth() : 0;

        // A vertical title sits beside the content, so both widths add up. A horizontal title sits
        // above the content, so only the content and both margins count, and a title wider than
        // that is not allowed for. With the defaults, a title 16 thick and content 100 wide give
        // 16 + 100 + 1 + 1 + 3 = 121. This matches layoutChildren, where content starts at 18 and
        // ends 3 short of the edge. With neither a title nor content the result is 0.
        if (isTitleVertical())
        {
            if (labelPresent && contentPresent)
                // LabelledPanel is, thus, "fully" populated
                // Width = TitleLabel.width + TitleLabelHeadInset + TitleLabelTailInset + ContentMargin + Content.width
                w = tlmw + cmw + tlhi + tlti + cm;
            else if (labelPresent || contentPresent)
                // LabelledPanel is, thus, "partially" populated
                if (labelPresent)
                    // Only a title label is present
                    // Width = TitleLabel.width + TitleLabelHeadInset + TitleLabelTailInset
                    w = tlmw + tlhi + tlti;
                else
                    // Only content is present
                    // Width = ContentMargin + Content.width + ContentMargin
                    w = cmw + (2.0d * cm);
        }
        else
        {
            // Shared
            if (contentPresent)
                // Width = ContentMargin + Content.width + ContentMargin
                w = cmw + (2.0d * cm);
            else if (labelPresent)
                // Only a title label is present
                // Width = TitleLabelStartInset + TitleLabel.width + TitleLabelStartInset
                w = tlmw + (2.0d * tlsi);
        }

        // Return to caller
        return w;
    }

    /**
     * Mirrors computeMinWidth using preferred sizes. Keep the branches of the two methods
     * identical.
     */
    @Override
    protected double computePrefWidth(double height)
    {

        double w = 0.0;

        // Determine contentMargin, titleLabelStartInset, titleLabelHeadInset and titleLabelTailInset
        double cm = getContentMargin();
        double tlsi = getTitleLabelStartInset();
        double tlhi = getTitleLabelHeadInset();
        double tlti = getTitleLabelTailInset();

        // Determine whether title label is present and, if so, its preferred width
        boolean labelPresent = isLabelPresent();
        double tlpw = labelPresent ? labelPrefWidth() : 0;

        // Determine whether content is present and, if so, its preferred width
        boolean contentPresent = isContentPresent();
        double cpw = contentPresent ? contentPrefWidth() : 0;

        if (isTitleVertical())
        {
            if (labelPresent && contentPresent)
                // LabelledPanel is, thus, "fully" populated
                // Width = TitleLabel.width + TitleLabelHeadInset + TitleLabelTailInset + ContentMargin + Content.width
                w = tlpw + cpw + tlhi + tlti + cm;
            else if (labelPresent || contentPresent)
                // LabelledPanel is, thus, "partially" populated
                if (labelPresent)
                    // Only a title label is present
                    // Width = TitleLabel.width + TitleLabelHeadInset + TitleLabelTailInset
                    w = tlpw + tlhi + tlti;
                else
                    // Only content is present
                    // Width = ContentMargin + Content.width + ContentMargin
                    w = cpw + (2.0d * cm);
        }
        else
        {
            // Shared
            if (contentPresent)
                // Width = ContentMargin + Content.width + ContentMargin
                w = cpw + (2.0d * cm);
            else if (labelPresent)
                // Only a title label is present
                // Width = TitleLabelStartInset + TitleLabel.width + TitleLabelStartInset
                w = tlpw + (2.0d * tlsi);
        }

        // Return to caller
        return w;
    }

    /**
     * Heights are the transpose of widths. A horizontal title stacks above the content and adds to
     * the height. A vertical title lies beside the content, so only the content and both margins
     * count.
     */
    @Override
    protected double computeMinHeight(double width)
    {

        double h = 0.0;

        // Determine contentMargin, titleLabelStartInset, titleLabelHeadInset and titleLabelTailInset
        double cm = getContentMargin();
        double tlsi = getTitleLabelStartInset();
        double tlhi = getTitleLabelHeadInset();
        double tlti = getTitleLabelTailInset();

        // Determine whether title label is present and, if so, its minimum height
        boolean labelPresent = isLabelPresent();
        double tlmh = labelPresent ? labelMinHeight() : 0;

        // Determine whether content is present and, if so, its minimum height
        boolean contentPresent = isContentPresent();
        double cmh = contentPresent ? contentMinHeight() : 0;

        if (!isTitleVertical())
        {
            if (labelPresent && contentPresent)
                // LabelledPanel is, thus, "fully" populated
                // Height = TitleLabel.height + TitleLabelStartInset + TitleLabelTailInset + ContentMargin + Content.height
                h = tlmh + cmh + tlsi + tlti + cm;
            else if (labelPresent || contentPresent)
                // LabelledPanel is, thus, "partially" populated
                if (labelPresent)
                    // Only a title label is present
                    // Height = TitleLabel.height + TitleLabelStartInset + TitleLabelTailInset
                    h = tlmh + tlsi + tlti;
                else
                    // Only content is present
                    // Height = ContentMargin + Content.height + ContentMargin
                    h = cmh + (2.0d * cm);
        }
        else
        {
            // Shared
            if (contentPresent)
                // Height = ContentMargin + Content.height + ContentMargin
                h = cmh + (2.0d * cm);
            else if (labelPresent)
                // Only a title label is present
                // Height = TitleLabelHeadInset + TitleLabel.height + TitleLabelHeadInset
                h = tlmh + (2.0d * tlhi);
        }

        // Return to caller
        return h;
    }

    /**
     * Mirrors computeMinHeight using preferred sizes. Keep the branches of the two methods
     * identical.
     */
    @Override
    protected double computePrefHeight(double width)
    {

        double h = 0.0;

        // Determine contentMargin, titleLabelStartInset, titleLabelHeadInset and titleLabelTailInset
        double cm = getContentMargin();
        double tlsi = getTitleLabelStartInset();
        double tlhi = getTitleLabelHeadInset();
        double tlti = getTitleLabelTailInset();

        // Determine whether title label is present and, if so, its preferred height
        boolean labelPresent = isLabelPresent();
        double tlph = labelPresent ? labelPrefHeight() : 0;

        // Determine whether content is present and, if so, its preferred height
        boolean contentPresent = isContentPresent();
        double cph = contentPresent ? contentPrefHeight() : 0;

        if (!isTitleVertical())
        {
            if (labelPresent && contentPresent)
                // LabelledPanel is, thus, "fully" populated
                // Height = TitleLabel.height + TitleLabelStartInset + TitleLabelTailInset + ContentMargin + Content.height
                h = tlph + cph + tlsi + tlti + cm;
            else if (labelPresent || contentPresent)
                // LabelledPanel is, thus, "partially" populated
                if (labelPresent)
                    // Only a title label is present
                    // Height = TitleLabel.height + TitleLabelStartInset + TitleLabelTailInset
                    h = tlph + tlsi + tlti;
                else
                    // Only content is present
                    // Height = ContentMargin + Content.height + ContentMargin
                    h = cph + (2.0d * cm);
        }
        else
        {
            // Shared
            if (contentPresent)
                // Height = ContentMargin + Content.height + ContentMargin
                h = cph + (2.0d * cm);
            else if (labelPresent)
                // Only a title label is present
                // Height = TitleLabelHeadInset + TitleLabel.height + TitleLabelHeadInset
                h = tlph + (2.0d * tlhi);
        }

        // Return to caller
        return h;
    }

    /**
     * Places the frame over the whole panel, then the title at its insets, then the content in the
     * space left over.
     */
    @Override
    protected void layoutChildren()
    {

        // Determine width and height
        double wd = getWidth();
        double hd = getHeight();

        // Get children
        Rectangle rectangle = rectangleProperty.get();
        Label label = titleLabelProperty.get();

        // Configure rectangular frame
        rectangle.setWidth(wd);
        rectangle.setHeight(hd);

        // Determine contentMargin, titleLabelStartInset, titleLabelHeadInset and titleLabelTailInset
        double cm = getContentMargin();
        double tlsi = getTitleLabelStartInset();
        double tlhi = getTitleLabelHeadInset();
        double tlti = getTitleLabelTailInset();

        // Determine whether title label is present and, if so, its preferred width and height
        boolean labelPresent = isLabelPresent();
        // Hiding the label instead of removing it keeps the content at child index 2, which the
        // content listener depends on.
        label.setVisible(labelPresent);
        double tlpw = labelPresent ? labelPrefWidth() : 0;
        double tlph = labelPresent ? labelPrefHeight() : 0;

        // Determine whether title label is vertical
        boolean titleVertical = isTitleVertical();

        if (labelPresent)
        {
            // Title label is present; thus, "layout" it
            double tlx = titleVertical ? tlhi : tlsi;
            double tly = titleVertical ? tlsi : tlhi;
            if (titleVertical)
            {
                // Vertical title label; thus rotate it and "position" it as such
                label.setRotate(-90.0d);
                // Rotation turns about the node's centre. The unrotated box is text length (tlph)
                // by thickness (tlpw), so it is shifted by half the size difference. For example,
                // a title 60 long and 16 thick gets its box at x - 22, y + 22. Once turned by -90
                // degrees, it covers x to x + 16 and y to y + 60.
                layoutInArea(label, tlx + ((tlpw - tlph) / 2.0d), tly + ((tlph - tlpw) / 2.0d), tlph, tlpw, 0.0d, HPos.LEFT, VPos.TOP);
            }
            else
            {
                // Horizontal title label
                label.setRotate(0.0d);
                layoutInArea(label, tlx, tly, tlpw, tlph, 0.0d, HPos.LEFT, VPos.TOP);
            }
        }

        // Determine whether content is present
        Region content = getContent();
        if (content != null)
        {
            // Content is present; thus, "layout" it
            double cx; // = contentX
            double cy; // = contentY
            if (labelPresent)
            {
                // Title label present; thus, "reduce" size of content accordingly
                cx = titleVertical ? tlpw + tlhi + tlti : cm;
                cy = titleVertical ? cm : tlph + tlhi + tlti;
            }
            else
                // No title label present; thus, "preserve" size of content
                cx = cy = cm;
            // Width and height are what remains after the offsets and the far margin, for example
            // 121 - 18 - 3 = 100.
            layoutInArea(content, cx, cy, wd - cx - cm, hd - cy - cm, 0.0d, HPos.LEFT, VPos.TOP);
        }
    }

    //
    // Private helper methods
    //

    private boolean isLabelPresent()
    {

        Label label = titleLabelProperty.get();
        // A null or empty text counts as no title. The label is then hidden and takes no space in
        // any size calculation.
        return label.getText() != null && !label.getText().equals("");
    }

    /**
     * These helpers report the title's on-screen extent. A vertical label is rotated, so its width
     * and height are swapped here. The -1 passes no constraint in the other dimension.
     */
    private double labelPrefHeight()
    {

        Label label = titleLabelProperty.get();
        return isTitleVertical() ? label.prefWidth(-1.0d) : label.prefHeight(-1.0d);
    }

    private double labelPrefWidth()
    {

        Label label = titleLabelProperty.get();
        return isTitleVertical() ? label.prefHeight(-1.0d) : label.prefWidth(-1.0d);
    }

    private double labelMinHeight()
    {

        Label label = titleLabelProperty.get();
        return isTitleVertical() ? label.minWidth(-1.0d) : label.minHeight(-1.0d);
    }

    private double labelMinWidth()
    {

        Label label = titleLabelProperty.get();
        return isTitleVertical() ? label.minHeight(-1.0d) : label.minWidth(-1.0d);
    }

    private boolean isContentPresent()
    {

        return getContent() != null;
    }

    /**
     * These return 0 without content, although callers check isContentPresent first.
     */
    private double contentPrefHeight()
    {

        Node content = getContent();
        return content != null ? content.prefHeight(-1.0d) : 0.0d;
    }

    private double contentPrefWidth()
    {

        Node content = getContent();
        return content != null ? content.prefWidth(-1.0d) : 0.0d;
    }

    private double contentMinHeight()
    {

        Node content = getContent();
        return content != null ? content.minHeight(-1.0d) : 0.0d;
    }

    private double contentMinWidth()
    {

        Node content = getContent();
        return content != null ? content.minWidth(-1.0d) : 0.0d;
    }
}
