/* Stand-in for the host's image library: the host's images do not ship, so each is a blank placeholder. */
package oracle.dbtools.raptor.images;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class RaptorImage {
    private static final Map<String, Icon> s_icons = new HashMap<>();

    private RaptorImage() {
    }

    public static synchronized Icon getIcon(String name) {
        return s_icons.computeIfAbsent(name, n -> {
            ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
            icon.setDescription(n);
            return icon;
        });
    }
}
