/*
 * Base for portlet actions that turn mouse double-clicks into navigation to report or DBA viewers,
 * and that read user data attached to JavaFX nodes, windows or menus. An inner listener stores the
 * portlet context when an instance loads, and the drill methods read the connection name from that
 * context, so it must arrive before a drill method runs. Each drill method does nothing unless the
 * event is a primary-button click with a count above one and the viewer singleton can be found.
 */
package oracle.dbtools.raptor.dba.navigator.metrics;

import java.util.EventObject;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

/**
 * Superclass for DBA portlet action objects.  This provides common utility operations for Actions.
 */
public abstract class AbstractDBAAction implements Action {

    protected class Listener implements InstanceListener {
        @Override
        public void onLoad(Context context) {
            // Stores into the outer action's private field; until this runs, getContext returns
            // null.
            AbstractDBAAction.this.context = context;
        }
    }
    /**
     * Get the portlet context.
     */
    protected Context getContext() {
        return context;
    }

    protected void drillToReportViewer(MouseEvent e, String reportName) {
        drillToReportViewer(e, reportName, null);
    }

    protected void drillToReportViewer(MouseEvent e, String reportName, Map<String, Object> reportParams) {
        if (isDoubleClickEvent(e)) {
            // The viewer singleton is looked up on each call; if none is registered, the
            // double-click is silently ignored.
            ReportViewer viewer = (ReportViewer) SingletonProvider.find(ReportViewer.class);
            if (viewer != null)
                viewer.show(ConnectionNameAttribute.get(getContext()), reportName, reportParams);
        }
    }

    protected void drillToDBAViewer(MouseEvent e, String node) {
        // Passes null as the connection name argument; the first show argument still comes from
        // the context.
        drillToDBAViewer(e, null, node);
    }

    protected void drillToDBAViewer(MouseEvent e, String connectionName, String node) {
        if (isDoubleClickEvent(e)) {
            DBAViewer viewer = (DBAViewer) SingletonProvider.find(DBAViewer.class);
            if (viewer != null) {
                viewer.show(ConnectionNameAttribute.get(getContext()), connectionName, node);
            }
        }
    }

    protected void drillToDBAViewerKey(MouseEvent e, String key1, String key2) {
        drillToDBAViewerKey(e, key1, null, key2);
    }

    protected void drillToDBAViewerKey(MouseEvent e, String key1, String key2, String key3) {
        if (isDoubleClickEvent(e)) {
            DBAViewer viewer = (DBAViewer) SingletonProvider.find(DBAViewer.class);
            if (viewer != null) {
                // The first argument is the fixed group "dba", not the context's connection; for
                // example drillToDBAViewerKey(e, "a", "b") reaches here as show("dba", "a", null,
                // "b").
                viewer.show("dba", key1, key2, key3);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getNodeData(EventObject e) {
        T data = null;
        if (e.getSource() instanceof Node) {
            Node node = (Node) e.getSource();
            try {
                // T is erased, so this cast checks nothing; a mismatched type throws
                // ClassCastException at the caller's assignment, not inside this try. Returns null
                // when the source is not a Node.
                data = (T) node.getUserData();
            } catch (Exception ex) {
                // no access
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getWindowData(EventObject e) {
        T data = null;
        if (e.getSource() instanceof Window) {
            Window window = (Window) e.getSource();
            try {
                data = (T) window.getUserData();
            } catch (Exception ex) {
                // no access
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getMenuData(Object obj) {
        T data = null;
        if (obj instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) obj;
            // User data on the enclosing Menu wins; the popup is consulted only for items with no
            // parent Menu. The result is null when the object is not a MenuItem or has neither
            // parent.
            Menu parent = menuItem.getParentMenu();
            if (parent != null) {
                try {
                    data = (T) parent.getUserData();
                } catch (Exception ex) {
                    // no access
                }
            } else {
                ContextMenu parentMenu = menuItem.getParentPopup();
                if (parentMenu != null) {
                    try {
                        data = (T) parentMenu.getUserData();
                    } catch (Exception ex) {
                        // no access
                    }
                }
            }
        }
        return data;
    }

    protected boolean isDoubleClickEvent(MouseEvent e) {
        // Any count above one qualifies, so triple clicks count too; secondary-button clicks never
        // do.
        return e.getButton() == MouseButton.PRIMARY && e.getClickCount() > 1;
    }

    private Context context;

}
