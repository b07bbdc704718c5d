/*
 * Exposes two dimension resource ids of the app's R class as constants.
 */
package commonres;

import yo.app.R;

public final class CommonDimens {
    public static final int base_margin = R.dimen.base_margin;
    public static final int comment_publish_offset = R.dimen.comment_publish_offset;

    private CommonDimens() {
    }
}
