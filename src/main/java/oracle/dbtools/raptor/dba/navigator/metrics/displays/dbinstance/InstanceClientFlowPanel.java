/*
 * Shows the rate at which the database sends bytes to SQL*Net clients for one connection. It uses
 * a unit-prefixed label and a barber's-pole indicator. The constructor loads the FXML layout and
 * styles the pane. bind then subscribes to the derivative of the bytes-sent counter and drives
 * both controls from that one value.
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

public class InstanceClientFlowPanel extends StackPane implements PanelObject {
  @FXML
  private Label sentToClient;

  @FXML
  private BarbersPole sentToClientIndicator;

  public InstanceClientFlowPanel() {
    FXMLHelper.load(this);

    CSSHelper.addStyleClass(this, PanelStyle.DISPLAY);
  }

  @Override
  public void bind(PanelContext context) {
    String connectionName = context.getConnectionName();

    // listenDerivative follows the change in the counter rather than its running total, which
    // matches the B/s suffix on the label.
    DXDouble bytesSentValue = DXValues.listenDerivative(context.getChannel(), DXIds.newId("sql", connectionName, "Db/SQLNet/BytesSentToClient"));

    sentToClient.textProperty().bind(NumericBindings.toPrefixForm(bytesSentValue, "B/s"));

    // Converting to a long expression truncates the rate, so 0.6 B/s becomes 0 and the pole stops
    // animating. Only a rate of at least 1 animates it.
    sentToClientIndicator.animatedProperty().bind(LongExpression.longExpression(bytesSentValue).greaterThan(0));

    InitializingBlurMixin.install(sentToClient, bytesSentValue.isAvailable());
    // The label text is the transition trigger for both controls, so the indicator blurs on
    // exactly the same changes as the label.
    TransitionBlurMixin.install(sentToClient, sentToClient.textProperty());
    InitializingBlurMixin.install(sentToClientIndicator, bytesSentValue.isAvailable());
    TransitionBlurMixin.install(sentToClientIndicator, sentToClient.textProperty());
  }
}
