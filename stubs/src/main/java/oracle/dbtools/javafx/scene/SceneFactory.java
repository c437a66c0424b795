/*
 * Stand-in for the host's JavaFX scene factory: makes the scene that holds a root node. The host keeps the JavaFX
 * runtime for as long as it runs, so closing the last panel that showed a scene does not end it.
 */
package oracle.dbtools.javafx.scene;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;

public final class SceneFactory {
    private SceneFactory() {
    }

    /** A new scene over the root; called on the JavaFX thread. */
    public static Scene createScene(Parent root) {
        Platform.setImplicitExit(false);
        return new Scene(root);
    }
}
