/*
 * Loads a node's layout from the FXML file named after its runtime class, making the node both
 * root and controller.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.util;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

public class FXMLHelper {
    public static void load(Parent parent) {
        String key = parent.getClass().getName();
        String basename = parent.getClass().getSimpleName();
        FXMLLoader loader = new FXMLLoader(parent.getClass().getResource(basename + ".fxml"));
        loader.setRoot(parent);
        loader.setController(parent);
        try {
            // The bundle is looked up by fully qualified class name and is optional; without one,
            // the layout loads with no resources.
            loader.setResources(ResourceBundle.getBundle(key));
        } catch (MissingResourceException ex) {
            // NOP
        }
        
        try {
            loader.load();
        } catch (IOException ex) {
            // Load failures are logged with the class name and rethrown unchecked, so a
            // constructor calling load fails too.
            Logger.getLogger(FXMLHelper.class.getName()).log(Level.SEVERE, "fxml load error for {0}: {1}", new Object[]{parent.getClass().getName(), ex.getMessage()});
            throw new RuntimeException(ex);
        }
    }
}
