/* Stand-in for the host's extract (Cart and export) texts and icons. */
package oracle.dbtools.extract;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class ExtractResources extends MessagesBase {
    private static final ExtractResources INSTANCE = new ExtractResources();

    private ExtractResources() {
        super("oracle.dbtools.extract.ExtractResources", ExtractResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
}
