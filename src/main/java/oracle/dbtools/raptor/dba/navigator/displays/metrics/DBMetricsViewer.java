/*
 * Supplies metric viewers with the database object of the navigator node they were opened on. The
 * base class calls onSetContext before loading content; for a ViewerNode it pins the node and
 * caches its DBObject, which subclasses read through getDBObject.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public abstract class DBMetricsViewer extends MetricsViewer {
    /**
     * Volatile so that a value set here is seen by readers on other threads, such as createScene
     * running on the JavaFX application thread.
     */
    private volatile DBObject dbObject;
    
    protected DBMetricsViewer() {
        this(false);
    }
    
    protected DBMetricsViewer(boolean panAndZoom) {
        super(panAndZoom);
    }

    @Override
    protected void onSetContext(Context context) {
        Object node = context.getNode();
        if (node instanceof ViewerNode) {
            ViewerNode viewerNode = (ViewerNode)node;
            viewerNode.setPinned(true);
            dbObject = viewerNode.getDBObject();
        }
    }
    
    protected DBObject getDBObject() {
        return dbObject;
    }
}
