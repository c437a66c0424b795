/*
 * Static accessor for the localized strings, images, icons and integers of the metrics package's
 * resource bundle. A single private instance, built when the class initializes, holds the bundle;
 * every static method delegates to it, and the public constants are the keys callers pass in.
 */
package oracle.dbtools.raptor.dba.navigator.metrics;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DbaMetricsArb extends MessagesBase {

    /**
     * Each constant's value equals its name and serves as a key into the bundle, as in
     * getString(ERROR).
     */
    public static final String INSTANCE_VIEWER_CONNECTION = "INSTANCE_VIEWER_CONNECTION";
    public static final String PREFERENCES_FIVE_MINUTES = "PREFERENCES_FIVE_MINUTES";
    public static final String CONNECTION_DOESNT_EXIST = "CONNECTION_DOESNT_EXIST";
    public static final String NOT_DATAGUARD = "NOT_DATAGUARD";
    public static final String PREFERENCES_TEN_MINUTES = "PREFERENCES_TEN_MINUTES";
    public static final String PREFERENCES_SIXTY_MINUTES = "PREFERENCES_SIXTY_MINUTES";
    public static final String PREFERENCES_GRAPH_DURATION = "PREFERENCES_GRAPH_DURATION";
    public static final String PREFERENCES_THIRTY_MINUTES = "PREFERENCES_THIRTY_MINUTES";
    public static final String INFO = "INFO";
    public static final String SELECT_CONNECTION = "SELECT_CONNECTION";
    public static final String PREFERENCES_GRAPH_POOL_SIZE = "PREFERENCES_GRAPH_POOL_SIZE";
    public static final String CONNECTING = "CONNECTING";
    public static final String PREFERENCES_TWO_MINUTES = "PREFERENCES_TWO_MINUTES";
    public static final String ERROR = "ERROR";
    public static final String UNABLE_TO_CONNECT = "UNABLE_TO_CONNECT";

    /**
     * Private so INSTANCE stays the only object; it binds the bundle name to this class's own
     * loader.
     */
    private DbaMetricsArb() {
        super(BUNDLE_NAME, DbaMetricsArb.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString with the identical result.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Hands params on as the varargs array to the instance's formatting; with no params, an empty
     * array is passed.
     */
    public static String format(String key, Object... params) {
        return INSTANCE.formatImpl(key, params);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    //
    // KEEP YOUR BUNDLE NAME UP TO DATE
    //
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsArb"; //$NON-NLS-1$

    /**
     * BUNDLE_NAME is a compile-time constant, so it is already set when this initializer calls the
     * constructor.
     */
    private static final DbaMetricsArb INSTANCE = new DbaMetricsArb();

}
