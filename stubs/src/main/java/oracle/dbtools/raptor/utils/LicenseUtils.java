/*
 * Stand-in for the host's licence checks. No licence can be confirmed here, so every check refuses; the Tuning
 * Pack check tells the user so, as the host does when it refuses a feature.
 */
package oracle.dbtools.raptor.utils;

import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public final class LicenseUtils {
    private LicenseUtils() {
    }

    public static boolean requiresTuning(String connectionName) {
        MessageDialog.warning(Ide.getMainWindow(), "The Oracle Tuning Pack licence of "
                              + Connections.getDisplayName(connectionName)
                              + " cannot be confirmed: this feature is not available.", "Licence Required", null);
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
