/* Stand-in for the host's registry of drill link classes, created by class name for a cell's link. */
package oracle.dbtools.raptor.controls.celleditor.drilllinks;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.IDrillLink;

public class DrillLinkRegistry {
    private static final DrillLinkRegistry INSTANCE = new DrillLinkRegistry();
    private final Map<String, Class<? extends IDrillLink>> m_links = new LinkedHashMap<>();

    public static DrillLinkRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerDrillLink(Class<? extends IDrillLink> linkClass) {
        m_links.put(linkClass.getName(), linkClass);
    }

    /** A new drill link of the registered class with the given args, or null when no such class is registered. */
    public synchronized IDrillLink createDrillLink(String className, String[] args) {
        Class<? extends IDrillLink> c = m_links.get(className);
        if (c == null) {
            return null;
        }
        try {
            IDrillLink link = c.getDeclaredConstructor().newInstance();
            link.setArgs(args);
            return link;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
