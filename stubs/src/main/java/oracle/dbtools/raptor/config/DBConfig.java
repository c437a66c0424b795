/* Stand-in for the host's database settings: integer settings kept in the IDE's preferences, with their defaults. */
package oracle.dbtools.raptor.config;

import java.util.Map;

import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;

public final class DBConfig {
    private static final DBConfig INSTANCE = new DBConfig();
    private static final Map<String, Integer> DEFAULTS = Map.of("INSTANCE_VIEWER_GRAPH_DURATION", 2);

    private DBConfig() {
    }

    public static DBConfig getInstance() {
        return INSTANCE;
    }

    /** The settings that a preferences page shows and stores. */
    public static DBConfig getInstance(TraversableContext context) {
        return INSTANCE;
    }

    private static HashStructure settings() {
        return Preferences.getPreferences().getProperties().getOrCreateHashStructure(DBConfig.class.getName());
    }

    public int getInt(String key) {
        return settings().getInt(key, DEFAULTS.getOrDefault(key, 0));
    }

    public void putInt(String key, int value) {
        settings().putInt(key, value);
    }
}
