/*
 * Shows the rate at which a database connection receives bytes from its clients, as a label with a
 * "B/s" unit and an animated pole. The constructor loads the FXML that fills the @FXML fields and
 * adds the display style class. bind must run after that, because it binds those fields to a rate
 * built from the connection's counter on the context's channel.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.LongExpression;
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
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class ClientInstanceFlowPanel extends StackPane implements PanelObject {

    @FXML
    private Label receivedFromClient;
    @FXML
    private BarbersPole receivedFromClientIndicator;
    
    public ClientInstanceFlowPanel() {
        FXMLHelper.load(this);
        CSSHelper.addStyleClass(this, PanelStyle.DISPLAY);
    }
    
    @Override
    public void bind(PanelContext context) {
        
        String connectionName = context.getConnectionName();
        // listenDerivative turns the bytes-received counter into a rate, which the label shows in
        // prefix form with a "B/s" unit.
        DXDouble dxd = DXValues.listenDerivative(context.getChannel(), DXIds.newId(
            "sql", connectionName, "Db/SQLNet/BytesReceivedFromClient"));
        receivedFromClient.textProperty().bind(NumericBindings.toPrefixForm(dxd, "B/s"));
        // The rate becomes a long before the comparison, so 0.7 B/s counts as 0 and the pole stays
        // still.
        receivedFromClientIndicator.animatedProperty().bind(LongExpression.longExpression(dxd).greaterThan(0));
        InitializingBlurMixin.install(receivedFromClient, dxd.isAvailable());
        TransitionBlurMixin.install(receivedFromClient, receivedFromClient.textProperty());
        InitializingBlurMixin.install(receivedFromClientIndicator, dxd.isAvailable());
        // The indicator takes the label's text as its trigger rather than its own state, so both
        // blur together when the shown rate changes.
        TransitionBlurMixin.install(receivedFromClientIndicator, receivedFromClient.textProperty());
    }
    
}
