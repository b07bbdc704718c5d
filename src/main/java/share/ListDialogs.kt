package share

import android.app.Activity
import android.app.AlertDialog
import android.widget.ListAdapter

/**
 * The dialog has no buttons; closing it without a tap never calls onSelected.
 */
object ListDialogs {
    /** A dialog listing the adapter's rows; a tap hands its index on and closes the dialog. */
    fun create(activity: Activity, adapter: ListAdapter, onSelected: (Int) -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setAdapter(adapter) { _, which -> onSelected(which) }
            .create()
}
