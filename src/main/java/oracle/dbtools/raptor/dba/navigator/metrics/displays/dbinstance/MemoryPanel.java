/*
 * Fills an SGA summary and three time-series charts for one database connection, and marks the
 * panel as a drilldown to an SGA report. The constructor loads the layout and adds style classes
 * to the outer panel and its four sub-panels. bind must run after that, because it uses the
 * injected fields. For each SGA size, bind listens to a long value, shows it in prefixed bytes in
 * a label and installs blur effects. For each rate it listens to a double value, wraps it in a
 * one-item series list and binds a chart monitor to that list and to the value's availability.
 * Finally it installs a drilldown border and a report link keyed by the connection name.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.binding.NumericBindings;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesItem;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesLineChart;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.BorderMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.InitializingBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.ReportDrilldownMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.TransitionBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.GraphHelper;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXLong;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class MemoryPanel extends LabelledPanel implements PanelObject
   {     
    @FXML
    private LabelledPanel  dbBlockRatePanel;

    @FXML
    private TimeSeriesLineChart       dbBlockRateChart;

    @FXML
    private LabelledPanel  logicalReadsPanel;

    @FXML
    private TimeSeriesLineChart       logicalReadsChart;

    @FXML
    private LabelledPanel  countsPanel;
    
    @FXML
    private LabelledPanel  redoGeneratedPanel;

    @FXML
    private TimeSeriesLineChart       redoGeneratedChart;

    @FXML
    private Label               sgaUsed;
        
    @FXML
    private Label               sgaMaximum;

    @FXML
    private Label               bufferCache;

    @FXML
    private Label               redoBuffers;

    @FXML
    private Label               sharedPool;

    @FXML
    private Label               largePool;
   
    public MemoryPanel()
       {

        // Loading must come before the style-class calls below, because dbBlockRatePanel and the
        // other sub-panels stay null until the layout has been loaded.
        FXMLHelper.load( this);

        // The outer panel takes the container style, while the four inner panels take the content
        // style.
        CSSHelper.addStyleClass( this, PanelStyle.CONTAINER);
        CSSHelper.addStyleClass( dbBlockRatePanel, PanelStyle.CONTENT);
        CSSHelper.addStyleClass( logicalReadsPanel, PanelStyle.CONTENT);
        CSSHelper.addStyleClass( countsPanel, PanelStyle.CONTENT);
        CSSHelper.addStyleClass( redoGeneratedPanel, PanelStyle.CONTENT);
        
       }

    
    /**
     * The variables longValue, doubleValue and items are reassigned for each section. Each binding
     * is made before the variable moves on, so each control stays tied to its own metric.
     */
    @Override
    public void bind(PanelContext context)
       {
        
            SimpleListProperty<TimeSeriesItem>       items;
            String                                   connectionName;
            DXChannel                                channel;
            DXLong                                   longValue;
            DXDouble                                 doubleValue;
        
            connectionName   = context.getConnectionName();
            channel          = context.getChannel();

            /* 
             * SGA Maximum
             */

            longValue = DXValues.listenLong( channel, DXIds.newId( "sql", connectionName, "Db/SGA/Maximum")); 

            // Bindings.format with "%s" turns the prefix-form result into a string expression that
            // the label text can bind to. The same pattern repeats for every SGA label below.
            sgaMaximum.textProperty().bind( Bindings.format( "%s", NumericBindings.toPrefixForm( longValue, "B")));       

            // The initial blur clears once the value is available. The transition blur reacts to
            // each change of the label's text.
            InitializingBlurMixin.install( sgaMaximum, longValue.isAvailable());
            TransitionBlurMixin.install( sgaMaximum, sgaMaximum.textProperty());

            /*
             * SGA Used
             */

            longValue = DXValues.listenLong( channel, DXIds.newId( "sql", connectionName, "Db/SGA/Used")); 

            sgaUsed.textProperty().bind( Bindings.format( "%s", NumericBindings.toPrefixForm( longValue, "B")));       

            InitializingBlurMixin.install( sgaUsed, longValue.isAvailable());
            TransitionBlurMixin.install( sgaUsed, sgaUsed.textProperty());

            /*
             * SGA Buffer Cache
             */

            longValue = DXValues.listenLong( channel, DXIds.newId( "sql", connectionName, "Db/SGA/BufferCache")); 

            bufferCache.textProperty().bind( Bindings.format( "%s", NumericBindings.toPrefixForm( longValue, "B")));       

            InitializingBlurMixin.install( bufferCache, longValue.isAvailable());
            TransitionBlurMixin.install( bufferCache, bufferCache.textProperty());

            /*
             * SGA Redo Buffers
             */

            longValue = DXValues.listenLong( channel, DXIds.newId( "sql", connectionName, "Db/SGA/RedoBuffers")); 

            redoBuffers.textProperty().bind( Bindings.format( "%s", NumericBindings.toPrefixForm( longValue, "B")));       

            InitializingBlurMixin.install( redoBuffers, longValue.isAvailable());
            TransitionBlurMixin.install( redoBuffers, redoBuffers.textProperty());

            /*
             * SGA Shared Pool
             */

            longValue = DXValues.listenLong( channel, DXIds.newId( "sql", connectionName, "Db/SGA/SharedPool")); 

            sharedPool.textProperty().bind( Bindings.format( "%s", NumericBindings.toPrefixForm( longValue, "B")));       

            InitializingBlurMixin.install( sharedPool, longValue.isAvailable());
            TransitionBlurMixin.install( sharedPool, sharedPool.textProperty());

            /*
             * SGA Large Pool
             */

            longValue = DXValues.listenLong( channel, DXIds.newId( "sql", connectionName, "Db/SGA/LargePool")); 

            largePool.textProperty().bind( Bindings.format( "%s", NumericBindings.toPrefixForm( longValue, "B")));       

            InitializingBlurMixin.install( largePool, longValue.isAvailable());
            TransitionBlurMixin.install( largePool, largePool.textProperty());
            
            /*
             * DB Block Rate Time Series 
             */

            doubleValue = DXValues.listenDouble( channel, DXIds.newId( "sql", connectionName, "Db/Indicator/DBBlockChangesPerSecond")); 
            
            // Each chart gets a fresh list. Reusing one list would put all three series on the
            // same chart.
            items = new SimpleListProperty<TimeSeriesItem>( FXCollections.<TimeSeriesItem>observableArrayList());
            
            items.add( new TimeSeriesItem( "DB Block Rate", doubleValue));
            
            // The time axis is set on the monitor before its series are bound.
            GraphHelper.setTimeAxis( dbBlockRateChart.getMonitor());
            
            // The monitor is enabled only while the metric is available, so the chart stays
            // inactive until data arrives.
            dbBlockRateChart.getMonitor().enabledProperty().bind( doubleValue.isAvailable());
            
            dbBlockRateChart.getMonitor().timeSeriesItemsProperty().bind( items);
            
            // For charts, only the initial blur is installed, and it goes on the whole sub-panel;
            // no transition blur is tied to chart updates.
            InitializingBlurMixin.install( dbBlockRatePanel, doubleValue.isAvailable());
            
            /*
             * Logical Reads Time Series 
             */

            doubleValue = DXValues.listenDouble( channel, DXIds.newId( "sql", connectionName, "Db/Indicator/LogicalReadsPerSecond")); 
            
            items = new SimpleListProperty<TimeSeriesItem>( FXCollections.<TimeSeriesItem>observableArrayList());
            
            items.add( new TimeSeriesItem( "Logical Reads", doubleValue));
            
            GraphHelper.setTimeAxis( logicalReadsChart.getMonitor());
            
            logicalReadsChart.getMonitor().enabledProperty().bind( doubleValue.isAvailable());
            
            logicalReadsChart.getMonitor().timeSeriesItemsProperty().bind( items);
            
            InitializingBlurMixin.install( logicalReadsPanel, doubleValue.isAvailable());
            
            /*
             * Redo Generated Time Series 
             */

            doubleValue = DXValues.listenDouble( channel, DXIds.newId( "sql", connectionName, "Db/Indicator/RedoGeneratedPerSecond")); 
            
            items = new SimpleListProperty<TimeSeriesItem>( FXCollections.<TimeSeriesItem>observableArrayList());
            
            items.add( new TimeSeriesItem( "Redo Generated", doubleValue));
            
            GraphHelper.setTimeAxis( redoGeneratedChart.getMonitor());
            
            redoGeneratedChart.getMonitor().enabledProperty().bind( doubleValue.isAvailable());
            
            redoGeneratedChart.getMonitor().timeSeriesItemsProperty().bind( items);
            
            InitializingBlurMixin.install( redoGeneratedPanel, doubleValue.isAvailable());

            /*
             * Indicate the panel has a report. 
             */
            
            BorderMixin.install( this, true, BorderMixin.DRILLDOWN_COLOR);
            
            // The report is found by this slash-separated path within the given connection.
            ReportDrilldownMixin.install( this, connectionName, "All Reports/Data Dictionary Reports/Database Administration/Memory/SGA Statistics");
  
               
       }
   
   }
