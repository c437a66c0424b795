/*
 * Loads an FXML user interface and its resource bundle through a given class loader as soon as it
 * is constructed. It keeps the root node, and keeps the controller only when it is an
 * FxQueryController. setConnection, setUpdateInterval and update forward to that controller and do
 * nothing when there is none.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;

import oracle.dbtools.util.Logger;
import oracle.javatools.util.ModelUtil;

public class FxmlInfo {
    
    String fxmlFile;
    String resourceBundle;
    ClassLoader classLoader;
    Parent parent;
    FxQueryController fxQueryController;
    
    public Parent getFxmlUI() {
        return parent;
    }
    
    public FxQueryController getController() {
        return fxQueryController;
    }
    
    /**
     * All three arguments must be non-empty or non-null, checked by assertions only, and the FXML
     * is parsed right away.
     */
    FxmlInfo(String fxmlFile, String resourceBundle, ClassLoader classLoader) {
        assert ModelUtil.hasLength(fxmlFile);
        assert ModelUtil.hasLength(resourceBundle);
        assert classLoader != null;
        
        this.fxmlFile = fxmlFile;
        this.resourceBundle = resourceBundle;
        this.classLoader = classLoader;
        
        load();
    }

    public void setConnection(String connectionName) {
        if (fxQueryController != null)
            fxQueryController.setConnection(connectionName);
    }

    public void setUpdateInterval(long updateInterval) {
        if (fxQueryController != null)
            fxQueryController.setUpdateInterval(updateInterval);
    }
    
    public void update() {
        if (fxQueryController != null)
            fxQueryController.update();
    }
    
    private void load() {
        // ClassLoader resource names take no leading slash, so one is stripped. A missing resource
        // yields null, and the later openStream failure is caught and logged.
        URL fxmlResource = classLoader.getResource(fxmlFile.startsWith("/") ? fxmlFile.substring(1) : fxmlFile);
        // The bundle lookup sits outside the try, so a missing bundle propagates out of the
        // constructor instead of being logged.
        ResourceBundle resources = ResourceBundle.getBundle(resourceBundle, Locale.getDefault(), classLoader);
        
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
        fxmlLoader.setClassLoader(classLoader);
        // The location lets the FXML resolve relative references even though the content is read
        // from the stream below.
        fxmlLoader.setLocation(fxmlResource);
        fxmlLoader.setResources(resources);
        
        InputStream is = null;
        try {
            is = fxmlResource.openStream();
            // On any failure, parent and controller stay null, so getFxmlUI returns null.
            parent = fxmlLoader.load(is);
            Object controller = fxmlLoader.getController(); 
            if (controller instanceof FxQueryController)
                fxQueryController = (FxQueryController)controller;
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.warn(getClass(), e);
                }
            }
        }
    }
}
