/*
 * A Swing preference page that lets the user choose the graph time window and a pool size from 1
 * to 5. onEntry loads the stored duration from DBConfig and the stored pool size from the IDE
 * preferences into the controls. onExit writes both back. The duration is stored as whole minutes
 * through the GraphDuration enum. The pool size goes through EngineHSA, a preference store found
 * under the package name of DXService, with keys built from a type id and a property name.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.ide.config.Preferences;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.data.HashStructureAdapter;

public class PreferencePanel extends DefaultTraversablePanel
   {
    private static final long                serialVersionUID    = 0L;

    private JComboBox                        durationCombo       = new JComboBox();
    /**
     * The slider's range of 1 to 5 limits the pool size that onExit can save.
     */
    private JSlider                          poolSizeSlider      = new JSlider( 1, 5);

    /**
     * Pairs each localized combo label with its length in minutes. toString gives the label shown
     * in the combo box, and toMinutes gives the number that is stored.
     */
    private enum GraphDuration
       {

        TWO_MINUTES   ( DbInstanceArb.getString( "PREFERENCES_TWO_MINUTES"), 2),
        FIVE_MINUTES  ( DbInstanceArb.getString( "PREFERENCES_FIVE_MINUTES"), 5),
        TEN_MINUTES   ( DbInstanceArb.getString( "PREFERENCES_TEN_MINUTES"), 10),
        THIRTY_MINUTES( DbInstanceArb.getString( "PREFERENCES_THIRTY_MINUTES"), 30),
        SIXTY_MINUTES ( DbInstanceArb.getString( "PREFERENCES_SIXTY_MINUTES"),60);

        private String                   tag;
        private int                      minutes;

        private GraphDuration( String tag, int minutes)
           {

            this.tag     = tag;
            this.minutes = minutes;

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
         * Any stored value other than 2, 5, 10, 30 or 60 falls back to TWO_MINUTES. For example,
         * 15 or 0 would show as two minutes.
         */
        static GraphDuration fromMinutes( int minutes)
           {

            switch( minutes)
               {

                case 2:
                    return TWO_MINUTES;
                case 5:
                    return FIVE_MINUTES;
                case 10:
                    return TEN_MINUTES;
                case 30:
                    return THIRTY_MINUTES;
                case 60:
                    return SIXTY_MINUTES;
                default:
                    return TWO_MINUTES;

               }

           }

       }

    /**
     * Loads the controls from stored settings when the page is opened. A missing pool size reads
     * as the default of 1.
     */
    @Override
    public void onEntry( TraversableContext traversableContext)
       {

        GraphDuration duration;

        duration = GraphDuration.fromMinutes( DBConfig.getInstance( traversableContext).getInt( "INSTANCE_VIEWER_GRAPH_DURATION"));

        durationCombo.setSelectedItem( duration);

        // The same type id and key are used here and in onExit, so reads and writes reach the same
        // preference entry.
        poolSizeSlider.setValue( new EngineHSA().getInt( DXIds.newTypeId( "sql", "DbSql"), "connectionCount", 1));

       }

    @Override
    public void onExit( TraversableContext traversableContext) throws TraversalException
       {

        // The selected GraphDuration is stored as its minute count. For example, FIVE_MINUTES is
        // saved as 5, and fromMinutes turns it back on the next entry.
        DBConfig.getInstance( traversableContext).putInt( "INSTANCE_VIEWER_GRAPH_DURATION", ((GraphDuration)durationCombo.getSelectedItem()).toMinutes());

        new EngineHSA().putInt( DXIds.newTypeId( "sql", "DbSql"), "connectionCount", poolSizeSlider.getValue());

       }

    
    /**
     * Builds a two-column grid: labels sit in column 0 with no stretch, and the controls sit in
     * column 1 with horizontal weight 1 so they take the extra width.
     */
    private void jbInit() throws Exception
       {

        this.setLayout( new GridBagLayout());

        durationCombo.addItem( GraphDuration.TWO_MINUTES);
        durationCombo.addItem( GraphDuration.FIVE_MINUTES);
        durationCombo.addItem( GraphDuration.TEN_MINUTES);
        durationCombo.addItem( GraphDuration.THIRTY_MINUTES);
        durationCombo.addItem( GraphDuration.SIXTY_MINUTES);

        // Standard labels with an increment of 1 put a tick label at each value from 1 to 5.
        poolSizeSlider.setLabelTable( poolSizeSlider.createStandardLabels(  1));
        poolSizeSlider.setPaintLabels( true); 

        add( new JLabel( DbInstanceArb.getString( "PREFERENCES_GRAPH_DURATION")), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 0, 0));
        add( durationCombo, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));

        add( new JLabel( DbInstanceArb.getString( "PREFERENCES_GRAPH_POOL_SIZE")), new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 0, 0));
        add( poolSizeSlider, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));

        // This empty label spans both columns and takes all the vertical weight, which pushes the
        // two rows to the top.
        add( new JLabel( ""), new GridBagConstraints( 0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));

       }

    /**
     * Any exception from building the layout is logged at WARNING level, with the first stack
     * frame as the message, instead of being thrown. The panel is still created in that case,
     * though it may be incomplete.
     */
    public PreferencePanel()
       {
        
        setHelpID( "f1_instanceviewerprefs_html");

        try
           {

            jbInit();

           }
        catch( Exception e)
           {

            Logger.getLogger( getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e);

           }

       }
    
    /**
     * Gives access to the preference hash structure stored under the DXService package name,
     * creating it if needed. Values are read and written with keys built by getHashKey.
     */
    private static class EngineHSA extends HashStructureAdapter
       {

        EngineHSA()
           {

            super( findOrCreate( Preferences.getPreferences(), DXService.class.getPackage().getName()));

           }

        int getInt( URI protocol, String key, int defaultValue)
           {

            return _hash.getInt( getHashKey( protocol, key), defaultValue);

           }

        void putInt( URI protocol, String key, int value)
           {

            _hash.putInt( getHashKey( protocol, key), value);

           }

        private String getHashKey( URI protocol, String key)
           {

            // Slashes in the type id are replaced with '+', and the key is appended after '#'. For
            // example, a URI "a/b" with key "connectionCount" gives "a+b#connectionCount".
            return protocol.toString().replace( '/', '+') + "#" + key;

           }

       }

   }
