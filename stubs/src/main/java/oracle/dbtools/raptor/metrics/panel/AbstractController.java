/* Stand-in for the host metrics framework's page controller (fx:controller): it is handed the page's context. */
package oracle.dbtools.raptor.metrics.panel;

import java.net.URL;

public abstract class AbstractController {
    /** Called once the page at the location has loaded. */
    protected void onSetContext(URL fxmlLocation, Context context) {
    }

    final void setContext(URL fxmlLocation, Context context) {
        onSetContext(fxmlLocation, context);
    }
}
