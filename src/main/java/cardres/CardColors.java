/*
 * Re-exports one colour resource id as a constant for use outside the app package.
 */
package cardres;

import yo.app.R;

public final class CardColors {
    public static final int toolbar_background = R.color.toolbar_background;

    private CardColors() {
    }
}
