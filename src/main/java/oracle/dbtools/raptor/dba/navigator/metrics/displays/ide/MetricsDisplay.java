/*
 * Adapts a MetricsPanel to the IDE's display framework. getUI creates the panel once, from the
 * extension values: PANEL_CLASS names the Region subclass to show, PAN_AND_ZOOM turns on pan and
 * zoom, and the whole map is handed over as panel attributes. The pan and zoom methods forward to
 * the panel and do nothing until getUI has created it. close closes the panel before the base
 * class closes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import javax.swing.JComponent;

import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class MetricsDisplay extends DisplayAdapter implements IDisplay {

    private volatile MetricsPanel metricsPanel;

    @Override
    public JComponent getUI() {
        if (metricsPanel == null) {
            
            Class<? extends Region> panelClass;
            try {
                // If the class is not found, the error is logged and an empty Pane is used
                // instead. A class that is not a Region subclass makes asSubclass throw
                // ClassCastException, which is not caught here.
                panelClass = Class.forName((String)getExtValues().get("PANEL_CLASS")).asSubclass(Region.class);
            } catch (ClassNotFoundException cnfe) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error creating panel class ", cnfe);
                panelClass = Pane.class;
            }
            
            metricsPanel = new MetricsPanel(panelClass, getConnName(), getConnection());
            String panAndZoom = (String)getExtValues().get("PAN_AND_ZOOM");
            // Only a value that Boolean.parseBoolean reads as true, such as "true" or "TRUE",
            // turns on pan and zoom; any other value leaves it off.
            if (panAndZoom != null && Boolean.parseBoolean(panAndZoom)) {
                metricsPanel.enablePanAndZoom();
            }
            metricsPanel.setPanelAttributes((Map) getExtValues());
        }
        return metricsPanel;
    }

    @Override
    public void close() {
        if (metricsPanel != null) {
            metricsPanel.close();
        }
        super.close();
    }

    public void clear() {
    }

    /**
     * refresh ignores clearCache and assumes getUI has already created the panel, unlike the pan
     * and zoom methods, which check for null.
     */
    public void refresh(boolean clearCache) {
        metricsPanel.open();
    }

    public void addActions(List<ObjectAction> toolBarActions) {
    }

    public boolean isUseEditorScrollPane() {
        return false;
    }

    public boolean isUseScrollableUI() {
        return false;
    }

    @Override
    public void setView(final View view) {
        super.setView(view);
        
        // When the view's node is a ViewerNode, it is pinned as soon as the view is set.
        if (view != null) {
            final Node node = view.getContext().getNode();
            if (node instanceof ViewerNode) {
                ((ViewerNode)node).setPinned(true);
            }
        }
    }
    
    /**
     * Each pan and zoom method is a null-guarded pass-through to the panel, reached from
     * MetricsController on the JavaFX thread.
     */
    public void panLeft() {
        if (metricsPanel != null) {
            metricsPanel.panLeft();
        }
    }
    
    public void panRight() {
        if (metricsPanel != null) {
            metricsPanel.panRight();
        }
    }

    public void panUp() {
        if (metricsPanel != null) {
            metricsPanel.panUp();
        }
    }
    
    public void panDown() {
        if (metricsPanel != null) {
            metricsPanel.panDown();
        }
    }

    public void zoomIn() {
        if (metricsPanel != null) {
            metricsPanel.zoomIn();
        }
    }

    public void zoomOut() {
        if (metricsPanel != null) {
            metricsPanel.zoomOut();
        }
    }

    public void zoomActual() {
        if (metricsPanel != null) {
            metricsPanel.zoomActual();
        }
    }

    public void zoomToFit() {
        if (metricsPanel != null) {
            metricsPanel.zoomToFit();
        }
    }

}
