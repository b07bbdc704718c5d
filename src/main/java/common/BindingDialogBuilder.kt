package common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import cardmodel.BindingDialogViewModel

/** The dialog that picks what the landscape is bound to; a pick sets the view-model's selection. */
class BindingDialogBuilder(private val viewModel: BindingDialogViewModel, private val activity: Activity) {
    var cancelable = false

    fun create(): Dialog {
        val items = viewModel.items
        // indexOf gives -1 when nothing is selected or the selection is not in the list, so no row
        // is checked.
        val checked = items.indexOf(viewModel.findSelectedItem())
        return AlertDialog.Builder(activity)
            .setTitle(viewModel.title)
            .setCancelable(cancelable)
            .setSingleChoiceItems(items.map { it.label }.toTypedArray(), checked) { dialog, which ->
                viewModel.selectedId.value = items[which].id
                // A pick closes the dialog at once, since there is no button to confirm it.
                dialog.dismiss()
            }
            .create()
    }
}
