/*
 * Gives static access to the localized strings, images, icons and integers in the MetricsIdeArb
 * bundle, which is loaded through this class's class loader. A single private instance does every
 * lookup through the MessagesBase methods. get is an alias for getString, and format fills
 * arguments into the keyed message. LOAD_UI_TASK_NAME is a key constant for callers.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MetricsIdeArb extends MessagesBase {

    public static final String LOAD_UI_TASK_NAME = "LOAD_UI_TASK_NAME";

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dba.navigator.metrics.displays.ide.MetricsIdeArb";
    
    private static final MetricsIdeArb INSTANCE = new MetricsIdeArb();

    private MetricsIdeArb() {
        super(BUNDLE_NAME, MetricsIdeArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
    
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
