package collections;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The index of the first element equal to the item, or -1. */
    public static int indexOf(Object[] array, Object item) {
        for (int i = 0; i < array.length; i++) {
            // Null-aware, so a null item finds the first null element.
            if (array[i] == null ? item == null : array[i].equals(item)) return i;
        }
        return -1;
    }
}
