/*
 * Builds a JavaFX view from ArchiveLogs.fxml, which is looked up beside this class, and can either
 * show it in its own window through start or hand it to a caller through drawUI. drawUI sends its
 * connection name to the controller whenever that controller is an ArchiveLogsController. Any load
 * failure is logged, and drawUI then returns null.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import oracle.dbtools.util.Logger;

public class ArchiveLogs extends Application {
    private Stage m_stage;
    /**
     * Set by the constructor, so getInstance returns the most recently constructed object, or null
     * before any exists.
     */
    private static ArchiveLogs m_instance;

    public ArchiveLogs() {
        super();
        m_instance = this;
    }

    public static ArchiveLogs getInstance() {
        return m_instance;
    }

    @Override
    public void start(final Stage p_stage) {
        try {
            m_stage = p_stage;
            // Passes a null connection. If drawUI returns null, the Scene constructor throws, and
            // the catch below logs it.
            m_stage.setScene(new Scene(drawUI(null)));
            m_stage.show();
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }

    public Parent drawUI(final String p_connection) {
        try {
            return replaceSceneContent("ArchiveLogs.fxml", p_connection);
        } catch (Exception e) {
            Logger.severe(getClass(), e);
            return null;
        }
    }

    private Parent replaceSceneContent(final String p_fxmlFile, final String p_connection) throws Exception {
        URL location = getClass().getResource(p_fxmlFile);
        // Same bundle name as ArchiveLogsArb, so resource keys in the FXML resolve from those
        // messages.
        ResourceBundle resources = ResourceBundle.getBundle("oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.ArchiveLogsArb");
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(location);
        loader.setResources(resources);
        loader.setBuilderFactory(new JavaFXBuilderFactory());

        Pane page;
        InputStream input = null;
        try {
            input = location.openStream();
            // The FXML root must be a Pane. Otherwise the cast throws, and drawUI logs it and
            // returns null.
            page = (Pane)loader.load(input);
            Object controller = loader.getController();
            if( controller instanceof ArchiveLogsController ){
            	((ArchiveLogsController)controller).setConnection(p_connection);
            }

        } finally {
            // Closes the stream whether the load succeeded or threw.
            if (input != null) {
                input.close();
            }
        }
        return page;
    }
}
