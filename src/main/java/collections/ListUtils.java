/*
 * Returns a list based on size: a shared empty list for 0, a one-element singleton for 1, and
 * otherwise the same list.
 */
package collections;

import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> toReadOnlyList(List<T> list) {
        switch (list.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(list.get(0));
            default:
                return list;
        }
    }
}
