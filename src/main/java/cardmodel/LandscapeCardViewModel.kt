/*
 * The screen registers its callbacks through the setters and observes the signals, then calls
 * setExtras once to load the landscape. onInfo derives the title, location choice, switches and
 * toolbar from the landscape's info. Menu items and buttons lead either to requests for the screen
 * or to finish, which closes the card with the landscape id. Settings go through setCustom into
 * the info's custom JSON and set changed, which travels in the result and makes a back press
 * finish the card.
 */
package cardmodel

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import cardstate.ActivityRequest
import cardstate.ControlState
import cardstate.DialogRequest
import cardstate.FinishRequest
import cardstate.SwitchState
import cardstate.ToastRequest
import extras.ExtraValues
import host.AppHost
import i18n.Localizer
import landscapes.LandscapeItem
import landscapes.MenuAction
import landscapes.MenuActions
import landscapes.ToolbarState
import org.json.JSONObject
import rs.core.event.Signal
import rs.core.event.ValueSignal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File

/**
 * The landscape card's logic: the landscape named by the "landscapeId" extra, its toolbar, buttons,
 * settings, binding and lock, and the requests it makes of the screen (dialogs, toasts, progress,
 * activities, finishing with a result).
 */
class LandscapeCardViewModel : ViewModel() {
    /**
     * Carries the delete confirmation; the screen answers through onConfirmed.
     */
    val confirmRequests = Signal<DialogRequest>()
    /**
     * The "More" choices; their order gives the index that onActionSelected receives.
     */
    val actionRequests = Signal<DialogRequest>()
    val landscapeItem = ValueSignal<LandscapeItem?>(null)
    val toolbarState = ValueSignal<ToolbarState?>(null)
    /**
     * Item "" means any location and "home" the home location. The selection starts on the first
     * item.
     */
    val bindingDialogViewModel = BindingDialogViewModel(
        Localizer.translate("Location"),
        listOf(
            BindingDialogViewModel.Item("", Localizer.translate("Any location")),
            BindingDialogViewModel.Item("home", Localizer.translate("Home location"))
        )
    )
    /**
     * Holds SwitchState values in SWITCHES order; onSwitchChanged indexes and casts them.
     */
    var switches: List<Any> = emptyList()
        private set
    var title: String? = null
        private set

