/*
 * Preference page with two settings: a graph duration picked from a combo box and a connection
 * count picked on a slider from 1 to 5. The constructor builds the layout through jbInit. onEntry
 * loads the stored values into the widgets and onExit writes them back. Duration is stored as
 * minutes in DBConfig under INSTANCE_VIEWER_GRAPH_DURATION. The count goes into a preferences hash
 * structure through the nested EngineHSA, keyed by a type id and a property name.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.preference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsArb;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.ide.config.Preferences;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.data.HashStructureAdapter;

public class PreferencePanel extends DefaultTraversablePanel
{

	private static final long serialVersionUID = 0;

	/**
	 * Combo box items: each pairs a localized label, shown through toString, with the minutes
	 * value that is persisted in DBConfig.
	 */
	private enum GraphDuration
	{
		TWO_MINUTES( DbaMetricsArb.getString( "PREFERENCES_TWO_MINUTES" ), 2 ),
		FIVE_MINUTES( DbaMetricsArb.getString( "PREFERENCES_FIVE_MINUTES" ), 5 ),
		TEN_MINUTES( DbaMetricsArb.getString( "PREFERENCES_TEN_MINUTES" ), 10 ),
		THIRTY_MINUTES( DbaMetricsArb.getString( "PREFERENCES_THIRTY_MINUTES" ), 30 ),
		SIXTY_MINUTES( DbaMetricsArb.getString( "PREFERENCES_SIXTY_MINUTES" ), 60 );

		private final String tag;
		private final int minutes;

		private GraphDuration( final String t, final int m )
		{
			tag = t;
			minutes = m;
		}

		@Override
		public String toString()
		{
			return tag;
		}

		int toMinutes()
		{
			return minutes;
		}

		/**
		 * Maps stored minutes back to a constant; any value other than 2, 5, 10, 30 or 60, such as
		 * 0 or 15, falls back to TWO_MINUTES.
		 */
		static GraphDuration fromMinutes( final int m )
		{
			switch( m )
			{
				case 2: return TWO_MINUTES;
				case 5: return FIVE_MINUTES;
				case 10: return TEN_MINUTES;
				case 30: return THIRTY_MINUTES;
				case 60: return SIXTY_MINUTES;
				default: return TWO_MINUTES;
			}
		}
	}

	private JComboBox durationCombo = new JComboBox();
	/**
	 * Slider bounds are 1 and 5; JSlider clamps values set outside that range, so a stored 8 would
	 * show as 5.
	 */
	private JSlider poolSizeSlider = new JSlider(1, 5);

	@Override
	public void onEntry( TraversableContext context ) 
	{
		final GraphDuration d = GraphDuration.fromMinutes( DBConfig.getInstance(context).getInt( "INSTANCE_VIEWER_GRAPH_DURATION" ) );
		durationCombo.setSelectedItem(d);

		// Reads connectionCount for the sql/DbSql type id, and uses 1 when nothing is stored under
		// that key.
		final int c = new EngineHSA().getInt( DXIds.newTypeId("sql", "DbSql"), "connectionCount", 1 );
		poolSizeSlider.setValue( c );
	}

	@Override
	public void onExit( TraversableContext context ) throws TraversalException 
	{
		// The cast holds because jbInit fills the combo with GraphDuration constants only.
		DBConfig.getInstance(context).putInt( "INSTANCE_VIEWER_GRAPH_DURATION", ((GraphDuration)durationCombo.getSelectedItem()).toMinutes() );

		// A new adapter is made on each call; it wraps whatever findOrCreate returns for the
		// DXService package name, the same lookup onEntry uses, so the value is written under the
		// key onEntry reads.
		final EngineHSA config = new EngineHSA();
		config.putInt( DXIds.newTypeId("sql", "DbSql"), "connectionCount", poolSizeSlider.getValue() );
	}

	private void jbInit() throws Exception 
	{
		setLayout(new GridBagLayout());
		durationCombo.addItem(GraphDuration.TWO_MINUTES);
		durationCombo.addItem(GraphDuration.FIVE_MINUTES);
		durationCombo.addItem(GraphDuration.TEN_MINUTES);
		durationCombo.addItem(GraphDuration.THIRTY_MINUTES);
		durationCombo.addItem(GraphDuration.SIXTY_MINUTES);

		// Puts a label on each integer step from 1 to 5.
		poolSizeSlider.setLabelTable( poolSizeSlider.createStandardLabels( 1 ) );
		poolSizeSlider.setPaintLabels( true );

		// The resource string carries a mnemonic marker: stripMnemonic gives the visible text and
		// getMnemonicKeyCode gives the key, both read from the same string.
		final JLabel mLabel = new JLabel(StringUtils.stripMnemonic( DbaMetricsArb.getString( "PREFERENCES_GRAPH_DURATION" ) ) );
		mLabel.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode( DbaMetricsArb.getString( "PREFERENCES_GRAPH_DURATION" ) ) );
		mLabel.setLabelFor(durationCombo);

		add(mLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(durationCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		final JLabel pLabel = new JLabel(StringUtils.stripMnemonic(DbaMetricsArb.getString("PREFERENCES_GRAPH_POOL_SIZE")));
		pLabel.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode( DbaMetricsArb.getString( "PREFERENCES_GRAPH_POOL_SIZE" ) ) );
		pLabel.setLabelFor(poolSizeSlider);

		add(pLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(poolSizeSlider, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		// An empty label spans both columns with weight 1.0 on both axes, so it takes all spare
		// space and keeps the two setting rows pinned to the top.
		add(new JLabel( "" ),   new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, 
				new Insets(0, 0, 0, 0), 0, 0));
	}

	public PreferencePanel()
	{
		setHelpID( "f1_instanceviewerprefs_html" );
		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			// Layout failures are logged, with the first stack frame as the message, instead of
			// being thrown, so the panel is still constructed, possibly incomplete.
			Logger.getLogger( getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
		}
	}

	/**
	 * Typed int access to a preferences hash structure that is found or created under the
	 * DXService package name.
	 */
	private static class EngineHSA
	extends HashStructureAdapter
	{
		EngineHSA()
		{
			super(
				findOrCreate(
					Preferences.getPreferences(),
					DXService.class.getPackage().getName()
				)
			);
		}

		int getInt( final URI t, final String p, final int d )
		{
			return _hash.getInt( getHashKey( t, p ), d );
		}

		void putInt( final URI t, final String p, final int v )
		{
			_hash.putInt( getHashKey( t, p ), v );
		}

		/**
		 * Builds the key from the URI text with every '/' turned into '+', then '#', then the
		 * property; a URI a/b with property p gives a+b#p.
		 */
		private String getHashKey( final URI t, final String p )
		{
			return t.toString().replace( '/', '+' ) + "#" + p;
		}
		
	}
}
