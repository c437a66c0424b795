/* Stand-in for the IDE's icon set: its images do not ship, so each icon is a blank placeholder. */
package oracle.javatools.icons;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImage;

public final class OracleIcons {
    private OracleIcons() {
    }

    public static Icon getIcon(String name) {
        return RaptorImage.getIcon(name);
    }
}
