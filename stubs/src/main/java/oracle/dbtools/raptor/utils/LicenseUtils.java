/* Stand-in for the host's licence checks. No licence can be confirmed here, so every check refuses. */
package oracle.dbtools.raptor.utils;

public final class LicenseUtils {
    private LicenseUtils() {
    }

    public static boolean requiresTuning(String connectionName) {
        return false;
    }

    public static boolean requiresLicense(String connectionName) {
        return false;
    }
}
