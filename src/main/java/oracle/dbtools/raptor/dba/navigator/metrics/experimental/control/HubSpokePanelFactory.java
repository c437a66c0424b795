/*
 * Creates the regions shown for sectors at a given depth, and for each spoke's node and flow.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import javafx.scene.layout.Region;

public interface HubSpokePanelFactory {

    Region createSectorPanel(int pathIndex, String sectorName);

    Region createNodePanel(String nodeName);

    Region createFlowPanel(String nodeName);

}
