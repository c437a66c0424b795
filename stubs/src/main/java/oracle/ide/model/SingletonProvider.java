/* Stand-in for the IDE's service lookup: one instance per service type, created from the class a manifest names. */
package oracle.ide.model;

import java.util.HashMap;
import java.util.Map;

public final class SingletonProvider {
    private static final Map<Class<?>, String> s_classes = new HashMap<>();
    private static final Map<Class<?>, Object> s_instances = new HashMap<>();

    private SingletonProvider() {
    }

    public static synchronized void register(Class<?> type, String implClassName) {
        s_classes.put(type, implClassName);
        s_instances.remove(type);
    }

    public static synchronized <T> T find(Class<T> type) {
        Object o = s_instances.get(type);
        if (o == null && s_classes.containsKey(type)) {
            try {
                o = Class.forName(s_classes.get(type)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            s_instances.put(type, o);
        }
        return type.cast(o);
    }
}
