/* Stand-in for the IDE's registry of connection stores: their icons. */
package oracle.jdeveloper.db;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImage;

public class DatabaseConnectionStores {
    private static final DatabaseConnectionStores INSTANCE = new DatabaseConnectionStores();

    public static DatabaseConnectionStores getInstance() {
        return INSTANCE;
    }

    public Icon getIcon(String storeId) {
        return RaptorImage.getIcon(storeId + ".png");
    }
}