    /**
     * Every callback is null until the screen sets it, and each call uses ?., so an event raised
     * before registration is dropped.
     */
    private var onProgress: ((Boolean) -> Unit)? = null
    private var onFinish: ((FinishRequest) -> Unit)? = null
    private var onToast: ((ToastRequest) -> Unit)? = null
    private var onUnlockRequest: (() -> Unit)? = null
    private var onActivityRequest: ((ActivityRequest) -> Unit)? = null
    private var onRewardedPanelVisible: ((Boolean) -> Unit)? = null
    private var onActionButtonState: ((ControlState) -> Unit)? = null
    private var onSecondaryButtonState: ((ControlState) -> Unit)? = null
    private var onManifestLoaded: ((Boolean) -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept only in memory, so an unlock by reward lasts as long as this view model does.
     */
    private var rewarded = false
    private var changed = false

    init {
        // Writes each selection into the custom JSON under "location", storing "" when nothing is
        // selected.
        bindingDialogViewModel.selectedId.add { id: String? -> setCustom(KEY_LOCATION, id ?: "") }
    }

    fun setOnProgress(callback: (Boolean) -> Unit) { onProgress = callback }
    fun setOnFinish(callback: (FinishRequest) -> Unit) { onFinish = callback }
    fun setOnToast(callback: (ToastRequest) -> Unit) { onToast = callback }
    fun setOnUnlockRequest(callback: () -> Unit) { onUnlockRequest = callback }
    fun setOnActivityRequest(callback: (ActivityRequest) -> Unit) { onActivityRequest = callback }
    fun setOnRewardedPanelVisible(callback: (Boolean) -> Unit) { onRewardedPanelVisible = callback }
    fun setOnActionButtonState(callback: (ControlState) -> Unit) { onActionButtonState = callback }
    fun setOnSecondaryButtonState(callback: (ControlState) -> Unit) { onSecondaryButtonState = callback }
    fun setOnManifestLoaded(callback: (Boolean) -> Unit) { onManifestLoaded = callback }

    fun setExtras(extras: ExtraValues) {
        // Only the first call loads the landscape; later calls keep the item already loaded.
        if (landscapeItem.value != null) return
        val id = extras.getString(EXTRA_LANDSCAPE_ID) ?: return
        val item = LandscapeItem.load(id)
        // onInfo runs before the item is published. The selection it sets then hits setCustom
        // while landscapeItem is still null, so it is not written back, and observers see a fully
        // built state.
        onInfo(item)
        landscapeItem.value = item
    }

    private fun onInfo(item: LandscapeItem) {
        // Throws IllegalStateException when the item has no info.
        val info = checkNotNull(item.info)
        title = info.manifest?.name ?: item.shortId
        // A missing custom JSON or location key selects "" (any location).
        bindingDialogViewModel.selectedId.value = info.customJson?.optString(KEY_LOCATION, "") ?: ""
        switches = SWITCHES.map { (key, text) -> SwitchState(key, Localizer.translate(text), info.getBoolean(key)) }
        toolbarState.value = buildToolbarState(item)
    }

    /**
     * Items in order: Share; Surprise only when the manifest has a surprise menu; Select, Location
     * and More; Edit and Delete only for local landscapes; Unlock only while locked.
     */
    private fun buildToolbarState(item: LandscapeItem): ToolbarState {
        val items = ArrayList<MenuAction>()
        items.add(MenuAction(ID_SHARE, Localizer.translate("Share"), true))
        if (item.info?.manifest?.surpriseMenuUi != null) {
            items.add(MenuAction(ID_SURPRISE, Localizer.translate("Surprise"), true))
        }
        items.add(MenuAction(ID_SELECT, Localizer.translate("Select"), false))
        items.add(MenuAction(ID_LOCATION, Localizer.translate("Location"), false))
        items.add(MenuAction(ID_MORE, Localizer.translate("More"), false))
        if (LandscapeInfo.isLocal(item.landscapeId)) {
            items.add(MenuAction(ID_EDIT, Localizer.translate("Edit"), false))
            items.add(MenuAction(ID_DELETE, Localizer.translate("Delete"), false))
        }
        if (isLocked(item)) {
            items.add(MenuAction(ID_UNLOCK, Localizer.translate("Unlock"), false))
        }
        return ToolbarState(MenuActions(items))
    }

    /** A paid landscape stays closed on a free licence until a reward opens it. */
    private fun isLocked(item: LandscapeItem? = landscapeItem.value): Boolean {
        val manifest = item?.info?.manifest ?: return false
        // A paid manifest with a free licence and no reward is locked. A full licence or a reward
        // unlocks it. A missing item, info or manifest counts as unlocked.
        return manifest.isPaid && YoModel.licenseManager.isFree && !rewarded
    }

    fun onStart() {
        refreshControls()
    }

    fun onHeaderReady() {
        refreshControls()
    }

    /**
     * Does nothing before the landscape is loaded. The open button and the full-version button get
     * opposite flags, and the rewarded panel follows the locked state.
     */
    private fun refreshControls() {
        if (landscapeItem.value == null) return
        val locked = isLocked()
        onActionButtonState?.invoke(ControlState(!locked, Localizer.translate("Open")))
        onSecondaryButtonState?.invoke(ControlState(locked, Localizer.translate("Get Full Version")))
        onRewardedPanelVisible?.invoke(locked)
    }

    fun onMenuItemSelected(itemId: Int) {
        val item = landscapeItem.value ?: return
        when (itemId) {
            ID_SELECT -> select()
            // The result returns through onActivityResult, using request code 4.
            ID_EDIT -> onActivityRequest?.invoke(
                ActivityRequest("yo.app://landscape/edit", ExtraValues(mapOf(EXTRA_LANDSCAPE_ID to item.landscapeId)), REQUEST_EDIT)
            )
            ID_DELETE -> confirmRequests.dispatch(DialogRequest(Localizer.translate("Delete the landscape?")))
            ID_LOCATION -> bindingDialogViewModel.show.value = true
            ID_MORE -> actionRequests.dispatch(
                DialogRequest(null, listOf(Localizer.translate("Copy landscape id"), Localizer.translate("Reset settings")))
            )
            ID_UNLOCK -> onUnlockRequest?.invoke()
        }
    }

    /** The landscape is opened: the card closes with its id. */
    private fun select() {
        // A locked landscape asks to be unlocked instead of closing the card.
        if (isLocked()) {
            onUnlockRequest?.invoke()
            return
        }
        finish(emptyMap())
    }

    private fun finish(extras: Map<String, Any?>) {
        val item = checkNotNull(landscapeItem.value)
        // Entries in extras come last, so they override: finish(mapOf(EXTRA_DELETED to true))
        // returns landscapeId, changed and deleted = true.
        val values = mapOf(EXTRA_LANDSCAPE_ID to item.landscapeId, EXTRA_CHANGED to changed) + extras
        onFinish?.invoke(FinishRequest(Activity.RESULT_OK, ExtraValues(values), item.landscapeId))
    }

    /** The deletion was confirmed. */
    fun onConfirmed() {
        val item = landscapeItem.value ?: return
        onProgress?.invoke(true)
        val folder = File(checkNotNull(android.net.Uri.parse(item.landscapeId).path))
        // deleteRecursively returns false if any part could not be deleted, and whatever was
        // already removed stays removed.
        val deleted = folder.deleteRecursively()
        onProgress?.invoke(false)
        if (!deleted) {
            onToast?.invoke(ToastRequest(Localizer.translate("Error")))
            return
        }
        onToast?.invoke(ToastRequest(Localizer.translate("Landscape deleted")))
        finish(mapOf(EXTRA_DELETED to true))
    }

    /**
     * Index 0 copies the id and index 1 resets the settings, matching the order of the "More"
     * list.
     */
    fun onActionSelected(index: Int) {
        val item = landscapeItem.value ?: return
        when (index) {
            0 -> {
                val clipboard = AppHost.instance().context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("landscape", item.landscapeId))
                onToast?.invoke(ToastRequest(Localizer.translate("Copied")))
            }
            1 -> {
                // After clearing the custom JSON, onInfo rebuilds the derived state and the same
                // item is dispatched again so observers redraw.
                checkNotNull(item.info).setCustomJson(null)
                changed = true
                onInfo(item)
                landscapeItem.dispatch(item)
            }
        }
    }

