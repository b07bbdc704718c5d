/*
 * Wraps arrays as fixed-size lists backed by the array, so writes through either one show in both.
 */
package collection;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> of(T... items) {
        return Arrays.asList(items);
    }

    public static <T> List<T> ofArray(T[] items) {
        return Arrays.asList(items);
    }
}
