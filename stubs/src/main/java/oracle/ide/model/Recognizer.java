/* Stand-in for the IDE's URL recognizer: maps a URL to the node class that represents it and creates the node. */
package oracle.ide.model;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public class Recognizer {
    public Class recognize(URL url) {
        return null;
    }

    public Node create(URL url, Class implClass) throws IllegalAccessException, InstantiationException {
        try {
            Node node = (Node) implClass.getDeclaredConstructor().newInstance();
            node.setURL(url);
            return node;
        } catch (NoSuchMethodException | InvocationTargetException e) {
            throw new InstantiationException(e.toString());
        }
    }
}
