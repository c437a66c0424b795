/*
 * Describes one metrics display for the IDE: the Region class to show, the connection, the pan and
 * zoom flag and the panel attributes. MetricsViewer reads these in open and getGUI, so they must
 * be set before the viewer opens. Each node gets a distinct URL from a static counter.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import java.sql.Connection;
import java.util.Map;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;
import oracle.ide.net.URLFactory;

public class MetricsViewerNode extends DefaultContainer
{
    /**
     * This counter is shared by all instances and gives each node its own URL suffix, 0, 1, 2 and
     * so on in construction order.
     */
    private static int _nodeId = 0;

    private final Class<? extends Region> panelClass;
    private final String connectionName;
    private final Connection connection;
    private boolean usePanAndZoom;
    private Map<String, String> panelAttributes;
    private final String shortLabel;

    public MetricsViewerNode(Class<? extends Region> panelClass, String connectionName, Connection connection)
    {
        this.panelClass = panelClass;
        this.connectionName = connectionName;
        this.connection = connection;
        // The label combines the class's simple name with the connection's display name around
        // "@", and it is computed once here.
        shortLabel = this.panelClass.getSimpleName() + "@" + Connections.getDisplayName(connectionName);
        setURL(URLFactory.newURL("sqldev.dbanav", "MetricsViewerNode" + '/' + _nodeId++));
    }

    public void enablePanAndZoom()
    {
        usePanAndZoom = true;
    }

    public void setPanelAttributes(Map<String, String> attributes)
    {
        this.panelAttributes = attributes;
    }

    public Class<? extends Region> getPanelClass()
    {
        // A plain Pane is returned when no class was given.
        return panelClass != null ? panelClass : Pane.class;
    }

    public String getConnectionName()
    {
        return connectionName;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public boolean usePanAndZoom()
    {
        return usePanAndZoom;
    }

    public Map<String, String> getPanelAttributes()
    {
        return panelAttributes;
    }

    public String getShortLabel()
    {
        return shortLabel;
    }
}
