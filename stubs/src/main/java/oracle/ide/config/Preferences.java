/* Stand-in for the IDE's preferences: an in-memory property storage for this IDE session. */
package oracle.ide.config;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

public class Preferences implements PropertyStorage {
    private static final Preferences INSTANCE = new Preferences();
    /**
     * This stub keeps values in memory for one session only, unlike the IDE, which saves
     * preferences for later sessions.
     */
    private final HashStructure m_root = new HashStructure();

    public static Preferences getPreferences() {
        return INSTANCE;
    }

    @Override
    public HashStructure getProperties() {
        return m_root;
    }
}
