/* Stand-in for the IDE's URL file system: each protocol's URLs are read through the helper registered for it. */
package oracle.ide.net;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.util.IdeUtil;

public final class URLFileSystem {
    private static final URLFileSystemHelper DEFAULT = new URLFileSystemHelper();
    private static final Map<String, URLFileSystemHelper> s_helpers = new ConcurrentHashMap<>();

    private URLFileSystem() {
    }

    public static void registerHelper(String protocol, URLFileSystemHelper helper) {
        s_helpers.put(protocol, helper);
    }

    private static URLFileSystemHelper helper(URL url) {
        return s_helpers.getOrDefault(url.getProtocol(), DEFAULT);
    }

    public static String getPath(URL url) {
        return url.getPath();
    }

    /** A reader of the URL's text. */
    public static Reader createReader(URL url) throws IOException {
        return helper(url).createReader(url, IdeUtil.getIdeEncoding());
    }

    public static boolean isReadOnly(URL url) {
        return helper(url).isReadOnly(url);
    }
}
