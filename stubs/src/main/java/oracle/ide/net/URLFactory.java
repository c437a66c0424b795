/*
 * Stand-in for the IDE's URL factory: URLs of any protocol, the IDE's own ones included. A URL of a protocol whose
 * stream handler a manifest registers is opened by that handler.
 */
package oracle.ide.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class URLFactory {
    /**
     * Unregistered protocols, file too, open through this and fail, unlike the IDE's file URLs.
     */
    private static final URLStreamHandler HANDLER = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            throw new IOException("no stream for " + u);
        }
    };
    private static final Map<String, URLStreamHandler> s_handlers = new ConcurrentHashMap<>();

    private URLFactory() {
    }

    public static void registerStreamHandler(String protocol, URLStreamHandler handler) {
        s_handlers.put(protocol, handler);
    }

    public static URL newURL(String protocol, String path) {
        try {
            return new URL(protocol, null, -1, path, s_handlers.getOrDefault(protocol, HANDLER));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static URL replacePathPart(URL url, String path) {
        String ref = url.getRef();
        return newURL(url.getProtocol(), ref == null ? path : path + "#" + ref);
    }

    public static URL replaceRefPart(URL url, String ref) {
        return newURL(url.getProtocol(), url.getPath() + "#" + ref);
    }
}
