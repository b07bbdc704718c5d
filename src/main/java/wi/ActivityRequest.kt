package wi

import a5.ExtraValues

/** A view-model's request to open a screen for a result. */
class ActivityRequest(val requestCode: Int, val extras: ExtraValues?) {
    /**
     * code and data are other names for requestCode and extras.
     */
    val code get() = requestCode
    val data get() = extras
}

/**
 * The request code it answers and the screen's result code.
 */
class ActivityResultData(val requestCode: Int, val resultCode: Int)

/**
 * Where a view-model's loading stands.
 */
enum class LoadState { IDLE, PROGRESS, ERROR, FINISHED }

/** A dialog a view-model asks for, with what each of its answers does. */
class ViewState(
    val dialog: Dialog,
    val onSuccess: (() -> Unit)? = null,
    val onError: (() -> Unit)? = null,
    val onCancel: (() -> Unit)? = null
) {
    /** The dialog's message and button texts; no negative button when [negative] is null. */
    class Dialog(val message: String, val positive: String, val negative: String? = null)
}
