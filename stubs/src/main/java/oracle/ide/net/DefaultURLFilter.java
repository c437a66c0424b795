/* Stand-in for the IDE's default URL filter: a described filter on file extensions (none: every file). */
package oracle.ide.net;

import java.net.URL;
import java.util.Locale;

public class DefaultURLFilter implements URLFilter {
    private final String m_description;
    private final String[] m_extensions;

    /** A filter that accepts every file. */
    public DefaultURLFilter(String description) {
        this(description, new String[0]);
    }

    /** A filter that accepts the files with the extension (e.g. ".html"). */
    public DefaultURLFilter(String description, String extension) {
        this(description, new String[] { extension });
    }

    private DefaultURLFilter(String description, String[] extensions) {
        m_description = description;
        m_extensions = extensions;
    }

    public String getDescription() {
        return m_description;
    }

    /** The extension of the filter to add to a chosen name without one; null when it has none. */
    public String getDefaultExtension() {
        return m_extensions.length > 0 ? m_extensions[0] : null;
    }

    @Override
    public boolean accept(URL url) {
        if (m_extensions.length == 0) {
            return true;
        }
        String path = url.getPath().toLowerCase(Locale.ROOT);
        for (String ext : m_extensions) {
            if (path.endsWith(ext.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return m_description;
    }
}
