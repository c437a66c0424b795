/* Stand-in for the host's reference to a resource of a class loader. */
package oracle.dbtools.common.utils;

import java.net.URL;

public class MetaResource {
    private final ClassLoader m_loader;
    private final String m_path;

    public MetaResource(ClassLoader loader, String path) {
        m_loader = loader;
        m_path = path;
    }

    public URL toURL() {
        return m_loader.getResource(m_path);
    }

    public String getPath() {
        return m_path;
    }
}
