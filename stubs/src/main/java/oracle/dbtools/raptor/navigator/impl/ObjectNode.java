/* Stand-in for the host's node of a named database object. */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

public class ObjectNode extends DatabaseNode {
    /** A long display text for an object URL: its path without the protocol. */
    public static String getDefaultLongDisplay(URL url, String suffix) {
        String text = url.getFile();
        return suffix == null ? text : text + suffix;
    }
}
