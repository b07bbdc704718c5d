/*
 * Builds an alert dialog around an EditText that starts with the given text. OK passes the trimmed
 * text to onSubmit, so "  Home " arrives as "Home" and blank input arrives empty. The Cancel
 * button and cancelling the dialog both call onCancel.
 */
package common

import android.app.Activity
import android.app.AlertDialog
import android.text.InputFilter
import android.widget.EditText
import i18n.Localizer

/** A dialog that asks for one line of text. */
class TextInputDialogBuilder(private val activity: Activity) {
    /**
     * Both callbacks are read only when a button is pressed, so they may be set after build.
     */
    var onCancel: (() -> Unit)? = null
    var onSubmit: ((String) -> Unit)? = null

    fun build(title: String, hint: String, text: String, maxLength: Int): AlertDialog {
        val edit = EditText(activity)
        edit.hint = hint
        // The filter is set before setText, so a starting text longer than maxLength is cut to
        // maxLength.
        edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        edit.setText(text)
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton(Localizer.translate("OK")) { _, _ -> onSubmit?.invoke(edit.text.toString().trim()) }
            .setNegativeButton(Localizer.translate("Cancel")) { _, _ -> onCancel?.invoke() }
            .setOnCancelListener { onCancel?.invoke() }
            .create()
    }
}
