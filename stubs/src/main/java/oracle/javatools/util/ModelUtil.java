/* Stand-in for the IDE's small model helpers. */
package oracle.javatools.util;

import java.util.Objects;

public final class ModelUtil {
    private ModelUtil() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areDifferent(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    public static boolean hasLength(String s) {
        return s != null && s.length() > 0;
    }
}
