/*
 * Displays two live figures for a database connection: its client count and its SQL response time
 * in milliseconds. The constructor loads the FXML that fills both labels and adds the container
 * style class. bind then subscribes to each metric on the context's channel and formats it into a
 * localized label. It also installs two blur mixins, one driven by the metric's availability and
 * one by the label's text.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.InitializingBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin.TransitionBlurMixin;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXDouble;
import oracle.dbtools.raptor.metrics.value.DXLong;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class ClientPanel extends LabelledPanel implements PanelObject {

    @FXML
    private Label clientCount;
    @FXML
    private Label sqlResponseTime;
    
    public ClientPanel() {
        FXMLHelper.load(this);
        CSSHelper.addStyleClass(this, PanelStyle.CONTAINER);
    }
    
    @Override
    public void bind(PanelContext context) {
        
        String connectionName = context.getConnectionName();
        DXChannel channel = context.getChannel();
        
        DXLong dxl = DXValues.listenLong(channel, DXIds.newId(
            "sql", connectionName, "Db/ClientCount"));
        // The pattern comes from the localized resource, with %,d as its argument, and is
        // formatted again whenever dxl changes. %d accepts the long metric but would fail on a
        // floating value.
        clientCount.textProperty().bind(Bindings.format(
            DbInstanceArb.format("CLIENT_PANEL_CLIENT_COUNT_LABEL", "%,d"), dxl));
        InitializingBlurMixin.install(clientCount, dxl.isAvailable());
        TransitionBlurMixin.install(clientCount, clientCount.textProperty());
        
        // Reads the metric's current value through listenDouble, unlike the byte rate in the flow
        // panel, which uses listenDerivative.
        DXDouble dxd = DXValues.listenDouble(channel, DXIds.newId(
            "sql", connectionName, "Db/Indicator/SQLResponseMillisecs"));
        // Here %.1f matches the double metric and keeps one decimal, so 12.34 ms shows as 12.3.
        sqlResponseTime.textProperty().bind(Bindings.format(
            DbInstanceArb.format("CLIENT_PANEL_SQL_RESPONSE_TIME_LABEL", "%.1f"), dxd));
        InitializingBlurMixin.install(sqlResponseTime, dxd.isAvailable());
        TransitionBlurMixin.install(sqlResponseTime, sqlResponseTime.textProperty());
    }

}
