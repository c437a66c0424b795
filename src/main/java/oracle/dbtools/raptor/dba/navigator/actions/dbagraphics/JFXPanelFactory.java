/*
 * Creates JFXPanel instances for the IDE; on failure it logs a warning, shows an error dialog and
 * returns null. After each successful panel, it checks the JavaFX runtime version and keeps the
 * runtime alive across panel closes, either by disabling implicit exit or by holding an extra
 * panel. It also registers an IDE shutdown hook that releases that panel and exits the JavaFX
 * platform.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import oracle.dbtools.raptor.JFXFactoryEnvironment;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.javatools.dialogs.ExceptionDialog;

public class JFXPanelFactory {
    private static final Class<?> CLAZZ = JFXPanelFactory.class;
  
    /**
     * Computed at class load, then recomputed in createJFXPanel after the environment is
     * initialized, so the text reflects the home after initialize runs.
     */
    private static String JAVAFX_HOME_DESC = "JAVAFX_HOME=" + (JFXFactoryEnvironment.JAVAFX_HOME == null? "null" : JFXFactoryEnvironment.JAVAFX_HOME);
    /**
     * Remembered when a panel construction fails with an UnsatisfiedLinkError cause. Every later
     * attempt rethrows it without constructing a new panel.
     */
    private static Throwable JAVAFX_RUNTIME_LINK_ERROR;
  
    // Held open so the JavaFX runtime does not exit implicitly when other panels close.
    private static JFXPanel BLOCK_IMPLICIT_CLOSE;
    private static ShutdownHook fxShutdownHook;
  
    private static String JAVAFX_VERSION;
    private static boolean JAVAFX_VERSION_IS_2dot2;
  
    public static JFXPanel createJFXPanel() {
        JFXFactoryEnvironment.initialize();
        JAVAFX_HOME_DESC = "JAVAFX_HOME=" + (null == JFXFactoryEnvironment.JAVAFX_HOME ? "null" : JFXFactoryEnvironment.JAVAFX_HOME);
                    
        JFXPanel jfxPanel = null;
        try {
            jfxPanel = createJFXPanelImpl();
            checkVersion();
            addShutdownHook();
        } catch (Throwable t) {
            // Any throwable, including errors, is reported and yields null, so callers must handle
            // a null panel.
            jfxPanel = null;
            String msg = new StringBuilder().append("Problem initializing the JavaFX runtime. This feature requires JavaFX.").append('\n').append(JAVAFX_HOME_DESC).toString();
            Logger.warn(CLAZZ, msg, t);
            ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), t, msg);
        }
        return jfxPanel;
    }
  
    private static void checkEnvironment() throws IOException {
        String javafxHome = JFXFactoryEnvironment.JAVAFX_HOME;
          
        // A null home passes; only a set home naming a missing path throws.
        if (null != javafxHome && !new File(javafxHome).exists())
            throw new IOException(JAVAFX_HOME_DESC + " directory does not exist.");
    }
  
    private static JFXPanel createJFXPanelImpl() throws Throwable {
        JFXPanel p = null;
        try {
            if (JAVAFX_RUNTIME_LINK_ERROR != null)
                throw JAVAFX_RUNTIME_LINK_ERROR;
            p = new JFXPanel();
        } catch (Throwable throwable) {
            if (throwable.getCause() instanceof UnsatisfiedLinkError)
                JAVAFX_RUNTIME_LINK_ERROR = throwable;
            throw throwable;
        }
        return p;
    }
    
    private static void addShutdownHook() {
        // A 2.2 runtime turns off implicit exit directly. Otherwise a hidden extra panel is kept
        // open, and any failure to create it is ignored.
        if (JAVAFX_VERSION_IS_2dot2) {
            Platform.setImplicitExit(false);
        } else {
            try {
                BLOCK_IMPLICIT_CLOSE = createJFXPanelImpl();
            } catch (Throwable t) {
                Logger.ignore(CLAZZ, t);
            } 
        }
    
        fxShutdownHook = new ShutdownHook() {
            public boolean canShutdown() { return true; }
            public void shutdown() {
                // Platform.exit runs on the JavaFX thread after the held panel is released.
                Platform.runLater(new Runnable() {
                    public void run() {
                        JFXPanelFactory.BLOCK_IMPLICIT_CLOSE = null;
                        Platform.exit();
                    }
                });
            }
        };
        ExitCommand.removeShutdownHook(fxShutdownHook);
        ExitCommand.addShutdownHook(fxShutdownHook);
    }
    
    private static void checkVersion() {
        String versProp = "javafx.runtime.version";
        Object o;
        o = System.getProperties().get(versProp);
        
        // A missing property becomes the text "null", which does not contain "2.2", so only the
        // warning is logged.
        JAVAFX_VERSION = o == null ? "null" : o.toString();
        
        if (-1 != JAVAFX_VERSION.indexOf("2.2")) {
            JAVAFX_VERSION_IS_2dot2 = true;
            Logger.info(CLAZZ, versProp + '=' + JAVAFX_VERSION);
        } else {
            Logger.warn(CLAZZ, versProp + '=' + JAVAFX_VERSION + " Not officially supported!");
        }
    }
}
