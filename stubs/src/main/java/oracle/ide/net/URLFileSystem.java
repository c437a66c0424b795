/* Stand-in for the IDE's URL file system. */
package oracle.ide.net;

import java.net.URL;

public final class URLFileSystem {
    private URLFileSystem() {
    }

    public static String getPath(URL url) {
        return url.getPath();
    }
}
