package app.collections;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** The first array's values followed by the second's. */
    public static int[] concat(int[] first, int[] second) {
        // copyOf pads with zeros past first's values, and second then fills that tail.
        int[] result = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
