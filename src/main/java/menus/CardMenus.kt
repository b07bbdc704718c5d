package menus

import android.app.Activity
import android.app.AlertDialog
import yo.app.R

object CardMenus {
    /** The icon of a card menu item. */
    fun iconFor(itemId: Int): Int = when (itemId) {
        // Only items 16 and 2 get their own icons; every other id shares the plain one.
        16 -> R.drawable.ic_share
        2 -> R.drawable.ic_surprise
        else -> R.drawable.ic_menu_item
    }

    /** A list of the actions; a tap hands its index on. */
    fun createActionsDialog(activity: Activity, actions: List<String>, onSelected: (Int) -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setItems(actions.toTypedArray()) { _, which -> onSelected(which) }
            .create()
}
