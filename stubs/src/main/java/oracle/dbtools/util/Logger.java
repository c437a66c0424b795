/* Stand-in for the host's logger facade over java.util.logging. */
package oracle.dbtools.util;

import java.util.logging.Level;

public final class Logger {
    private Logger() {
    }

    private static java.util.logging.Logger of(Class<?> c) {
        return java.util.logging.Logger.getLogger(c.getName());
    }

    public static void warn(Class<?> c, String msg, Throwable t) {
        of(c).log(Level.WARNING, msg, t);
    }

    public static void warn(Class<?> c, Throwable t) {
        of(c).log(Level.WARNING, t.toString(), t);
    }

    public static void warn(Class<?> c, String msg) {
        of(c).warning(msg);
    }

    public static void info(Class<?> c, String msg) {
        of(c).info(msg);
    }

    public static void severe(Class<?> c, String msg) {
        severe(c, msg, null);
    }

    public static void severe(Class<?> c, String msg, Throwable t) {
        of(c).log(Level.SEVERE, msg, t);
    }

    public static void severe(Class<?> c, Throwable t) {
        of(c).log(Level.SEVERE, t.toString(), t);
    }

    public static void ignore(Class<?> c, Throwable t) {
        of(c).log(Level.FINE, "ignored", t);
    }
}
