/*
 * Shows three live disk and redo rates for one database connection, each as a text label plus an
 * animated barber's pole. The constructor loads the layout, which fills the @FXML fields, so bind
 * must run after construction. bind reads the connection name and channel from the context, opens
 * one listened value per metric and drives both controls of that metric from it. Each label's text
 * reads the value in prefixed units of Block/s, and its pole animates only while the value is at
 * least 0.0001.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.DoubleExpression;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.binding.NumericBindings;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.BarbersPole;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.InitializingBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.TransitionBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class MemoryDatabaseFlowPanel extends StackPane implements PanelObject
   { 
    @FXML
    private Label               physicalReadsPerSecond;

    @FXML
    private BarbersPole         physicalReadsIndicator;

    @FXML
    private Label               physicalWritesPerSecond;

    @FXML
    private BarbersPole         physicalWritesIndicator;

    @FXML
    private Label               redoWritesPerSecond;

    @FXML
    private BarbersPole         redoWritesIndicator;

    
    public MemoryDatabaseFlowPanel()
       {
        
        FXMLHelper.load( this);
        CSSHelper.addStyleClass( this, PanelStyle.DISPLAY);

       }

    
    /**
     * The local variable value is reused for each metric. Reassigning it is harmless because every
     * binding made from a metric already holds that metric's own DXDouble.
     */
    @Override
    public void bind(PanelContext context)
       {
            String      connectionName;
            DXChannel   channel;
            DXDouble    value;

            connectionName = context.getConnectionName();
            channel        = context.getChannel();

            /*
             * Physical Reads
             */

            value = DXValues.listenDouble( channel, DXIds.newId( "sql", connectionName, "Db/Disk/PhysicalReadsPerSecond")); 
    
            physicalReadsPerSecond.textProperty().bind( NumericBindings.toPrefixForm( value, "Block/s") );
    
            // The pole animates only while the rate is at or above 0.0001. For example, 0.00005
            // leaves it still and 0.5 sets it moving, so a rate of zero shows a static pole.
            physicalReadsIndicator.animatedProperty().bind( DoubleExpression.doubleExpression( value).greaterThanOrEqualTo( 0.0001) ); 

            // The availability blur follows whether the value has arrived yet. The transition blur
            // for both the label and the pole is keyed to the label's text, so one text change
            // affects both controls.
            InitializingBlurMixin.install( physicalReadsPerSecond,   value.isAvailable());
            TransitionBlurMixin.install( physicalReadsPerSecond,     physicalReadsPerSecond.textProperty());
            InitializingBlurMixin.install( physicalReadsIndicator, value.isAvailable());
            TransitionBlurMixin.install( physicalReadsIndicator,   physicalReadsPerSecond.textProperty());

            /*
             * Physical Writes
             */

            value = DXValues.listenDouble( channel, DXIds.newId( "sql", connectionName, "Db/Disk/PhysicalWritesPerSecond")); 
    
            physicalWritesPerSecond.textProperty().bind( NumericBindings.toPrefixForm( value, "Block/s") );
    
            physicalWritesIndicator.animatedProperty().bind( DoubleExpression.doubleExpression( value).greaterThanOrEqualTo( 0.0001) ); 

            InitializingBlurMixin.install( physicalWritesPerSecond,   value.isAvailable());
            TransitionBlurMixin.install( physicalWritesPerSecond,     physicalWritesPerSecond.textProperty());
            InitializingBlurMixin.install( physicalWritesIndicator, value.isAvailable());
            TransitionBlurMixin.install( physicalWritesIndicator,   physicalWritesPerSecond.textProperty());
    
            /*
             * Redo Writes
             */

            value = DXValues.listenDerivative( channel, DXIds.newId( "sql", connectionName, "Db/Redo/BlocksWritten")); 
    
            redoWritesPerSecond.textProperty().bind( NumericBindings.toPrefixForm( value, "Block/s") );
    
            redoWritesIndicator.animatedProperty().bind( DoubleExpression.doubleExpression( value).greaterThanOrEqualTo( 0.0001) ); 
    
            InitializingBlurMixin.install( redoWritesPerSecond,   value.isAvailable());
            TransitionBlurMixin.install( redoWritesPerSecond,     redoWritesPerSecond.textProperty());
            InitializingBlurMixin.install( redoWritesIndicator, value.isAvailable());
            TransitionBlurMixin.install( redoWritesIndicator,   redoWritesPerSecond.textProperty());
            
               
       }

   }
