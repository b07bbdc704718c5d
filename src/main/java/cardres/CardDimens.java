/*
 * Re-exports the comment placeholder height dimension resource id as a constant.
 */
package cardres;

import yo.app.R;

public final class CardDimens {
    public static final int comment_placeholder_height = R.dimen.comment_placeholder_height;

    private CardDimens() {
    }
}
