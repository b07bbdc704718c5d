/*
 * Re-exports three layout resource ids as constants; the private constructor blocks instantiation
 * from outside.
 */
package cardres;

import yo.app.R;

/** The card screen's layouts. */
public final class CardLayouts {
    public static final int fragment_landscape_card = R.layout.fragment_landscape_card;
    public static final int cover_view = R.layout.cover_view;
    public static final int server_info = R.layout.server_info;

    private CardLayouts() {
    }
}
