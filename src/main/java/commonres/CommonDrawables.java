/*
 * Exposes two drawable resource ids of the app's R class as constants.
 */
package commonres;

import yo.app.R;

public final class CommonDrawables {
    public static final int ic_rewarded_video = R.drawable.ic_rewarded_video;
    public static final int ic_secondary_action = R.drawable.ic_secondary_action;

    private CommonDrawables() {
    }
}
