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

    /** Whether the connection's database is licensed for the option (e.g. AdvancedCompression). */
    public static boolean requiresLicense(String option, String connectionName, boolean ask) {
        return false;
    }
}
