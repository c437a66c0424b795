/* Stand-in for the IDE's URL filter: decides which files a URL chooser lists. */
package oracle.ide.net;

import java.net.URL;

public interface URLFilter {
    boolean accept(URL url);
}
