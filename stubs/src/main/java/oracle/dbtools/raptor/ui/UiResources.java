/* Stand-in for the host's UI texts. */
package oracle.dbtools.raptor.ui;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Reads UI texts through one shared instance.
 */
public final class UiResources extends MessagesBase {
    private static final UiResources INSTANCE = new UiResources();

    private UiResources() {
        super("oracle.dbtools.raptor.ui.UiResources", UiResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
