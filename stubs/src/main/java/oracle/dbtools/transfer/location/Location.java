/* Stand-in for the host transfer library's place that files are read from or written to. */
package oracle.dbtools.transfer.location;

public class Location {
    private static final Location LOCAL = new Location();

    Location() {
    }

    /** This machine's file system. */
    public static Location getLocal() {
        return LOCAL;
    }
}
