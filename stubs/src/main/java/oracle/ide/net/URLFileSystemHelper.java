/* Stand-in for the IDE's per-protocol URL file system helper (plain reading of the URL's stream). */
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.swing.Icon;

public class URLFileSystemHelper {
    public Icon getDefaultIcon(URL url) {
        return null;
    }

    public Icon getSystemIcon(URL url) {
        return null;
    }

    public boolean isReadOnly(URL url) {
        return true;
    }

    public boolean canRead(URL url) {
        return true;
    }

    public boolean canWrite(URL url) {
        return false;
    }

    public boolean exists(URL url) {
        return false;
    }

    public long lastModified(URL url) {
        return -1L;
    }

    public Reader createReader(URL url, String encoding) throws IOException {
        return new InputStreamReader(url.openStream(), encoding);
    }

    public String getPlatformPathName(URL url) {
        return url.getPath();
    }

    public String toDisplayString(URL url) {
        return url.toString();
    }
}
