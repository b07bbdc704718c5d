package cardstate

import extras.ExtraValues

/** An activity the card asks to start for a result. */
class ActivityRequest(val uri: String, val extras: ExtraValues?, val requestCode: Int)

/** A button's state: shown or not, and its label. */
class ControlState(val isVisible: Boolean, val text: String? = null)

/** A dialog with a message, or a list of actions to pick from. */
class DialogRequest(val message: String?, val actions: List<String>? = null)

/** The card closes with this result code, extras and data URI. */
class FinishRequest(val resultCode: Int, val extras: ExtraValues, val dataUri: String? = null)

/** One switch row of the card's settings. */
class SwitchState(val key: String, val text: String, val checked: Boolean)

/**
 * A message to show briefly; isLong asks for the longer display time.
 */
class ToastRequest(val text: String, val isLong: Boolean = false)

/** Where the comments list stands. */
enum class LoadingStatus {
    /**
     * A page is being fetched; the footer shows Loading... and no Load more.
     */
    LOADING,
    /** More comments can be loaded. */
    MORE,
    DONE,
    ERROR
}
