/* Stand-in for the IDE's element attribute constants. */
package oracle.ide.model;

public final class ElementAttributes {
    public static final int CLOSEABLE = 1;
    public static final int NAVIGABLE = 2;

    private ElementAttributes() {
    }
}
