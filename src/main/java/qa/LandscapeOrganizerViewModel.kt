package qa

import androidx.lifecycle.ViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/** The landscapes to choose from; choosing one hands the result to the result callback. */
class LandscapeOrganizerViewModel(val landscapeIds: List<String>) : ViewModel() {
    private var resultCallback: ((LandscapeOrganizerResult) -> Unit)? = null

    fun setResultCallback(callback: (LandscapeOrganizerResult) -> Unit) {
        resultCallback = callback
    }

    fun select(landscapeId: String) {
        // With no callback set yet, a selection is dropped, and a callback set later does not get
        // it.
        resultCallback?.invoke(LandscapeOrganizerResult(landscapeId))
    }
}
