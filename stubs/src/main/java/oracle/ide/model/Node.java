/* Stand-in for the IDE's node: an element known by a URL that can be opened and closed. */
package oracle.ide.model;

import java.io.IOException;
import java.net.URL;

public abstract class Node implements Element {
    private URL m_url;
    private boolean m_open;
    private final Attributes m_attributes = new Attributes();

    public URL getURL() {
        return m_url;
    }

    public void setURL(URL url) {
        m_url = url;
    }

    public synchronized void open() throws IOException {
        if (!m_open) {
            openImpl();
            m_open = true;
        }
    }

    public synchronized void close() {
        if (m_open) {
            m_open = false;
            try {
                closeImpl();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public boolean isOpen() {
        return m_open;
    }

    protected void openImpl() throws IOException {
    }

    protected void closeImpl() throws IOException {
    }

    /**
     * The flag is ignored in this stub, unlike the IDE's Node, which records whether the node is
     * dirty.
     */
    public void markDirty(boolean dirty) {
    }

    @Override
    public Attributes getAttributes() {
        return m_attributes;
    }

    @Override
    public String getShortLabel() {
        return m_url == null ? "" : m_url.getFile();
    }

    @Override
    public String toString() {
        return getShortLabel();
    }
}
