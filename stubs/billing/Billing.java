package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service (an outside service): nothing is bought, so every
 * product answers unpaid, until a test's own call to {@link #setPurchased} says otherwise.
 */
public final class Billing {

    private static final Set<String> purchased = new HashSet<>();

    private Billing() {
    }

    public static boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /** For tests only. */
    public static void setPurchased(String productId, boolean value) {
        if (value) purchased.add(productId); else purchased.remove(productId);
    }
}
