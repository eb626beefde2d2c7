/*
 * Null-safe helpers. Each isEmpty treats null the same as empty. equal is true for two nulls, and
 * otherwise uses the first argument's equals.
 */
package tv.athena.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
