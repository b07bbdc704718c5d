/*
 * Holds a landscape's comments in signals that screens listen to, and fills them page by page from
 * CommentsServer. Each page request starts from the count already loaded, appends the result, and
 * sets status to MORE or DONE. Publishing and replying post through the server and append the
 * returned comment. Both go through withName. It runs the action at once when a user name is
 * known, taking the signed-in account if needed. Otherwise it parks the action and asks the screen
 * for a name until setUserName supplies one.
 */
package commentsmodel

import androidx.lifecycle.ViewModel
import cardstate.LoadingStatus
import commentsserver.CommentsServer
import i18n.Localizer
import rs.core.event.ValueSignal
import signin.SignInService

/**
 * A landscape's comments: loads them page by page, publishes new ones and replies. Publishing needs
 * a name: the signed-in account's, or one the user is asked for.
 */
class CommentsViewModel : ViewModel() {
    val comments = ValueSignal<List<Comment>?>(null)
    val progress = ValueSignal<Boolean?>(false)
    val signedIn = ValueSignal<Boolean?>(SignInService.account.value != null)
    val status = ValueSignal(LoadingStatus.LOADING)
    val message = ValueSignal<String?>(null)

    private var shortId: String? = null
    private var userName: String? = null
    private var onNameRequest: ((String) -> Unit)? = null
    private var onReplyRequest: ((Int, Comment) -> Unit)? = null
    private var waitingForName: (() -> Unit)? = null
    private val accountListener: (String?) -> Unit = { signedIn.value = it != null }

    init {
        SignInService.account.add(accountListener)
    }

    fun setOnNameRequest(callback: (String) -> Unit) {
        onNameRequest = callback
    }

    fun setOnReplyRequest(callback: (Int, Comment) -> Unit) {
        onReplyRequest = callback
    }

    /** Loads the first pages, on to the comment [hex] when one is named. */
    fun start(shortId: String, hex: String?) {
        // Only the first start loads; later calls are ignored.
        if (this.shortId != null) return
        this.shortId = shortId
        loadPage(hex)
    }

    fun loadMore() {
        if (status.value != LoadingStatus.MORE) return
        loadPage(null)
    }

    private fun loadPage(untilHex: String?) {
        val shortId = shortId ?: return
        // The offset is the number of comments already loaded: with 20 loaded, the next request
        // asks from 20 for PAGE_SIZE more.
        val loaded = comments.value.orEmpty()
        status.value = LoadingStatus.LOADING
        CommentsServer.load(shortId, loaded.size, PAGE_SIZE) { page ->
            val all = loaded + page.comments
            comments.value = all
            message.value = if (all.isEmpty()) Localizer.translate("No comments yet") else null
            status.value = if (page.hasMore) LoadingStatus.MORE else LoadingStatus.DONE
            // Keeps loading pages until the named comment is in the list or the server has no
            // more.
            if (untilHex != null && page.hasMore && all.none { it.hex == untilHex }) loadPage(untilHex)
        }
    }

    /** The user wants to reply to the comment at [index]. */
    fun requestReply(index: Int) {
        val comment = comments.value?.getOrNull(index) ?: return
        withName { onReplyRequest?.invoke(index, comment) }
    }

    fun publish(text: String) {
        if (text.isBlank()) return
        withName { send(text, null) }
    }

    fun reply(comment: Comment, text: String) {
        if (text.isBlank()) return
        withName { send(text, comment.hex) }
    }

    private fun send(text: String, parentHex: String?) {
        val shortId = shortId ?: return
        progress.value = true
        CommentsServer.post(shortId, checkNotNull(userName), text, parentHex) { comment ->
            progress.value = false
            comments.value = comments.value.orEmpty() + comment
            message.value = null
        }
    }

    private fun withName(action: () -> Unit) {
        val account = SignInService.account.value
        if (userName == null && account != null) userName = account
        if (userName != null) {
            action()
            return
        }
        // Only one action waits at a time, and a newer request replaces it. The callback receives
        // the account value, or an empty string when there is none.
        waitingForName = action
        onNameRequest?.invoke(account ?: "")
    }

    fun setUserName(name: String) {
        // A blank name counts as cancelling, and the waiting action is dropped.
        if (name.isBlank()) {
            onNameInputCancelled()
            return
        }
        userName = name
        val action = waitingForName
        waitingForName = null
        action?.invoke()
    }

    fun onNameInputCancelled() {
        waitingForName = null
    }

    fun logout() {
        SignInService.signOut()
        // Clearing the name makes the next publish or reply ask again, unless SignInService still
        // reports an account.
        userName = null
    }

    override fun onCleared() {
        SignInService.account.remove(accountListener)
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
