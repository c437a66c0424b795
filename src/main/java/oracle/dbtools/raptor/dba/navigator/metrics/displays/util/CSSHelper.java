/*
 * Helpers that attach CSS to JavaFX nodes, naming stylesheets and style classes after the node's
 * runtime class.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.util;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.Parent;

public class CSSHelper {
    public static void load(Parent parent) {
        Class cls = parent.getClass();
        // For a StorageFilesMainPanel this looks for StorageFilesMainPanel.css beside that class;
        // a missing file is only logged, not thrown.
        String cssName = cls.getSimpleName() + ".css";
        URL resource = cls.getResource(cssName);
        if (resource != null) {
            parent.getStylesheets().add(resource.toExternalForm());
        } else {
            Logger.getLogger(CSSHelper.class.getName()).log(Level.SEVERE, "Unable to load CSS resource: {0}", cssName);
        }
        
        // The style class is added whether or not the stylesheet loaded, so selectors can still
        // target the class name.
        parent.getStyleClass().add(cls.getSimpleName());
    }
    
    public static void addStyleClass(Node node, Object... styleClasses) {
        for (Object styleClass : styleClasses) {
            node.getStyleClass().add(styleClass.toString());
        }    
    }
}
