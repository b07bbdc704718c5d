package math;

/**
 * Directions: 1 faces left (towards smaller world x), 2 faces right; 3 and 4 lead to the previous
 * and the next depth level.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /** -1 for direction 1, +1 for direction 2. */
    public static int directionSign(int direction) {
        return direction == 2 ? 1 : -1;
    }

    /** The direction that faces along dx. */
    public static int directionOf(float dx) {
        return dx > 0f ? 2 : 1;
    }

    /** The opposite direction: 1 and 2, or 3 and 4, swap. */
    public static int flipDirection(int direction) {
        switch (direction) {
            case 1: return 2;
            case 2: return 1;
            case 3: return 4;
            case 4: return 3;
            default: return direction;
        }
    }

    /** 1-based index of a facing: direction 2 first, as in a target's slot offsets. */
    public static int directionIndex(int direction) {
        return direction == 2 ? 1 : 2;
    }

    /** Whether the value is a level direction, 3 or 4. */
    public static boolean isValidDirection(int direction) {
        return direction == 3 || direction == 4;
    }

    public static String directionName(int direction) {
        switch (direction) {
            case 1: return "left";
            case 2: return "right";
            case 3: return "back";
            case 4: return "front";
            default: return "none";
        }
    }
}
