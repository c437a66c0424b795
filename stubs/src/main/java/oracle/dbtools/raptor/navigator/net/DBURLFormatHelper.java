/*
 * Stand-in for the host's registry of database URL format helpers, by URL protocol, and its URLs of database
 * objects: <protocol>:<connection>/<catalog>/<schema>/<type>/<name>, each part URL-encoded.
 */
package oracle.dbtools.raptor.navigator.net;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.net.URLFactory;

public abstract class DBURLFormatHelper {
    private static final Map<String, DBURLFormatHelper> s_helpers = new HashMap<>();

    public static synchronized void registerFormatHelper(String protocol, DBURLFormatHelper helper) {
        s_helpers.put(protocol, helper);
    }

    public static synchronized DBURLFormatHelper getHelper(String protocol) {
        return s_helpers.get(protocol);
    }

    /** The URL of a type of objects of a connection's schema. */
    public static URL getURL(String protocol, String connName, String catalogName, String schemaName, String itemType) {
        return URLFactory.newURL(protocol, encode(connName) + "/" + encode(catalogName) + "/" + encode(schemaName) + "/"
                                           + encode(itemType));
    }

    /** The URL of the object of the name below a type's URL. */
    public static URL getURL(URL parent, String itemName) {
        return URLFactory.newURL(parent.getProtocol(), parent.getPath() + "/" + encode(itemName));
    }

    public static String getSchema(URL url) {
        return part(url, 2);
    }

    public static String getBaseType(URL url) {
        return part(url, 3);
    }

    public static String getName(URL url) {
        return part(url, 4);
    }

    private static String part(URL url, int index) {
        String[] parts = url.getPath().split("/", -1);
        return index < parts.length ? URLDecoder.decode(parts[index], StandardCharsets.UTF_8) : null;
    }

    private static String encode(String part) {
        return URLEncoder.encode(part == null ? "" : part, StandardCharsets.UTF_8);
    }
}
