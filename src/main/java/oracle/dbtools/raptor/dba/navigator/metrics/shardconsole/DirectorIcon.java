/*
 * Draws a resizable icon of two concentric circles and four arrows from JavaFX shapes. Each shape
 * gets a CSS style class, so its appearance comes from a stylesheet. The constructor adds the six
 * shapes as children once, and layoutChildren recomputes all geometry from the current size on
 * every layout pass. Radius r is half the smaller side, the inner circle has radius 0.8 r, and
 * each arrow is a seven-point polygon sized from 0.8 r.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;

import oracle.dbtools.raptor.metrics.control.LayoutHelper;

public class DirectorIcon extends Region
{
	private final Circle outerCircle  = new Circle();
	private final Circle innerCircle  = new Circle();
	private final Path   northArrow   = new Path();
	private final Path   southArrow   = new Path();
	private final Path   westArrow    = new Path();
	private final Path   eastArrow    = new Path();

	public DirectorIcon()
	{
		getStyleClass().add( "director-icon" ); //$NON-NLS-1$

		outerCircle.getStyleClass().add( "outer-circle" ); //$NON-NLS-1$
		innerCircle.getStyleClass().add( "inner-circle" ); //$NON-NLS-1$

		northArrow.getStyleClass().add( "north-arrow" ); //$NON-NLS-1$
		southArrow.getStyleClass().add( "south-arrow" ); //$NON-NLS-1$
		westArrow .getStyleClass().add( "west-arrow"  ); //$NON-NLS-1$
		eastArrow .getStyleClass().add( "east-arrow"  ); //$NON-NLS-1$

		// Child order sets paint order: the outer circle is painted first and the arrows last, on
		// top.
		getChildren().setAll( new Node[] { outerCircle, innerCircle, northArrow, southArrow, westArrow, eastArrow } );
	}

	/**
	 * An unbounded maximum lets a parent pane stretch the icon to any width; computeMaxHeight does
	 * the same for height.
	 */
	@Override
	protected double computeMaxWidth( final double height )
	{
		return Double.MAX_VALUE;
	}

	@Override
	protected double computeMaxHeight( final double width )
	{
		return Double.MAX_VALUE;
	}

	@Override
	protected void layoutChildren()
	{
		final LayoutHelper layoutHelper = new LayoutHelper( this );

		final double w = layoutHelper.width();
		final double h = layoutHelper.height();
		final double cx = 0.5 * w;
		final double cy = 0.5 * h;
		// Taking the smaller half keeps the circle inside the box; for 100 by 60 this gives cx 50,
		// cy 30 and r 30.
		final double r = Math.min( cx, cy );

		layoutCircle( outerCircle, cx, cy, r );
		layoutCircle( innerCircle, cx, cy, 0.8 * r );

		// The vertical helpers shift their y back by the radius argument, to the region centre,
		// while the horizontal ones work from the point passed. With r' = 0.8 r, north spans 0.232
		// r to 0.664 r below centre with its tip lowest, and south mirrors it above. West spans
		// 0.664 r to 0.232 r left of centre with its tip nearest the centre, and east mirrors it
		// on the right.
		layoutDownArrow(  northArrow, cx, cy + 0.8 * r, 0.8 * r );
		layoutUpArrow(    southArrow, cx, cy - 0.8 * r, 0.8 * r );
		layoutLeftArrow(  westArrow,  cx - 0.8 * r, cy, 0.8 * r );
		layoutRightArrow( eastArrow,  cx + 0.8 * r, cy, 0.8 * r );
	}

	private void layoutCircle( final Circle circle, final double cx, final double cy, final double r )
	{
		circle.setCenterX( cx );
		circle.setCenterY( cy );
		circle.setRadius( r );
	}

	/**
	 * Arrow along +y: a shaft of half-width 0.10 r and length 0.25 r starts 0.29 r past yc, then
	 * barbs widen 0.17 r on each side, and a head 0.29 r long ends at the tip yb.
	 */
	private void layoutDownArrow( final Path path, final double cx, final double cy, final double r )
	{
		final double xc = cx;
		final double yc = cy - r;
		final double xl = xc - 0.10 * r;
		final double xr = xc + 0.10 * r;
		final double yt = yc + 0.29 * r;
		final double xtl = xl - 0.17 * r;
		final double xtr = xr + 0.17 * r;
		final double ybody = yt + 0.25 * r;
		final double xbl = xl;
		final double xbr = xr;
		final double yb = ybody + 0.29 * r;

		path.getElements().setAll( new PathElement[] {
			new MoveTo( xl,  yt      ),
			new LineTo( xr,  yt      ),
			new LineTo( xbr, ybody   ),
			new LineTo( xtr, ybody   ),
			new LineTo( xc,  yb      ),
			new LineTo( xtl, ybody   ),
			new LineTo( xbl, ybody   ),
			new ClosePath()
		} );
	}

	/**
	 * Mirror of layoutDownArrow along -y: yc is cy plus r and every vertical offset is subtracted,
	 * so the tip lies above the base.
	 */
	private void layoutUpArrow( final Path path, final double cx, final double cy, final double r )
	{
		final double xc = cx;
		final double yc = cy + r;
		final double xl = xc - 0.10 * r;
		final double xr = xc + 0.10 * r;
		final double yt = yc - 0.29 * r;
		final double xtl = xl - 0.17 * r;
		final double xtr = xr + 0.17 * r;
		final double ybody = yt - 0.25 * r;
		final double xbl = xl;
		final double xbr = xr;
		final double yb = ybody - 0.29 * r;

		path.getElements().setAll( new PathElement[] {
			new MoveTo( xl,  yt      ),
			new LineTo( xr,  yt      ),
			new LineTo( xbr, ybody   ),
			new LineTo( xtr, ybody   ),
			new LineTo( xc,  yb      ),
			new LineTo( xtl, ybody   ),
			new LineTo( xbl, ybody   ),
			new ClosePath()
		} );
	}

	/**
	 * Same proportions pointing along +x: the base sits 0.17 r right of cx, the shaft ends 0.25 r
	 * further on, and the tip lies 0.29 r beyond that.
	 */
	private void layoutLeftArrow( final Path path, final double cx, final double cy, final double r )
	{
		final double yc = cy;
		final double xl = cx + 0.17 * r;
		final double yt = yc - 0.10 * r;
		final double yb = yc + 0.10 * r;
		final double xbody = xl + 0.25 * r;
		final double ybarbBottom = yb + 0.17 * r;
		final double ybarbTop = yt - 0.17 * r;
		final double xtip = xbody + 0.29 * r;

		path.getElements().setAll( new PathElement[] {
			new MoveTo( xl,    yt          ),
			new LineTo( xl,    yb          ),
			new LineTo( xbody, yb          ),
			new LineTo( xbody, ybarbBottom ),
			new LineTo( xtip,  yc          ),
			new LineTo( xbody, ybarbTop    ),
			new LineTo( xbody, yt          ),
			new ClosePath()
		} );
	}

	/**
	 * Mirror of layoutLeftArrow along -x: the base sits 0.17 r left of cx and the tip is the
	 * leftmost point.
	 */
	private void layoutRightArrow( final Path path, final double cx, final double cy, final double r )
	{
		final double yc = cy;
		final double xr = cx - 0.17 * r;
		final double yt = yc - 0.10 * r;
		final double yb = yc + 0.10 * r;
		final double xbody = xr - 0.25 * r;
		final double ybarbBottom = yb + 0.17 * r;
		final double ybarbTop = yt - 0.17 * r;
		final double xtip = xbody - 0.29 * r;

		path.getElements().setAll( new PathElement[] {
			new MoveTo( xr,    yt          ),
			new LineTo( xr,    yb          ),
			new LineTo( xbody, yb          ),
			new LineTo( xbody, ybarbBottom ),
			new LineTo( xtip,  yc          ),
			new LineTo( xbody, ybarbTop    ),
			new LineTo( xbody, yt          ),
			new ClosePath()
		} );
	}

}
