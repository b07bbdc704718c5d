/*
 * Stand-in for a hidden value of the released app: y_2.c(n) gave a value the app kept out of its
 * code. Nothing here decodes it; every n gives 0.
 */
package s2;

public final class y_2 {
    private y_2() {
    }

    public static int c(int n) {
        return 0;
    }
}
