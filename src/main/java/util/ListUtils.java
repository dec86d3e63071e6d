/*
 * Reports whether a list has elements, counting null as empty.
 */
package util;

import java.util.List;

/** List checks. */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }
}
