/*
 * Builds the instance summary scene from an FXML layout found on the classpath and styles it with
 * a stylesheet that sits beside this class. Any load error is logged, and the resource stream is
 * closed on every path.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;

import oracle.dbtools.javafx.scene.SceneFactory;
import oracle.dbtools.util.Logger;

public class InstanceViewer extends DBMetricsViewer {   
    
    @Override
    protected Scene createScene() {
        ClassLoader cl = getClass().getClassLoader();
        URL url = cl.getResource("oracle/dbtools/raptor/dba/navigator/displays/metrics/InstanceViewer.fxml");
        FXMLLoader loader = new FXMLLoader();
        loader.setBuilderFactory(new JavaFXBuilderFactory());
        // Resolves the classes named in the FXML through the same loader that found the resource.
        loader.setClassLoader(cl);
        // The location stays set even though content comes from the stream, so relative references
        // inside the FXML can still resolve.
        loader.setLocation(url);
        
        Parent root = null;
        InputStream stream = null;
        try {
            stream = url.openStream();
            root = (Parent)loader.load(stream);
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        } finally {
            // Close errors are only warnings, because the scene has already been loaded or has
            // already failed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.warn(getClass(), e);
                }
            }
        }
        InstanceViewerController controller = loader.getController();
        Scene scene = SceneFactory.createScene(root);
        scene.getStylesheets().add(InstanceViewer.class.getResource("InstanceViewer.css").toExternalForm());
        return scene;
    }

    @Override
    protected void closeScene() {
    }
}
