package app.display;

public abstract class PairFormatter {

    /**
     * Concatenates each pair of strings and separates the pairs with ", ".
     */
    public static String formatPairs(String... labelValuePairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labelValuePairs.length; i += 2) {
            sb.append(labelValuePairs[i]).append(labelValuePairs[i + 1]);
            // The separator goes only between pairs, never after the last.
            if (i + 2 < labelValuePairs.length) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

}
