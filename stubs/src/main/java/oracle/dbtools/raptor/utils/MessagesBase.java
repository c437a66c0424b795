/* Stand-in for the host's resource-bundle base of the *Arb and *Resources classes. */
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.raptor.images.RaptorImage;

public class MessagesBase {
    private final ResourceBundle m_bundle;
    private final ClassLoader m_loader;

    protected MessagesBase(String bundleName, ClassLoader loader) {
        m_bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
        m_loader = loader;
    }

    public ResourceBundle getResourceBundle() {
        return m_bundle;
    }

    /** The text of the key; a missing key shows as !key!. */
    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
    }

    protected String formatImpl(String key, Object... args) {
        return MessageFormat.format(getStringImpl(key), args);
    }

    /** The image the key's text names (a resource path); a blank placeholder when there is none. */
    protected Icon getIconImpl(String key) {
        String path = m_bundle.containsKey(key) ? m_bundle.getString(key) : key;
        java.net.URL url = m_loader.getResource(path.startsWith("/") ? path.substring(1) : path);
        return url != null ? new ImageIcon(url) : RaptorImage.getIcon(path);
    }

    protected Image getImageImpl(String key) {
        Icon icon = getIconImpl(key);
        return icon instanceof ImageIcon ? ((ImageIcon) icon).getImage() : null;
    }

    protected Integer getIntegerImpl(String key) {
        try {
            return Integer.valueOf(getStringImpl(key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
