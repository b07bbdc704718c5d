/*
 * Builds the current-weather settings screen's alert dialogs, with every fixed text passed through
 * LocalizedStrings. The exit dialog ties its buttons directly to the activity's view model. The
 * other two hand each outcome back to the caller's callbacks. Each dialog is shown as soon as it
 * is built and keeps no state of its own.
 */
package aj

import android.app.AlertDialog
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import ej.CurrentWeatherViewModel
import s4.LocalizedStrings
import wi.ViewState

/** The current-weather settings' dialogs. */
object ActionDialogs {
    /** Asks whether to save the choices before leaving: save, discard, or stay. */
    @JvmStatic
    fun showExitDialog(activity: ComponentActivity) {
        // Scoped to the activity, so save or discard act on the view model instance that activity
        // already holds, or on a new one if it has none.
        val viewModel = ViewModelProvider(activity)[CurrentWeatherViewModel::class.java]
        AlertDialog.Builder(activity)
            .setMessage(LocalizedStrings.localize("Save changes?"))
            .setPositiveButton(LocalizedStrings.localize("Save")) { _, _ -> viewModel.save() }
            .setNegativeButton(LocalizedStrings.localize("Discard")) { _, _ -> viewModel.discard() }
            .setNeutralButton(LocalizedStrings.localize("Cancel"), null)
            .show()
    }

    /**
     * Shows the state's message under an Error title; the state's positive label runs onSuccess,
     * and Cancel only closes the dialog.
     */
    @JvmStatic
    fun showErrorDialog(activity: ComponentActivity, dialog: ViewState.Dialog, onSuccess: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(LocalizedStrings.localize("Error"))
            .setMessage(dialog.message)
            .setPositiveButton(dialog.positive) { _, _ -> onSuccess() }
            .setNegativeButton(LocalizedStrings.localize("Cancel"), null)
            .show()
    }

    /** The positive button answers [onSuccess], the negative one [onError], dismissing [onCancel]. */
    @JvmStatic
    fun showDialog(
        activity: ComponentActivity, dialog: ViewState.Dialog,
        onSuccess: () -> Unit, onError: () -> Unit, onCancel: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)
            .setMessage(dialog.message)
            .setPositiveButton(dialog.positive) { _, _ -> onSuccess() }
            .setOnCancelListener { onCancel() }
        // The negative button exists only when the state carries a negative label; back or an
        // outside touch reaches onCancel instead.
        dialog.negative?.let { builder.setNegativeButton(it) { _, _ -> onError() } }
        builder.show()
    }
}
