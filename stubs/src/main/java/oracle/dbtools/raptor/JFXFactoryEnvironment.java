/* Stand-in for the host's JavaFX environment: JavaFX comes with the build, so there is no JavaFX home to set up. */
package oracle.dbtools.raptor;

public final class JFXFactoryEnvironment {
    public static String JAVAFX_HOME = System.getProperty("javafx.home");

    private JFXFactoryEnvironment() {
    }

    public static void initialize() {
        JAVAFX_HOME = System.getProperty("javafx.home");
    }
}
