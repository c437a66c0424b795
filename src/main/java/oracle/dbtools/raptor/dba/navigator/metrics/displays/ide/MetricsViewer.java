/*
 * An IDE editor that shows a MetricsPanel for the MetricsViewerNode in its context. open()
 * captures the node, and getGUI builds the panel once from the node's settings and queues the
 * panel's open on the FX thread. close() tears the panel down before the editor itself closes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.layout.Region;

import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

public class MetricsViewer extends Editor
{
    private MetricsPanel metricsPanel;
    private MetricsViewerNode viewerNode;

    /**
     * Two viewers match when they show the same panel class on the same connection name.
     * viewerNode must already have been set by open().
     */
    public boolean isViewerFor(Class<? extends Region> panelClass, String connectionName)
    {
        return panelClass.equals(viewerNode.getPanelClass())
                && connectionName.equals(viewerNode.getConnectionName());
    }

    @Override
    public void open()
    {
        Node node = getContext().getNode();
        if (node instanceof MetricsViewerNode)
        {
            viewerNode = (MetricsViewerNode)node;
            if (viewerNode.usePanAndZoom())
                setEditorAttribute("scrollable", false);
        }
    }

    @Override
    public Component getGUI()
    {
        // The panel is built on the first call only, and later calls return the same instance.
        if (metricsPanel == null)
        {
            metricsPanel = new MetricsPanel(viewerNode.getPanelClass(), viewerNode.getConnectionName(), viewerNode.getConnection());
            if (viewerNode.usePanAndZoom())
                metricsPanel.enablePanAndZoom();
            metricsPanel.setPanelAttributes(viewerNode.getPanelAttributes());
            Platform.runLater(() -> {
                try
                {
                    metricsPanel.open();
                }
                catch (RuntimeException e)
                {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error creating FX viewer UI", e);
                }
            } );
        }
        return metricsPanel;
    }

    @Override
    public void update(Object subject, UpdateMessage message)
    {
    }

    @Override
    public void close()
    {
        // This detaches the panel and schedules its FX teardown before the editor closes.
        metricsPanel.close();
        super.close();
    }
}
