/*
 * Sets tick spacing on time-series axes from the graph duration preference, which is read once
 * when the visitor is constructed.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.preference;

import javafx.util.Duration;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.metrics.facet.TimeSeriesAxisProperties;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.TemplateObjectVisitor;

public class PreferenceVisitor
implements TemplateObjectVisitor<TimeSeriesAxisProperties>
{
	private final Duration timeAxisTickInterval;
	private final int timeAxisTickIntervalCount;

	public PreferenceVisitor()
	{
		int duration = DBConfig.getInstance().getInt( "INSTANCE_VIEWER_GRAPH_DURATION" );
	    // Each band makes interval times count equal the duration: 30 s × 4 = 2 min, 1 min × 5 =
	    // 5, 2 × 5 = 10, 5 × 6 = 30, 10 × 6 = 60. Values in between fall into the next larger
	    // band, and 0 or less goes to the first.
	    if (duration <= 2)
	    {
	    	timeAxisTickInterval = Duration.seconds(30.0d);
	    	timeAxisTickIntervalCount = 4;
	    }
	    else if (duration <= 5)
	    {
	    	timeAxisTickInterval = Duration.minutes(1.0d);
	    	timeAxisTickIntervalCount = 5;
	    }
	    else if (duration <= 10)
	    {
	    	timeAxisTickInterval = Duration.minutes(2.0d);
	    	timeAxisTickIntervalCount = 5;
	    }
	    else if (duration <= 30)
	    {
	    	timeAxisTickInterval = Duration.minutes(5.0d);
	    	timeAxisTickIntervalCount = 6;
	    }
	    else 
	    {
	    	timeAxisTickInterval = Duration.minutes(10.0d);
	    	timeAxisTickIntervalCount = 6;
	    }
	}

	public Class<TimeSeriesAxisProperties> getType()
	{
		return TimeSeriesAxisProperties.class;
	}

	@Override
	public void onVisit( final Context c, final TimeSeriesAxisProperties o )
	{
		// Every visited axis gets the same precomputed values, so a preference change is seen only
		// by visitors constructed after it.
		o.setTickInterval( timeAxisTickInterval );
		o.setTickIntervalCount( timeAxisTickIntervalCount );
	}
}
