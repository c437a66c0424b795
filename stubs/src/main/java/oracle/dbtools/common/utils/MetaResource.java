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

    /** The resource's URL (a path may begin with '/', as for Class.getResource); null when there is none. */
    public URL toURL() {
        return m_loader.getResource(m_path.startsWith("/") ? m_path.substring(1) : m_path);
    }

    public String getPath() {
        return m_path;
    }
}
