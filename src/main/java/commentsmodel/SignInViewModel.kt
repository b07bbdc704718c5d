package commentsmodel

import androidx.lifecycle.ViewModel
import signin.SignInService

/** Signs the user in for the comments; the screen hears the progress. */
class SignInViewModel : ViewModel() {
    private var onProgress: ((Boolean) -> Unit)? = null

    fun setOnProgress(callback: (Boolean) -> Unit) {
        onProgress = callback
    }

    fun signIn() {
        onProgress?.invoke(true)
        // Progress ends when the sign-in callback runs, whatever the outcome.
        SignInService.signIn { onProgress?.invoke(false) }
    }

    /**
     * Drops the callback, so later progress reaches no one.
     */
    fun dispose() {
        onProgress = null
    }
}
