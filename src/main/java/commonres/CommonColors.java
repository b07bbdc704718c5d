/*
 * Exposes two colour resource ids of the app's R class as constants.
 */
package commonres;

import yo.app.R;

public final class CommonColors {
    public static final int icon_tint = R.color.icon_tint;
    public static final int toolbar_item_background = R.color.toolbar_item_background;

    private CommonColors() {
    }
}