    fun onSurpriseItemSelected(id: String) {
        finish(mapOf(EXTRA_SURPRISE to id))
    }

    /** The manifest is read again; the screen hears whether it could be. */
    fun requestManifest() {
        val item = landscapeItem.value ?: return
        // Posted to the main looper, so the read runs after the current call returns. dispose
        // drops it if it hasn't run yet.
        handler.post {
            item.info = LandscapeItem.readInfo(item.landscapeId)
            onInfo(item)
            onManifestLoaded?.invoke(checkNotNull(item.info).hasManifest)
        }
    }

    /** The edit screen saved the landscape. */
    fun onActivityResult(data: ExtraValues) {
        // changed is set so the card reports the edit even if the user then presses back.
        changed = true
        onToast?.invoke(ToastRequest(Localizer.translate("Saved")))
        requestManifest()
    }

    fun onSwitchChanged(index: Int, enabled: Boolean) {
        val switch = switches[index] as SwitchState
        setCustom(switch.key, enabled)
    }

    private fun setCustom(key: String, value: Any) {
        val info = landscapeItem.value?.info ?: return
        // Works on a copy parsed from the stored text and stores it only through setCustomJson. A
        // value equal to the stored one, or a default (false or "") for a key that isn't stored,
        // writes nothing: switching off an unset switch leaves {} unchanged, while switching it on
        // gives {"show_nav_graph":true} and sets changed.
        val json = JSONObject(info.customJson?.toString() ?: "{}")
        if (json.opt(key) == value || (json.opt(key) == null && (value == false || value == ""))) return
        json.put(key, value)
        info.setCustomJson(json)
        changed = true
    }

    fun isServerInfoVisible(): Boolean {
        val id = landscapeItem.value?.landscapeId ?: return false
        // Only an id that is neither local nor a content URL shows server info.
        return !LandscapeInfo.isLocal(id) && !LandscapeInfo.isContentUrl(id)
    }

    fun isBindingVisible(): Boolean = true

    fun onCoverClick() = select()

    fun onCoverImageClick() = select()

    fun onActionButtonClick() = select()

    fun onSecondaryButtonClick() {
        onUnlockRequest?.invoke()
    }

    fun onRewardedVideoResult(result: RewardedVideoResult) {
        // Only a result with id 1 unlocks the landscape; any other id shows the unavailable
        // message.
        if (result.id != 1) {
            onToast?.invoke(ToastRequest(Localizer.translate("The video is not available, try again later")))
            return
        }
        rewarded = true
        onToast?.invoke(ToastRequest(Localizer.translate("Landscape unlocked")))
        // Rebuilding the toolbar drops Unlock now that isLocked is false, and refreshControls
        // swaps the buttons.
        toolbarState.value = buildToolbarState(checkNotNull(landscapeItem.value))
        refreshControls()
    }

    /** A card whose settings changed closes with them; otherwise the back press goes on. */
    fun onBackPressed(): Boolean {
        // true means the press was handled by closing the card with changed = true.
        if (!changed) return false
        finish(emptyMap())
        return true
    }

    fun dispose() {
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
        const val EXTRA_CHANGED = "changed"
        const val EXTRA_DELETED = "deleted"
        const val EXTRA_SURPRISE = "surpriseId"
        const val KEY_LOCATION = "location"
        /**
         * The request code used for the edit screen.
         */
        const val REQUEST_EDIT = 4
        const val ID_SELECT = 1
        const val ID_SURPRISE = 2
        const val ID_SHARE = 16
        const val ID_EDIT = 4096
        const val ID_DELETE = 65536
        const val ID_LOCATION = 1048576
        const val ID_MORE = 16777216
        const val ID_UNLOCK = 268435456

        /** The settings the landscape reads, with their labels. */
        private val SWITCHES = listOf(
            "show_nav_graph" to "Show the navigation graph",
            "show_actor_trace" to "Show the actors' paths"
        )
    }
}
