/*
 * Lazily created singleton that builds the DBA navigator window and supplies its view id and
 * navigator site ids. getViewId builds a new ViewId on every call from the same window id and
 * name.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

public class DbaNavigatorManager extends NavigatorManager {

    private static final String DEFAULT_NAME = "DbaNavigatorName";
    public final static Logger LOGGER =
        Logger.getLogger(DbaNavigatorManager.class.getName());

    private static final String DBA_NAVIGATOR_WINDOW_ID =
        "DbaNavigatorWindow";


    private static DbaNavigatorManager s_instance;

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized DbaNavigatorManager getInstance() {
        if (s_instance == null) {
            s_instance = new DbaNavigatorManager();
        }
        return s_instance;
    }


    private DbaNavigatorManager() {
        super();
  }

    protected NavigatorWindow createNavigatorWindow() {
        return new DbaNavWindow(getViewId());
    }


    public ViewId getViewId() {
        return new ViewId(DBA_NAVIGATOR_WINDOW_ID,  DEFAULT_NAME);
    }

    /**
     * The DBA navigator declares the single site id db_nav.
     */
    protected String[] getNavigatorSiteIDs() {
        return new String[] { "db_nav" };
    }
}
