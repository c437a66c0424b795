/*
 * Stand-in for the host metrics framework's context of a page or panel: its connection, its FXML namespace (the
 * objects with an fx:id, and the values a panel was made with), whether its data stream runs (the page is open) and
 * the engine channel its data objects listen on.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

public interface Context {
    String getConnectionName();

    Map<String, Object> getNamespace();

    boolean isDataStreamEnabled();

    DXChannel getChannel();
}
