package common

import android.graphics.drawable.Drawable

/** A row of a menu list: its id, icon and label, with an emoji before the label. */
class MenuListItem(val id: String, val icon: Drawable?, val label: String) {
    /**
     * The constructor does not take it, so it is null until set.
     */
    var emoji: String? = null
}
