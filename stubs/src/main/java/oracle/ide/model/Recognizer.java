/*
 * Stand-in for the IDE's URL recognizer: maps a URL to the node class that represents it and creates the node. The
 * recognizer a manifest registers for a protocol makes the nodes of its URLs.
 */
package oracle.ide.model;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Recognizer {
    private static final Map<String, Recognizer> s_recognizers = new ConcurrentHashMap<>();

    public static void registerRecognizer(String protocol, Recognizer recognizer) {
        s_recognizers.put(protocol, recognizer);
    }

    /** The node of the URL, made by its protocol's recognizer; null when none recognizes it. */
    public static Node findOrCreate(URL url) throws IllegalAccessException, InstantiationException {
        Recognizer r = s_recognizers.get(url.getProtocol());
        Class c = r == null ? null : r.recognize(url);
        return c == null ? null : r.create(url, c);
    }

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
