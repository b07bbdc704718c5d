package signin

import rs.core.event.ValueSignal

/**
 * Stand-in for the account sign-in service, which is an outside service. It never signs in by
 * itself: a sign-in request waits until a test's own call, [completeSignIn], answers it.
 */
object SignInService {
    /** The signed-in account's name, null when signed out. */
    val account = ValueSignal<String?>(null)
    private var pending: ((Boolean) -> Unit)? = null

    val isSignInPending: Boolean get() = pending != null

    /** Asks to sign in; [callback] hears whether it did. */
    fun signIn(callback: (Boolean) -> Unit) {
        pending = callback
    }

    /** Answers the waiting request: signed in as [name], or refused when it is null. */
    fun completeSignIn(name: String?) {
        val callback = pending ?: return
        pending = null
        if (name != null) account.value = name
        callback(name != null)
    }

    fun signOut() {
        pending = null
        account.value = null
    }
}
