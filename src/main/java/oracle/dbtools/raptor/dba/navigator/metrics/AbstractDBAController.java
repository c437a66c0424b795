/*
 * Base class for metrics panel controllers. It turns primary-button double clicks into report
 * viewer or DBA viewer drill-downs and reads user data attached to the source of UI events. The
 * context stored by onSetContext supplies the connection name for most drill-downs, so those calls
 * need the context to be set first. Viewers are looked up through SingletonProvider on each call,
 * and nothing happens when none is registered.
 */
package oracle.dbtools.raptor.dba.navigator.metrics;

import java.net.URL;
import java.util.EventObject;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import oracle.dbtools.raptor.metrics.panel.AbstractController;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

public abstract class AbstractDBAController extends AbstractController {

    /**
     * Null until onSetContext runs; the drill methods that use the connection name dereference it.
     */
    private Context context;

    @Override
    protected void onSetContext(URL fxmlLocation, Context context) {

        this.context = context;

    }

    protected Context getContext() {

        return context;

    }

    protected void drillToReportViewer(MouseEvent evt, String reportId) {

        drillToReportViewer(evt, reportId, null);

    }

    /**
     * Acts only on a double click; params may be null, which is what the shorter overload passes.
     */
    protected void drillToReportViewer(MouseEvent evt, String reportId, Map<String, Object> params) {

        if (isDoubleClickEvent(evt)) {
            ReportViewer viewer = SingletonProvider.find(ReportViewer.class);
            if (viewer != null) {
                viewer.show(context.getConnectionName(), reportId, params);
            }
        }

    }

    protected void drillToDBAViewer(MouseEvent evt, String key) {

        drillToDBAViewer(evt, null, key);

    }

    protected void drillToDBAViewer(MouseEvent evt, String category, String key) {

        if (isDoubleClickEvent(evt)) {
            DBAViewer viewer = SingletonProvider.find(DBAViewer.class);
            if (viewer != null) {
                viewer.show(context.getConnectionName(), category, key);
            }
        }

    }

    protected void drillToDBAViewerKey(MouseEvent evt, String category, String key1) {

        drillToDBAViewerKey(evt, category, null, key1);

    }

    /**
     * Unlike the other drill methods, this one does not read the context and passes the fixed
     * string "dba" as the connection name; key2 is null when called through the shorter overload.
     */
    protected void drillToDBAViewerKey(MouseEvent evt, String category, String key1, String key2) {

        if (isDoubleClickEvent(evt)) {
            DBAViewer viewer = SingletonProvider.find(DBAViewer.class);
            if (viewer != null) {
                viewer.show("dba", category, key1, key2);
            }
        }

    }

    /**
     * Returns the source node's user data, cast unchecked to T, or null when the source is not a
     * Node or getUserData throws; a wrong T shows up as a ClassCastException where the caller
     * stores the result.
     */
    protected <T> T getNodeData(EventObject evt) {

        Object data = null;

        Object src = evt.getSource();

        if (src instanceof Node) {
            Node node = (Node)src;
            try {
                // Unclear why calling node.getUserData can throw an exception
                data = node.getUserData();
            } catch (Exception ex) {
                // Do nothing
            }
        }

        return (T)data;

    }

    protected <T> T getWindowData(EventObject evt) {

        Object data = null;

        Object src = evt.getSource();

        if (src instanceof Window) {
            Window window = (Window)src;
            try {
                data = window.getUserData();
            } catch (Exception ex) {
                // Do nothing
            }
        }

        return (T)data;

    }

    /**
     * Reads the user data of the menu that holds the item, not of the item itself: the parent Menu
     * if there is one, otherwise the parent ContextMenu, else null.
     */
    protected <T> T getMenuData(EventObject evt) {

        Object data = null;

        Object src = evt.getSource();

        if (src instanceof MenuItem) {
            MenuItem menuItem = (MenuItem)src;
            Menu menu = menuItem.getParentMenu();
            if (menu != null) {
                try {
                    // Unclear why calling getUserData on Menu can throw an exception
                    data = menu.getUserData();
                } catch (Exception ex) {
                    // Do nothing
                }
            } else {
                ContextMenu contextMenu = menuItem.getParentPopup();
                if (contextMenu != null) {
                    try {
                        // Unclear why calling getUserData on ContextMenu can throw an exception
                        data = contextMenu.getUserData();
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }
            }
        }

        return (T)data;

    }

    /**
     * Any click count above one counts, so a triple click also drills down; buttons other than the
     * primary one never do.
     */
    protected boolean isDoubleClickEvent(MouseEvent evt) {

        return evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() > 1;

    }
}
