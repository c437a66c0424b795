/* Stand-in for the host's JavaFX scene factory: makes the scene that holds a root node. */
package oracle.dbtools.javafx.scene;

import javafx.scene.Parent;
import javafx.scene.Scene;

public final class SceneFactory {
    private SceneFactory() {
    }

    /** A new scene over the root; called on the JavaFX thread. */
    public static Scene createScene(Parent root) {
        return new Scene(root);
    }
}
