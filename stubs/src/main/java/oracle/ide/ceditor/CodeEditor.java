/*
 * Stand-in for the IDE's code editor: shows the text of its node's URL, read through URLFileSystem (so through the
 * URL protocol's file system helper); editable unless the helper says the URL is read-only.
 */
package oracle.ide.ceditor;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;

public class CodeEditor extends Editor {
    private JScrollPane m_gui;

    private URL getURL() {
        return ((Node) getContext().getElement()).getURL();
    }

    @Override
    public Component getGUI() {
        if (m_gui == null) {
            JTextArea text = new JTextArea();
            text.setName("source");
            StringWriter w = new StringWriter();
            try (Reader r = URLFileSystem.createReader(getURL())) {
                r.transferTo(w);
            } catch (IOException e) {
                w.write(e.toString());
            }
            text.setText(w.toString());
            text.setCaretPosition(0);
            text.setEditable(!URLFileSystem.isReadOnly(getURL()));
            m_gui = new JScrollPane(text);
        }
        return m_gui;
    }

    /** The last part of the URL's path: the object's name. */
    @Override
    public String getTabLabel() {
        String path = getURL().getPath();
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
    }
}
