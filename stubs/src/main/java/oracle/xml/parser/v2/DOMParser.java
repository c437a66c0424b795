/*
 * Stand-in for the Oracle XML parser: parses with the JDK's parser and hands out the document with every node
 * also being an XMLNode.
 */
package oracle.xml.parser.v2;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DOMParser {
    private boolean m_preserveWhitespace = true;
    private Document m_document;

    public void setPreserveWhitespace(boolean preserve) {
        m_preserveWhitespace = preserve;
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setIgnoringElementContentWhitespace(!m_preserveWhitespace);
        m_document = (Document) wrap(f.newDocumentBuilder().parse(in));
    }

    public Document getDocument() {
        return m_document;
    }

    /** The node, seen also as an XMLNode; nodes it returns are wrapped the same way. */
    static Object wrap(Object o) {
        if (!(o instanceof Node) || o instanceof XMLNode) {
            return o;
        }
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().startsWith("org.w3c.dom.")) {
                    types.add(i);
                }
            }
        }
        types.add(XMLNode.class);
        return Proxy.newProxyInstance(DOMParser.class.getClassLoader(), types.toArray(new Class<?>[0]), (p, m, args) -> {
            try {
                return wrap(m.invoke(o, args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
