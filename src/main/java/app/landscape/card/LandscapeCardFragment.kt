/*
 * Shows one landscape's card as a vertical list whose ConcatAdapter stacks header, comment, footer
 * and placeholder rows, and the adapter getters rely on those positions. Callbacks set in onCreate
 * and onViewCreated let the card, cover, comments and sign-in view models drive dialogs, toasts,
 * buttons, progress and finishing the activity. Header setup runs in onHeaderViewCreated on each
 * header bind and stores headerView, which most view getters need. Portrait layouts show the cover
 * through a child CoverFragment and landscape layouts draw it with a CoverRenderer. Sharing a
 * remote landscape waits on cover and manifest loading, tracked by sharePending.
 */
package app.landscape.card

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidutils.BundleConverter
import androidutils.BundleUtils
import androidutils.IconLoader
import androidutils.ToastHelper
import cardmodel.CoverViewModel
import cardmodel.LandscapeCardViewModel
import cardres.CardColors
import cardres.CardDimens
import cardres.CardIds
import cardres.CardLayouts
import cardstate.ActivityRequest
import cardstate.ControlState
import cardstate.DialogRequest
import cardstate.FinishRequest
import cardstate.LoadingStatus
import cardstate.SwitchState
import cardstate.ToastRequest
import cardview.CoverFragment
import cardview.CoverShareController
import cardview.FooterViewAdapter
import cardview.FooterViewHolder
import cardview.HeaderViewAdapter
import cardview.HeaderViewHolder
import cardview.PlaceholderViewAdapter
import cardview.ServerInfoFragment
import com.google.android.material.button.MaterialButton
import comments.CommentEditFragment
import comments.CommentsAdapter
import comments.CommentsFragment
import comments.ReplyFragment
import commentsmodel.Comment
import commentsmodel.CommentsViewModel
import commentsmodel.SignInViewModel
import common.BaseFragment
import common.BindingDialogBuilder
import common.MenuListItem
import common.TextInputDialogBuilder
import commonres.CommonColors
import commonres.CommonDimens
import commonres.CommonDrawables
import n4.BuildFlags
import cover.CoverRenderer
import device.DeviceProfile
import errors.ErrorReporter
import extras.ExtraValues
import features.Features
import fragments.FragmentUtils
import host.AppHost
import i18n.Localizer
import insets.EdgeToEdge
import intents.IntentHelper
import landscapes.LandscapeItem
import landscapes.ToolbarState
import menus.CardMenus
import navigation.BackNavigationListener
import rewarded.RewardedVideoController
import rs.core.event.EventListener
import rs.core.event.EventListeners
import rs.core.log
import rs.core.logDebug
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.Size
import screen.MenuStyler
import screen.ScreenMetrics
import share.LandscapeSharer
import share.ListDialogs
import share.MenuListAdapter
import share.ShareTask
import ui.DividerDecoration
import unlock.UnlockScreens
import viewutils.inflater
import viewutils.observeLayoutAndRun
import viewutils.setShown
import viewutils.setVisible
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardDialogActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.ui.view.ProgressView
import yo.ui.view.PropertyView
import yo.ui.view.YoSwitch

class LandscapeCardFragment : BaseFragment() {
    /**
     * Set in onCreate; every callback the card view model fires lands in one of this fragment's
     * handlers.
     */
    private lateinit var viewModel: LandscapeCardViewModel
    private lateinit var commentsViewModel: CommentsViewModel
    private lateinit var coverViewModel: CoverViewModel
    private lateinit var signInViewModel: SignInViewModel
    /**
     * Only the most recent confirm dialog is kept here, so onDestroyView can dismiss it.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * True while a share waits for the cover or the manifest to load. onShareClick and beginShare
     * set it; startShare, onCoverLoadedChanged and onManifestLoadedEvent clear it. While it is
     * true, further share clicks do nothing.
     */
    private var sharePending = false
    private lateinit var coverShareController: CoverShareController
    private lateinit var rootView: ViewGroup
    /**
     * Assigned from the header in onHeaderViewCreated on each header bind; bindPropertyView and
     * setSelectedItemSummary write into it.
     */
    private lateinit var bindingProperty: PropertyView
    /**
     * Non-null exactly while the binding dialog is showing. It is set when the dialog is shown and
     * cleared by the dialog's dismiss listener, and setBindingDialogVisible compares against it to
     * skip repeated requests.
     */
    private var bindingDialog: Dialog? = null
    /**
     * Root of the bound header, stored by onHeaderViewCreated. It is cleared in onDestroyView, and
     * also on an orientation change outside the dialog activity. Until the header is bound again,
     * the nullable getters return null and the checkNotNull getters throw.
     */
    private var headerView: View? = null
    /**
     * Used only in landscape layouts; each new cover bind disposes the previous renderer before
     * creating another.
     */
    private var coverRenderer: CoverRenderer? = null
    private lateinit var toolbar: Toolbar
    /**
     * The rewarded video now running, if any. Its finish listener or onDestroyView clears it.
     */
    private var rewardedVideo: RewardedVideoController? = null
    /**
     * Status bar colour read before setupToolbar painted the bar in portrait; onHiddenChanged puts
     * it back when the card is hidden.
     */
    private var savedStatusBarColor = 0
    /**
     * -1 until onCreate reads the configuration; onConfigurationChanged compares against it to
     * detect a rotation.
     */
    private var orientation = -1
    private val statusBarColor: Int = Color.BLACK

    /**
     * Computed on first use and then fixed for this fragment instance, so a later configuration
     * change does not resize the cover.
     */
    private val coverSize by lazy { computeCoverSize() }

    init {
        setLogTag("LandscapeOrganizer::LandscapeCardFragment")
    }

    /**
     * Held as fields so that the same function objects given to addListener can later be passed to
     * removeListener and hasListener.
     */
    private val onSignedInChange: (Boolean?) -> Unit = { onSignedInChanged(it) }
    private val onCommentsChange: (List<*>?) -> Unit = { onCommentsChanged(it) }
    private val onProgressChange: (Boolean?) -> Unit = { onCommentsProgressChanged(it) }
    /**
     * The cover listeners work the same way: setupCover removes these exact instances and
     * addCoverFragment adds them back, which keeps one copy on each cover view model signal.
     */
    private val coverLoadingListener = EventListeners.create { loading: Boolean -> onCoverLoadingChanged(loading) }
    private val coverLoadedListener = EventListeners.create { loaded: Boolean -> onCoverLoadedChanged(loaded) }

    private fun computeCoverSize(): Int {
        // One and a half times the screen base size, truncated. For example, a base of 213 px
        // gives 319 px, used as both the width and the height of the square cover.
        return (ScreenMetrics.baseSize(requireContext()) * 1.5f).toInt()
    }

    /**
     * Creates the root view and the list that all later setup writes into, and returns rootView as
     * the fragment's view.
     */
    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutId = CardLayouts.fragment_landscape_card
        log("LandscapeOrganizer::LandscapeCardFragment", "doCreateView: isPortrait=${isPortraitLayout()}")
        val currentOrientation = resources.configuration.orientation
        // Any value but portrait and landscape is only reported, never acted on.
        val unexpectedOrientation = currentOrientation != Configuration.ORIENTATION_PORTRAIT &&
            currentOrientation != Configuration.ORIENTATION_LANDSCAPE
        if (BuildFlags.strictChecks && unexpectedOrientation) {
            ErrorReporter.report(IllegalStateException("Unexpected orientation value $currentOrientation"))
        }
        // Assigned before any use of recyclerView or progressTarget, because those getters look
        // their views up inside rootView.
        rootView = inflater.inflate(layoutId, container, false) as ViewGroup

        val activity = requireActivity() as AppCompatActivity

        val replyFragment = childFragmentManager.findFragmentByTag("ReplyFragment") as ReplyFragment? ?: ReplyFragment()
        val replyFragmentContainer = rootView.findViewById<ViewGroup>(CardIds.reply_fragment_container)
        // The reply fragment has no view of its own. It is given the container directly because
        // commit() is asynchronous and the fragment is not attached yet.
        // One restored with the card, or kept from its previous view, is used again, not added twice.
        if (!replyFragment.isAdded) childFragmentManager.beginTransaction().add(replyFragment, "ReplyFragment").commit()
        replyFragment.setContainer(replyFragmentContainer)

        coverShareController = CoverShareController(activity)

        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerDecoration(activity))
        // When onListTouch returns true the touch is consumed, so a tap that closes an open reply
        // does not also reach the list.
        recyclerView.setOnTouchListener { _, event -> onListTouch(event) }

        // In SHARED_STABLE_IDS mode ConcatAdapter requires every added adapter to report stable
        // ids, which is why the header, footer and placeholder adapters call
        // setHasStableIds(true). Isolated view types keep equal view type numbers from different
        // adapters apart.
        val config = ConcatAdapter.Config.Builder()
            .setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
            .setIsolateViewTypes(true)
            .build()

        // The order matters: header at 0, comments at 1, footer at 2, placeholders at 3. The
        // adapter getters depend on these indices, and the +1 positions used when scrolling to a
        // comment count the header as one row.
        val adapter = ConcatAdapter(config)
        adapter.addAdapter(createHeaderAdapter())
        adapter.addAdapter(CommentsAdapter())

        val footerViewAdapter =
            FooterViewAdapter().also {
                it.setHasStableIds(true)
                it.setCallback(
                    object : FooterViewHolder.Callback {
                        override fun onLoadMore() {
                            commentsViewModel.loadMore()
                        }
                    }
                )
            }
        adapter.addAdapter(footerViewAdapter)

        val placeholderViewAdapter = PlaceholderViewAdapter()
            .apply {
                setHasStableIds(true)
            }
        adapter.addAdapter(placeholderViewAdapter)

        recyclerView.adapter = adapter

        // When the card opens straight at the comments, placeholder rows fill at least a screen
        // height below the header, giving scrollToCommentsTop room to lift the comments section
        // up. For example, a 2400 px screen and 150 px placeholders give 16 + 1 = 17 rows.
        // onCommentsChanged later resets the count to 0.
        if (shouldScrollToComments()) {
            val itemHeight = resources.getDimensionPixelSize(CardDimens.comment_placeholder_height)
            val screenHeight = resources.displayMetrics.heightPixels
            val itemCount = screenHeight / itemHeight
            placeholderViewAdapter.setItemCount(itemCount + 1)
        }
        EdgeToEdge.apply(rootView)
        return rootView
    }

    /**
     * The card, comments and cover view models are scoped to this fragment. SignInViewModel is
     * taken from the activity, so it is shared with anything else in that activity that asks for
     * the same class. doDestroy removes the confirm and action listeners added here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Baseline for the rotation check in onConfigurationChanged.
        orientation = resources.configuration.orientation

        viewModel = ViewModelProvider(this)[LandscapeCardViewModel::class.java]
        viewModel.confirmRequests.addListener(this::onConfirmRequest)
        viewModel.setOnProgress(this::setPleaseWaitVisible)
        viewModel.setOnFinish(this::onFinishRequest)
        viewModel.setOnToast(this::showToast)
        viewModel.actionRequests.addListener(this::showMenuDialog)
        viewModel.setOnUnlockRequest { showUnlockScreen() }

        val activity = requireActivity()
        commentsViewModel = ViewModelProvider(this)[CommentsViewModel::class.java]
        coverViewModel = ViewModelProvider(this)[CoverViewModel::class.java]
        coverViewModel.title.addListener(this::setCoverTitle)
        coverViewModel.primaryInfoVisible.addListener(this::setCommentsPanel)
        coverViewModel.secondaryInfoVisible.addListener(this::onSecondaryPanelVisibleChanged)
        signInViewModel = ViewModelProvider(activity)[SignInViewModel::class.java]

        setMenuEnabled(true)

        viewModel.setOnActivityRequest(this::startActivityRequest)
    }

    /**
     * Rebuilds the menu from scratch on each call, using the view model's toolbar state; in
     * limited UI mode nothing is added. The cast throws if the toolbar state has no value yet.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (DeviceProfile.isLimitedUi()) return
        menu.clear()
        val toolbarUiState = viewModel.toolbarState.value as ToolbarState
        val context = requireActivity()
        // Items flagged for the toolbar become always-visible action icons and the rest go to the
        // overflow. All items share order 1, so each group keeps its list order, toolbar items
        // first.
        val alwaysShowMenuItems = toolbarUiState.actions.items.filter { it.isShownInToolbar }
        for (menuItem in alwaysShowMenuItems) {
            // Toolbar items are tinted white. Overflow items use the theme's icon tint, so they stay
            // visible on the popup background.
            val item = menu.add(0, menuItem.id, 1, menuItem.title)
            val icon = IconLoader.loadTinted(context, CardMenus.iconFor(menuItem.id), Color.WHITE)
            item.setIcon(icon)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        val alwaysHideMenuItems = toolbarUiState.actions.items.filter { !it.isShownInToolbar }
        for (menuItem in alwaysHideMenuItems) {
            val item = menu.add(0, menuItem.id, 1, menuItem.title)
            val icon = IconLoader.loadTinted(
                context,
                CardMenus.iconFor(menuItem.id),
                ContextCompat.getColor(requireContext(), CommonColors.icon_tint)
            )
            item.setIcon(icon)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        MenuStyler.style(menu)

        // Recolours the toolbar's children after the menu is rebuilt; this reads the toolbar field
        // that setupToolbar assigns.
        tintToolbarChildren()
    }

    /**
     * Surprise and share are handled here and the listed ids go to the view model. Any other id
     * falls through to the superclass, whose answer is returned unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            LandscapeCardViewModel.ID_SURPRISE ->
                showSurpriseMenu()

            LandscapeCardViewModel.ID_SHARE ->
                onShareClick()

            // These item ids are handled by the view model
            LandscapeCardViewModel.ID_SELECT, LandscapeCardViewModel.ID_EDIT, LandscapeCardViewModel.ID_DELETE,
            LandscapeCardViewModel.ID_LOCATION, LandscapeCardViewModel.ID_MORE, LandscapeCardViewModel.ID_UNLOCK ->
                viewModel.onMenuItemSelected(item.itemId)

            else ->
                return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Registers the remaining view model callbacks and hands the fragment arguments to the view
     * model as a plain map. If the view model then has no landscape item, no child fragments are
     * added.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.landscapeItem.addListener(this::onLandscapeInfoLoaded)
        viewModel.setOnRewardedPanelVisible(this::onEmptyStateVisibleChanged)
        viewModel.setOnActionButtonState(this::onActionButtonState)
        viewModel.setOnSecondaryButtonState(this::onSecondaryButtonState)
        viewModel.setOnManifestLoaded(this::onManifestLoadedEvent)

        val bundle = requireArguments()
        val extraMap = BundleConverter.toMap(bundle)
        viewModel.setExtras(ExtraValues(extraMap))

        viewModel.bindingDialogViewModel.show.addListener(this::setBindingDialogVisible)
        viewModel.bindingDialogViewModel.selectedId.addListener(this::setSelectedItemSummary)

        val landscapeItem = viewModel.landscapeItem.value ?: return
        // Child fragments are added only on a fresh start. After a restore the fragment manager
        // brings them back under the same tags, which the tag-based getters look up.
        if (savedInstanceState == null) {
            val serverInfoFragment = ServerInfoFragment.create(landscapeItem)
            childFragmentManager.beginTransaction().add(serverInfoFragment, "ServerInfoFragment").commit()

            val commentsFragment = CommentsFragment.create(landscapeItem.shortId, getCommentHex())
            childFragmentManager.beginTransaction().add(commentsFragment, "CommentsFragment").commit()

            // These callbacks are set on the fragment object just created, and they route loading
            // status and messages into the footer.
            commentsFragment.setOnLoadingStatusChange(this::onCommentLoadingStatusChange)
            commentsFragment.setOnMessage(this::onCommentsMessage)

            val commentEditFragment = CommentEditFragment()
            childFragmentManager.beginTransaction().add(commentEditFragment, "CommentEditFragment").commit()
        }
    }

    /**
     * On a real rotation outside LandscapeCardDialogActivity the stored header is dropped, and
     * refresh() is called on the header adapter. onHeaderViewCreated stores and rebuilds the
     * header for the new orientation when it is bound again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientationChanged = orientation != newConfig.orientation
        log(
            "LandscapeOrganizer::LandscapeCardFragment",
            "onConfigurationChanged: isPortrait=${isPortraitLayout()}, orientationChanged=$orientationChanged"
        )
        val isDialogActivity = requireActivity() is LandscapeCardDialogActivity
        if (orientationChanged && !isDialogActivity) {
            headerView = null
        }
        orientation = newConfig.orientation
        headerAdapter.refresh()
    }

    override fun onStart() {
        super.onStart()

        viewModel.onStart()
    }

    override fun onResume() {
        super.onResume()
        rewardedVideo?.viewModel?.resume()
    }

    override fun onPause() {
        super.onPause()
        rewardedVideo?.viewModel?.pause()
    }

    /**
     * When the card is hidden, the saved status bar colour is restored and the orientation request
     * is released. When it is shown again in a portrait layout, the black status bar is applied
     * again; shown in a landscape layout, nothing changes.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        val activity = requireActivity()
        val isPortrait = isPortraitLayout()
        if (hidden) {
            activity.window.statusBarColor = savedStatusBarColor
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else if (isPortrait) {
            activity.window.statusBarColor = statusBarColor
        }
    }

    /**
     * Tears down state tied to the view. The comment listeners are removed only when a header was
     * bound, because only onHeaderViewCreated adds them. headerView is cleared last, after all the
     * other cleanup steps.
     */
    override fun onDestroyView() {
        alertDialog?.dismiss()
        alertDialog = null

        coverShareController.dispose()

        coverRenderer?.dispose()
        coverRenderer = null

        if (BuildFlags.signInEnabled) {
            signInViewModel.dispose()
        }

        if (headerView != null) {
            commentsViewModel.progress.removeListener(onProgressChange)
            commentsViewModel.comments.removeListener(onCommentsChange)
        }

        rewardedVideo?.dispose()
        rewardedVideo = null

        viewModel.bindingDialogViewModel.show.removeListener(this::setBindingDialogVisible)
        viewModel.bindingDialogViewModel.selectedId.removeListener(this::setSelectedItemSummary)
        viewModel.landscapeItem.removeListener(this::onLandscapeInfoLoaded)
        viewModel.dispose()
        headerView = null
        super.onDestroyView()
    }

    /**
     * Clears the pending flag first, so later cover or manifest events no longer try to start this
     * share. If the item is gone, no share happens and the flag stays cleared.
     */
    private fun startShare() {
        log("LandscapeOrganizer::LandscapeCardFragment", "startShare")
        sharePending = false
        coverShareController.onError = this::onShareError
        coverShareController.onProgress = this::setProgressVisible
        coverShareController.onIntent = this::onShareIntent
        val landscapeItem = viewModel.landscapeItem.value ?: return
        coverShareController.share(landscapeItem)
    }

    /**
     * A remote landscape needs its cover loaded and its manifest present before it can be shared.
     * If the cover is loading, the share waits for onCoverLoadedChanged. If it is not loaded,
     * loading starts and the share waits. If it is loaded without a manifest, beginShare requests
     * the manifest and onManifestLoadedEvent resumes. If both are ready, the share starts now.
     * Content URL and local landscapes go through a LandscapeSharer task instead.
     */
    private fun onShareClick() {
        log("LandscapeOrganizer::LandscapeCardFragment", "onShareClick")
        // A second click while a share is pending is ignored.
        if (sharePending) return
        // checkNotNull throws if the view model has no landscape item.
        val item = checkNotNull(viewModel.landscapeItem.value)
        if (!LandscapeInfo.isContentUrl(item.landscapeId) && !LandscapeInfo.isLocal(item.landscapeId)) {
            val isCoverLoading = coverViewModel.loading.value
            val isCoverLoaded = coverViewModel.loaded.value
            log("LandscapeOrganizer::LandscapeCardFragment", "onShareClick: isLoading=$isCoverLoading isLoaded=$isCoverLoaded")
            if (coverViewModel.loading.value) {
                sharePending = true
            } else if (!coverViewModel.loaded.value) {
                sharePending = true
                coverViewModel.loadCover()
            } else {
                val info = checkNotNull(item.info)
                if (!info.hasManifest) {
                    sharePending = true
                    beginShare()
                }
            }
            // Every waiting case shows the progress view and returns; the event handlers that
            // later fire either start the share or show an error.
            if (sharePending) {
                progressTarget.setVisible(true)
                return
            }
            startShare()
        } else {
            progressTarget.setVisible(true)
            val task = LandscapeSharer.createTask(landscapeInfo)
            // The handler is attached with once, so it runs for the first finish event only.
            task.onFinishSignal.once { event: TaskEvent -> onShareResult(task, event) }
            task.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled results never reach the view model or the superclass.
        if (resultCode != Activity.RESULT_OK) return
        // The result extras are read for every accepted result, including share results, before
        // the request code is checked. A null intent with RESULT_OK throws here.
        val requestData = IntentHelper.readResult(checkNotNull(data))
        // Only the edit request's result is forwarded to the view model.
        if (requestCode == LandscapeCardViewModel.REQUEST_EDIT) {
            viewModel.onActivityResult(requestData)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the original arguments plus the given extras to the caller. Where keys repeat, the
     * extras win because they are added second. The activity finishes right after setResult.
     */
    private fun finishWithCode(code: Int, extras: Bundle?, uri: Uri?) {
        log("LandscapeOrganizer::LandscapeCardFragment", "finishWithCode: code=$code")
        val activity = requireActivity()
        val intent = Intent()
        intent.putExtras(requireArguments())
        intent.putExtras(extras)
        if (uri != null) {
            intent.data = uri
        }
        activity.setResult(code, intent)
        activity.finish()
    }

    private fun onFinishRequest(data: FinishRequest) {
        val resultCode = data.resultCode
        // The view model's extras map and URI string become a Bundle and a Uri; a null URI leaves
        // the intent without data.
        val extras = BundleUtils.fromMap(data.extras.toMap())
        val uri = data.dataUri
        finishWithCode(resultCode, extras, if (uri != null) Uri.parse(uri) else null)
    }

    private fun showToast(request: ToastRequest) {
        Toast.makeText(requireActivity(), request.text, ToastHelper.lengthOf(request.isLong)).show()
    }

    /**
     * Replaces any earlier CoverFragment: the old one is removed by tag, and a new one is created
     * for the current item and bound to a freshly inflated cover view. The whole header becomes
     * clickable and reports clicks to the card view model.
     */
    private fun addCoverFragment(parent: ViewGroup) {
        FragmentUtils.removeByTag(childFragmentManager, "CoverFragment")
        val item = viewModel.landscapeItem.value ?: return
        val fragment = CoverFragment.create(item)
        childFragmentManager.beginTransaction().add(fragment, "CoverFragment").commit()
        val view = parent.inflater().inflate(CardLayouts.cover_view, parent, false)
        parent.findViewById<ViewGroup>(CardIds.cover_container).removeAllViews()
        parent.findViewById<ViewGroup>(CardIds.cover_container).addView(view)
        parent.setOnClickListener(this::onCoverClick)
        fragment.bindView(view)

        // The listeners are added again on each header bind. setupCover removes both of them
        // before calling here.
        coverViewModel.loading.add(coverLoadingListener)
        coverViewModel.loaded.add(coverLoadedListener)
    }

    private fun onCoverClick(v: View) {
        viewModel.onCoverClick()
    }

    private fun addServerInfo(parent: View) {
        // Nothing is added when the view model hides server info.
        if (!viewModel.isServerInfoVisible()) return

        val inflater = parent.inflater()
        // The fragment's root view only supplies layout parameters; attachToRoot is false, and the
        // inflated view goes into the header's container.
        val big = inflater.inflate(CardLayouts.server_info, view as ViewGroup, false) as ViewGroup
        parent.findViewById<ViewGroup>(CardIds.server_info_container).removeAllViews()
        parent.findViewById<ViewGroup>(CardIds.server_info_container).addView(big)
        // The getter casts the tagged fragment and throws if it is missing.
        serverInfoFragment.bindView(big)
    }

    /**
     * Goes through coverContainer, which throws when no header is bound.
     */
    private val coverImage: ImageView?
        get() = coverContainer.findViewById(CardIds.cover_image)

    /**
     * Counts as portrait when portrait is locked, in limited UI mode, or when the application
     * context reports portrait. The app context is read here, not this fragment's resources.
     */
    private fun isPortraitLayout(): Boolean {
        return DeviceProfile.isPortraitLocked() ||
            DeviceProfile.isLimitedUi() ||
            AppHost.instance().context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Binds the cover in landscape layouts. It returns if there is no image view or item, disposes
     * the previous renderer, sizes the image and title to coverSize, and starts a renderer whose
     * bitmaps go into the image.
     */
    private fun bindCoverImage() {
        val imageView = coverImage ?: return
        val item = viewModel.landscapeItem.value ?: return
        coverRenderer?.dispose()
        // The title width leaves one base margin on each side. For example, a 319 px cover with a
        // 16 px margin gives 319 - 32 = 287 px.
        titleView?.maxWidth = coverSize - resources.getDimensionPixelSize(CommonDimens.base_margin) * 2
        val coverImageLayoutParams = imageView.layoutParams
        coverImageLayoutParams.width = coverSize
        coverImageLayoutParams.height = coverSize
        imageView.layoutParams = coverImageLayoutParams
        // setCoverBitmap ignores null bitmaps, so the image keeps whatever it showed before.
        val bitmapListener = EventListeners.create { bitmap: Bitmap? -> imageView.setCoverBitmap(bitmap) }
        val coverRenderer = CoverRenderer(requireContext())
        coverRenderer.setSize(Size(coverSize.toFloat(), coverSize.toFloat()))
        coverRenderer.onBitmapReady.add(bitmapListener)
        coverRenderer.load(item)
        this.coverRenderer = coverRenderer

        coverContainer.setOnClickListener(this::onCoverContainerClick)
    }

    private fun ImageView.setCoverBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(bitmap)
        }
    }

    /**
     * Yes calls onConfirmed on the view model; No only closes the dialog.
     */
    private fun onConfirmRequest(request: DialogRequest) {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setMessage(request.message)
        dialogBuilder.setPositiveButton(Localizer.translate("Yes")) { _, _ ->
            viewModel.onConfirmed()
        }
        dialogBuilder.setNegativeButton(Localizer.translate("No")) { _, _ ->
        }
        alertDialog = dialogBuilder.create().apply { show() }
    }

    /**
     * Keeps the share pending and asks for the manifest; onManifestLoadedEvent finishes the share
     * or shows an error.
     */
    private fun beginShare() {
        sharePending = true
        viewModel.requestManifest()
    }

    /**
     * The actions list must be present; the chosen index goes back unchanged to
     * viewModel.onActionSelected.
     */
    private fun showMenuDialog(request: DialogRequest) {
        val actions = checkNotNull(request.actions)
        CardMenus.createActionsDialog(requireActivity(), actions, this::onSelectedIndex).show()
    }

    /**
     * Returns without a dialog when the manifest has no surprise menu. The rows are built in the
     * order of objects, so a selected index maps straight back to the same entry's id.
     */
    private fun showSurpriseMenu() {
        val itemsList = ArrayList<MenuListItem>()
        val landscapeSurpriseMenuUi =
            viewModel.landscapeItem.value?.info?.manifest?.surpriseMenuUi ?: return
        val objects = landscapeSurpriseMenuUi.children
        for (surpriseMenuItem in objects) {
            val itemUi = MenuListItem(surpriseMenuItem.id, null, Localizer.translate(surpriseMenuItem.label))
            itemUi.emoji = surpriseMenuItem.emoji
            itemsList.add(itemUi)
        }

        val activity = requireActivity()
        ListDialogs.create(activity, MenuListAdapter(activity, itemsList)) { index: Int ->
            val id = objects[index].id
            viewModel.onSurpriseItemSelected(id)
        }.show()
    }

    /**
     * Does nothing when the request has no extras or they cannot be turned into a Bundle.
     * Otherwise the request code lets onActivityResult recognise the answer.
     */
    private fun startActivityRequest(request: ActivityRequest) {
        val intentInfo = request.extras?.toMap() ?: return
        val bundle = BundleUtils.fromMap(intentInfo) ?: return
        val intent = IntentHelper.createIntent(requireContext(), Uri.parse(request.uri), bundle)
        startActivityForResult(intent, request.requestCode)
    }

    private fun onShareError(message: String?) {
        showErrorToast(message)
    }

    /**
     * The result of the share intent comes back through onActivityResult under request code 11.
     */
    private fun onShareIntent(intent: Intent) {
        startActivityForResult(intent, 11)
    }

    private fun onSelectedIndex(index: Int) {
        viewModel.onActionSelected(index)
    }

    /**
     * Hides the title for null or empty text. Clicking it calls coverViewModel.onTitleClick
     * through onCoverRetry. Nothing happens without a header.
     */
    private fun setCoverTitle(title: String?) {
        titleView?.setVisible(!title.isNullOrEmpty())
        titleView?.text = title
        titleView?.setOnClickListener(this::onCoverRetry)
    }

    /**
     * Each read also sets the bold typeface. The result is null when no header is bound or the
     * header lacks the title view.
     */
    private val titleView: TextView?
        get() {
            val headerView = headerView ?: return null
            val titleView = headerView.findViewById<TextView>(CardIds.title)
            if (titleView != null) {
                titleView.setTypeface(Typeface.DEFAULT_BOLD)
                return titleView
            }
            return null
        }

    private fun setPleaseWaitVisible(visible: Boolean) {
        if (visible) {
            showPleaseWait()
        } else {
            hideProgress()
        }
    }

    /**
     * Works like setPleaseWaitVisible, except that a null value from the comments view model
     * throws.
     */
    private fun onCommentsProgressChanged(visible: Boolean?) {
        if (checkNotNull(visible)) {
            showPleaseWait()
        } else {
            hideProgress()
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        progressTarget.setVisible(visible)
    }

    /**
     * Returns early when the dialog state already matches, so a second true while the dialog is
     * open does nothing. Hiding dismisses the dialog, and its dismiss listener clears the field
     * and writes false back. That false then meets a null dialog and returns at once.
     */
    private fun setBindingDialogVisible(visible: Boolean?) {
        val show = checkNotNull(visible)
        val currentDialog = bindingDialog
        if ((currentDialog != null) == show) return
        if (show) {
            val dialog = BindingDialogBuilder(viewModel.bindingDialogViewModel, requireActivity())
            dialog.cancelable = true
            val builtDialog = dialog.create()
            builtDialog.setOnDismissListener(this::onBindingDialogDismissed)
            builtDialog.show()
            bindingDialog = builtDialog
        } else {
            currentDialog?.dismiss()
        }
    }

    /**
     * Runs for every dismissal, by code or by the user, so the view model's show flag stays in
     * step with the screen.
     */
    private fun onBindingDialogDismissed(dialog: DialogInterface) {
        bindingDialog = null
        viewModel.bindingDialogViewModel.show.value = false
    }

    private fun setCommentsPanel(visible: Boolean) {
        commentsPanelView?.visibility = if (visible) View.VISIBLE else View.GONE
        updateContainerVisibility()
    }

    private fun onSecondaryPanelVisibleChanged(visible: Boolean) {
        secondaryPanelView?.visibility = if (visible) View.VISIBLE else View.GONE
        updateContainerVisibility()
    }

    /**
     * The shared container is visible when at least one of the two panels is visible, and gone
     * when both are. Without a header nothing changes.
     */
    private fun updateContainerVisibility() {
        val container = getContainerView() ?: return
        val visible =
            commentsPanelView?.visibility == View.VISIBLE ||
                secondaryPanelView?.visibility == View.VISIBLE
        container.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun getContainerView(): ViewGroup? {
        val headerView = headerView ?: return null
        return headerView.findViewById(CardIds.container)
    }

    private fun onCoverContainerClick(v: View) {
        viewModel.onCoverImageClick()
    }

    private val commentsPanelView: View?
        get() {
            val headerView = headerView ?: return null
            return headerView.findViewById(CardIds.comments_panel)
        }

    private val secondaryPanelView: View?
        get() {
            val headerView = headerView ?: return null
            return headerView.findViewById(CardIds.secondary_panel)
        }

    /**
     * Throws when no header is bound or the header lacks the comments section.
     */
    private val commentsSection: View
        get() = checkNotNull(headerView?.findViewById(CardIds.comments_section))

    /**
     * Exactly one of the two buttons is visible; a null value throws.
     */
    private fun onSignedInChanged(isSignIn: Boolean?) {
        val signedIn = checkNotNull(isSignIn)
        logoutButton.setVisible(signedIn)
        loginButton.setVisible(!signedIn)
    }

    /**
     * The view model gets the first chance to consume back; if it declines, the base class
     * decides.
     */
    override fun handleBackPressed(): Boolean {
        if (viewModel.onBackPressed()) {
            return true
        }
        return super.handleBackPressed()
    }

    private fun onEmptyStateVisibleChanged(visible: Boolean) {
        setEmptyStateVisible(visible)
    }

    /**
     * Both the empty state and the rewarded panel follow the flag. When visible, the text, icon
     * and click handler are filled in, and in a landscape layout the button is also resized.
     */
    private fun setEmptyStateVisible(visible: Boolean) {
        val headerView = headerView ?: return
        val emptyState = headerView.findViewById<View>(CardIds.empty_state)
        emptyState.setVisible(visible)
        val rewardedPanel = headerView.findViewById<ViewGroup>(CardIds.rewarded_video_panel)
        rewardedPanel.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) return
        val descriptionView = headerView.findViewById<TextView>(CardIds.rewarded_video_description)
        descriptionView.text = Localizer.rewardedVideoMessage(3)
        val button = headerView.findViewById<MaterialButton>(CardIds.rewarded_video_button)
        button.text = Localizer.rewardedVideoButtonLabel()
        button.icon = ContextCompat.getDrawable(requireContext(), CommonDrawables.ic_rewarded_video)
        button.setOnClickListener(this::onRewardedVideoClick)
        setWidthForLandscape(button)
    }

    private fun onActionButtonState(state: ControlState) {
        updateActionButton(state)
    }

    /**
     * A hidden state returns right after hiding the button. A visible state clears any icon, sets
     * the text and routes clicks to the view model. Nothing happens without a header or the
     * button.
     */
    private fun updateActionButton(state: ControlState) {
        val headerView = headerView ?: return
        val actionButton = headerView.findViewById<MaterialButton>(CardIds.action_button) ?: return
        actionButton.setVisible(state.isVisible)
        if (!state.isVisible) return
        actionButton.setIcon(null)
        actionButton.text = state.text
        actionButton.setOnClickListener(this::onActionClick)
    }

    private fun onActionClick(view: View) {
        viewModel.onActionButtonClick()
    }

    private fun onSecondaryButtonState(state: ControlState) {
        updateSecondaryButton(state)
    }

    /**
     * Works like updateActionButton, but a visible secondary button always gets the secondary
     * action icon.
     */
    private fun updateSecondaryButton(state: ControlState) {
        val headerView = headerView ?: return
        val button = headerView.findViewById<MaterialButton>(CardIds.secondary_button) ?: return
        button.setVisible(state.isVisible)
        if (!state.isVisible) return
        button.text = state.text
        button.icon = ContextCompat.getDrawable(requireContext(), CommonDrawables.ic_secondary_action)
        button.setOnClickListener(this::onSecondaryButtonClick)
    }

    private fun onSecondaryButtonClick(view: View) {
        viewModel.onSecondaryButtonClick()
    }

    /**
     * Looked up in rootView on every read, so it works only after doCreateView.
     */
    private val recyclerView: RecyclerView
        get() = rootView.findViewById(R.id.recycler_view)

    private val progressTarget: ProgressView
        get() = rootView.findViewById(CardIds.progress_view)

    /**
     * Two shortcuts report RewardedVideoResult(1) to the view model without showing anything: the
     * free rewards build flag, and ads that cannot be requested. Otherwise a new controller
     * starts, and its finish listener reports the result and clears it.
     */
    private fun requestRewardedVideo() {
        val activity = requireActivity()
        if (BuildFlags.freeRewards) {
            viewModel.onRewardedVideoResult(RewardedVideoResult(1))
            return
        }
        if (!YoModel.ad.canRequestAds) {
            viewModel.onRewardedVideoResult(RewardedVideoResult(1))
            return
        }
        // A video asked for again replaces the one still pending, which is disposed first.
        rewardedVideo?.dispose()
        val controller = RewardedVideoController(activity)
        controller.viewModel.onFinish.add(RewardedVideoFinishListener(controller, this))
        controller.start()
        rewardedVideo = controller
    }

    private fun onRewardedVideoClick(view: View) {
        requestRewardedVideo()
    }

    /**
     * Only finger-up events close an open reply, and those events are consumed. All other touches
     * return false, so the list scrolls and clicks as usual.
     */
    private fun onListTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && replyFragment.isOpen()) {
            replyFragment.close()
            return true
        }
        return false
    }

    /**
     * Throws if no fragment carries this tag.
     */
    private val serverInfoFragment: ServerInfoFragment
        get() = childFragmentManager.findFragmentByTag("ServerInfoFragment") as ServerInfoFragment

    /**
     * Throws before doCreateView sets the adapter.
     */
    private val concatAdapter: ConcatAdapter
        get() = checkNotNull(recyclerView.adapter) as ConcatAdapter

    private val commentsAdapter: CommentsAdapter
        get() = concatAdapter.adapters[1] as CommentsAdapter

    /**
     * Shows the dialog by setting the view model flag; its listener, setBindingDialogVisible,
     * opens the dialog.
     */
    private fun onBindingPropertyClick(view: View) {
        viewModel.bindingDialogViewModel.show.value = true
    }

    /**
     * With sign-in enabled, a signed-out user sees the login button once comments arrive. The
     * placeholders that held space are removed in every case. The signed-in cast throws if that
     * value is null.
     */
    private fun onCommentsChanged(comments: List<*>?) {
        if (BuildFlags.signInEnabled) {
            if (!(commentsViewModel.signedIn.value as Boolean)) {
                loginButton.setShown(true)
            }
        }
        placeholderAdapter.setItemCount(0)
    }

    private fun onSignInProgress(inProgress: Boolean) {
        logoutButton.isEnabled = !inProgress
    }

    /**
     * With a header bound, portrait layouts pass the item to the cover view model and landscape
     * layouts redraw the cover bitmap. The switches are rebuilt either way, though
     * bindSettingsSwitches returns early without a header.
     */
    private fun onLandscapeInfoLoaded(item: LandscapeItem?) {
        val landscapeItem = checkNotNull(item)
        if (headerView != null) {
            if (isPortraitLayout()) {
                coverViewModel.setLandscapeItem(landscapeItem)
            } else {
                bindCoverImage()
            }
        }
        bindSettingsSwitches(landscapeItem)
    }

    /**
     * Hides the container when the view model has no switches and rebuilds it otherwise. For
     * example, entries [SwitchState, other, SwitchState] give two switch views that report indices
     * 0 and 2.
     */
    private fun bindSettingsSwitches(item: LandscapeItem?) {
        checkNotNull(item)
        val headerView = headerView ?: return
        val switchContainer = headerView.findViewById<ViewGroup>(CardIds.switch_container) ?: return
        val items = viewModel.switches
        if (items.isEmpty()) {
            switchContainer.setVisible(false)
            return
        }
        switchContainer.setVisible(true)
        switchContainer.removeAllViews()
        // Switch views are made anew on each call. The index passed back is the position in
        // viewModel.switches, so non-switch entries still take an index.
        for ((index, itemState) in items.withIndex()) {
            if (itemState is SwitchState) {
                val switch = YoSwitch(requireContext())
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                switch.layoutParams = layoutParams
                switch.setSummary(null)
                switch.text = itemState.text
                switch.isChecked = itemState.checked
                switch.setOnCheckedChangeListener { buttonView, isChecked ->
                    onSwitchChanged(index, buttonView, isChecked)
                }
                switchContainer.addView(switch)
            }
        }
    }

    /**
     * The view and its state are dropped; only the position and the new value go to the view
     * model.
     */
    private fun onSwitchChanged(index: Int, view: CompoundButton, enabled: Boolean) {
        viewModel.onSwitchChanged(index, enabled)
    }

    /**
     * Throws when no header is bound.
     */
    private val coverContainer: View
        get() = checkNotNull(headerView?.findViewById(CardIds.cover_frame))

    /**
     * The callback fires on each header bind, so onHeaderViewCreated can run many times for one
     * fragment, for example after refresh() in onConfigurationChanged.
     */
    private fun createHeaderAdapter(): HeaderViewAdapter {
        val callback = object : HeaderViewHolder.Callback {
            override fun onViewBound(view: View) {
                onHeaderViewCreated(view)
            }
        }
        val headerViewAdapter = HeaderViewAdapter(callback)
        headerViewAdapter.setHasStableIds(true)
        return headerViewAdapter
    }

    /**
     * Sets up the whole header on each bind. headerView is stored first because nearly every
     * helper below reads it, and the rest is skipped if the view model has no landscape item. The
     * steps end with viewModel.onHeaderReady, after the toolbar, cover, switches, buttons,
     * listeners and child fragment views are in place.
     */
    private fun onHeaderViewCreated(headerView: View) {
        log(
            "LandscapeOrganizer::LandscapeCardFragment",
            "onHeaderViewBound: isHidden=$isHidden, isVisible=$isVisible"
        )
        this.headerView = headerView

        val landscapeItem = viewModel.landscapeItem.value ?: return
        commentsSection.setShown(landscapeItem.hasComments() && Features.isCommentsEnabled())

        // setupToolbar assigns the toolbar field that tintToolbarChildren reads.
        setupToolbar()

        setupCover(headerView)
        setToolbarTitle(viewModel.title)

        bindSettingsSwitches(viewModel.landscapeItem.value)

        updateMenu()

        // Both sign-in buttons start hidden; onSignedInChanged and onCommentsChanged later reveal
        // the right one.
        logoutButton.text = Localizer.translate("Logout")
        logoutButton.setOnClickListener(this::onLogoutClick)

        loginButton.text = Localizer.translate("Login")
        loginButton.setOnClickListener(this::onLoginClick)
        loginButton.setShown(false)

        logoutButton.setVisible(false)

        // Scrolls only after the comments section has been laid out, because scrollToCommentsTop
        // reads its top position.
        if (shouldScrollToComments()) {
            commentsSection.observeLayoutAndRun { scrollToCommentsTop() }
        }

        commentsViewModel.setOnNameRequest(this::showNameDialog)
        // The signedIn listener stays in place across header binds and is removed only in
        // doDestroy, so it is added just once.
        if (!commentsViewModel.signedIn.hasListener(onSignedInChange)) {
            commentsViewModel.signedIn.addListener(onSignedInChange)
        }
        commentsViewModel.setOnReplyRequest(this::onReplyRequest)
        // A header bound again would add these twice, so any earlier copy is removed first.
        commentsViewModel.progress.removeListener(onProgressChange)
        commentsViewModel.comments.removeListener(onCommentsChange)
        commentsViewModel.progress.addListener(onProgressChange)
        commentsViewModel.comments.addListener(onCommentsChange)

        signInViewModel.setOnProgress(this::onSignInProgress)

        bindingProperty = headerView.findViewById(CardIds.binding_property)

        // Filled in only when the view model says the binding row is visible.
        if (viewModel.isBindingVisible()) {
            bindPropertyView()
        }

        addServerInfo(headerView)

        // The comment editor is bound only when this landscape has comments and the feature is
        // enabled, the same test that bindCommentsIfAllowed applies.
        if (landscapeItem.hasComments() && Features.isCommentsEnabled()) {
            commentEditFragment.bindView(commentsSection)
        }

        bindCommentsIfAllowed()

        viewModel.onHeaderReady()
    }

    private fun onNameEntered(name: String) {
        commentsViewModel.setUserName(name)
    }

    /**
     * The progress view hides even when the task produced no intent; only a result intent is
     * launched, with request code 11.
     */
    private fun onShareResult(task: ShareTask, event: TaskEvent) {
        progressTarget.setVisible(false)
        val result = task.resultIntent ?: return
        startActivityForResult(result, 11)
    }

    /**
     * Throws when the item or its info is missing.
     */
    private val landscapeInfo: LandscapeInfo
        get() = checkNotNull(viewModel.landscapeItem.value?.info)

    /**
     * Installs the header's toolbar as the activity's action bar, so the options menu lands in it,
     * with back navigation on its navigation button. Portrait layouts also colour the toolbar,
     * tint its children, and record the current status bar colour before switching it to black.
     */
    private fun setupToolbar() {
        val headerView = headerView ?: return
        val activity = requireActivity() as AppCompatActivity
        toolbar = headerView.findViewById(CardIds.toolbar)
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(BackNavigationListener(activity))

        val isPortrait = isPortraitLayout()
        if (isPortrait) {
            val background = ContextCompat.getColor(activity, CardColors.toolbar_background)
            toolbar.setBackgroundColor(background)
            tintToolbarChildren()
        }
        if (isPortrait) {
            savedStatusBarColor = activity.window.statusBarColor
            activity.window.statusBarColor = statusBarColor
        }
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Removes the cover listeners and disposes the renderer first, so each bind starts from
     * nothing. In portrait, addCoverFragment adds the listeners back; in landscape layouts they
     * stay removed.
     */
    private fun setupCover(parent: View) {
        coverViewModel.loading.remove(coverLoadingListener)
        coverViewModel.loaded.remove(coverLoadedListener)
        coverRenderer?.dispose()
        if (isPortraitLayout()) {
            addCoverFragment(parent as ViewGroup)
        } else {
            bindCoverImage()
        }
    }

    /**
     * In a landscape layout the button gets 60% of the width beside the cover. For example, a 1920
     * px window and a 319 px cover give (1920 - 319) * 0.6 = 960 px. Portrait layouts keep the
     * layout's width.
     */
    private fun setWidthForLandscape(button: View) {
        if (isPortraitLayout()) return

        val availableWidth = requireActivity().window.decorView.width - coverSize
        val layoutParams = button.layoutParams
        layoutParams.width = (availableWidth * 0.6f).toInt()
        button.layoutParams = layoutParams
    }

    /**
     * Position 0 is the header. Offsetting it by minus the section's top lifts the comments
     * section to the top edge; for example, a section 900 px into the header gives an offset of
     * -900.
     */
    private fun scrollToCommentsTop() {
        val lm = recyclerView.layoutManager as LinearLayoutManager
        lm.scrollToPositionWithOffset(0, -commentsSection.top)
    }

    private val footerAdapter: FooterViewAdapter
        get() = concatAdapter.adapters[2] as FooterViewAdapter

    private val headerAdapter: HeaderViewAdapter
        get() = concatAdapter.adapters[0] as HeaderViewAdapter

    private val placeholderAdapter: PlaceholderViewAdapter
        get() = concatAdapter.adapters[3] as PlaceholderViewAdapter

    private fun onLoginClick(view: View) {
        signInViewModel.signIn()
    }

    /**
     * Fills the binding row from the binding dialog view model, with the label from
     * findSelectedItem as its summary. A click opens the dialog through the view model.
     */
    private fun bindPropertyView() {
        val padding = resources.getDimensionPixelSize(CommonDimens.base_margin)
        bindingProperty.setTopBottomPadding(padding)
        bindingProperty.setTitle(viewModel.bindingDialogViewModel.title)
        bindingProperty.setVisible(viewModel.isBindingVisible())
        val item = viewModel.bindingDialogViewModel.findSelectedItem()
        bindingProperty.setSummary(item.label)
        bindingProperty.setOnClickListener(this::onBindingPropertyClick)
    }

    private fun onReplyVisibilityChanged(visible: Boolean) {
        commentsSection.setShown(visible)
    }

    /**
     * RecyclerView rejects adapter changes while it computes a layout, so during one the status is
     * posted to run afterwards. Otherwise the footer updates at once.
     */
    private fun onCommentLoadingStatusChange(status: LoadingStatus) {
        if (recyclerView.isComputingLayout) {
            logDebug(
                "LandscapeOrganizer::LandscapeCardFragment",
                "onCommentLoadingStatusChange: isComputingLayout=${recyclerView.isComputingLayout}"
            )
            recyclerView.post {
                applyCommentLoadingStatus(status)
            }
        } else {
            footerAdapter.setLoadingStatus(status)
        }
    }

    private fun applyCommentLoadingStatus(status: LoadingStatus) {
        footerAdapter.setLoadingStatus(status)
    }

    /**
     * Uses the same deferral as onCommentLoadingStatusChange, here for footer messages.
     */
    private fun onCommentsMessage(message: String?) {
        if (recyclerView.isComputingLayout) {
            recyclerView.post {
                showFooterMessage(message)
            }
        } else {
            footerAdapter.setMessage(message)
        }
    }

    private fun showFooterMessage(message: String?) {
        footerAdapter.setMessage(message)
    }

    /**
     * The comments fragment is attached only for landscapes with comments, and only while the
     * comments feature is on.
     */
    private fun bindCommentsIfAllowed() {
        val landscapeItem = viewModel.landscapeItem.value ?: return
        if (landscapeItem.hasComments() && Features.isCommentsEnabled()) {
            bindCommentsFragment()
        }
    }

    /**
     * Attaching gives the comments fragment the list and the adapter at index 1 to fill. The reply
     * fragment reports its visibility back to onReplyVisibilityChanged.
     */
    private fun bindCommentsFragment() {
        replyFragment.setOnVisibilityChange(this::onReplyVisibilityChanged)
        commentsFragment.attach(recyclerView, commentsAdapter)
    }

    /**
     * The user cannot cancel the progress while it shows.
     */
    private fun showPleaseWait() {
        val message = Localizer.translate("Please wait...")
        progressTarget.setText(message)
        progressTarget.setCancelable(false)
        progressTarget.setVisible(true)
    }

    private fun hideProgress() {
        progressTarget.setVisible(false)
    }

    /**
     * While a share waits, the progress view follows cover loading; otherwise this only leaves
     * sharePending false.
     */
    private fun onCoverLoadingChanged(isLoading: Boolean) {
        log("LandscapeOrganizer::LandscapeCardFragment", "onCoverLoading: loading=$isLoading isSharePending=$sharePending")
        if (sharePending) {
            progressTarget.setVisible(isLoading)
            return
        }
        sharePending = false
    }

    /**
     * Settles a waiting share when cover loading ends. Loaded with a manifest: share now. Loaded
     * without one: beginShare asks for it, and the early return keeps sharePending true. Not
     * loaded: error toast. Every other path clears the flag, and nothing happens without a
     * landscape item.
     */
    private fun onCoverLoadedChanged(isLoaded: Boolean) {
        log("LandscapeOrganizer::LandscapeCardFragment", "onCoverLoadingFinished: loaded=$isLoaded isSharePending=$sharePending")
        val item = viewModel.landscapeItem.value ?: return
        if (sharePending) {
            if (isLoaded) {
                val info = checkNotNull(item.info)
                if (!info.hasManifest) {
                    beginShare()
                    return
                }
                startShare()
            } else {
                showErrorToast()
            }
        }
        sharePending = false
    }

    /**
     * Falls back to the translated word Error when no message is given.
     */
    private fun showErrorToast(message: String? = null) {
        Toast.makeText(activity, message ?: Localizer.translate("Error"), Toast.LENGTH_SHORT).show()
    }

    /**
     * A waiting share consumes this event: it shares on success or shows an error, and skips the
     * menu and cover updates below. Otherwise the menu is rebuilt and, when the item has info,
     * that info is handed to the cover view model.
     */
    private fun onManifestLoadedEvent(isLoaded: Boolean) {
        if (sharePending) {
            log("LandscapeOrganizer::LandscapeCardFragment", "onManifestLoaded: resuming a pending share ...")
            sharePending = false
            if (isLoaded) {
                startShare()
            } else {
                showErrorToast()
            }
            return
        }
        val item = viewModel.landscapeItem.value ?: return
        updateMenu()
        val info = item.info ?: return
        coverViewModel.setLandscapeInfo(info)
    }

    private val replyFragment: ReplyFragment
        get() = childFragmentManager.findFragmentByTag("ReplyFragment") as ReplyFragment

    private val commentEditFragment: CommentEditFragment
        get() = childFragmentManager.findFragmentByTag("CommentEditFragment") as CommentEditFragment

    /**
     * Brings the comment into view. Once the list has laid out, it places the comment above the
     * bottom edge and opens the reply, labelled with the author's name.
     */
    private fun onReplyRequest(commentIndex: Int, item: Comment) {
        val replyLabel = Localizer.format("Reply to {0}", item.author.name)
        showReplyOnComment(commentIndex) {
            recyclerView.observeLayoutAndRun {
                log("LandscapeOrganizer::LandscapeCardFragment", "onGlobalLayout: $recyclerView ${recyclerView.height}")
                scrollItemToBottom(commentIndex)
            }
            replyFragment.openReply(item, replyLabel)
        }
    }

    /**
     * The position is commentIndex + 1 because the header row comes first. dy puts the item's
     * bottom one publish offset above the list's bottom; for example, a 1800 px list, a 240 px
     * item and a 120 px offset give a top offset of 1440. There is no scroll when the item has no
     * view holder or dy is not positive.
     */
    private fun scrollItemToBottom(commentIndex: Int) {
        val commentsAdapter = concatAdapter.adapters[1] as CommentsAdapter
        val item = commentsAdapter.getItemAt(commentIndex)
        log("LandscapeOrganizer::LandscapeCardFragment", "scrollItemToTheBottom: scroll to item ${item.label}")
        val holder = item.viewHolder
        var dy = 0
        if (holder != null) {
            dy = recyclerView.height - holder.itemView.height -
                resources.getDimensionPixelSize(CommonDimens.comment_publish_offset)
        }
        if (dy > 0) {
            val lm = recyclerView.layoutManager as LinearLayoutManager
            lm.scrollToPositionWithOffset(commentIndex + 1, dy)
        }
    }

    /**
     * Jumps the comment to the top so it gets a view holder. After that layout, it places the
     * comment near the bottom and runs the callback.
     */
    private fun scrollToCommentThenRun(commentIndex: Int, function: () -> Unit) {
        val lm = recyclerView.layoutManager as LinearLayoutManager
        lm.scrollToPositionWithOffset(commentIndex + 1, 0)
        recyclerView.observeLayoutAndRun {
            scrollItemToBottom(commentIndex)
            function()
        }
    }

    /**
     * An off-screen comment has no view holder yet, so the work waits for the next layout and goes
     * through scrollToCommentThenRun. A visible comment is positioned and the callback runs at
     * once.
     */
    private fun showReplyOnComment(commentIndex: Int, onStarted: () -> Unit) {
        val commentsAdapter = concatAdapter.adapters[1] as CommentsAdapter
        val item = commentsAdapter.getItemAt(commentIndex)
        if (item.viewHolder == null) {
            recyclerView.observeLayoutAndRun {
                scrollToCommentThenRun(commentIndex, onStarted)
            }
            return
        }
        scrollItemToBottom(commentIndex)
        onStarted()
    }

    /**
     * A missing key reads as false; this throws only when there are no arguments at all.
     */
    private fun shouldScrollToComments(): Boolean {
        return checkNotNull(arguments?.getBoolean("scrollToComments"))
    }

    private fun getCommentHex(): String? {
        return arguments?.getString("commentHex")
    }

    /**
     * Every child of the toolbar gets the item background colour, so setupToolbar must have
     * assigned toolbar first.
     */
    private fun tintToolbarChildren() {
        val activity = requireActivity()
        for (i in 0 until toolbar.childCount) {
            toolbar.getChildAt(i).setBackgroundColor(
                ContextCompat.getColor(activity, CommonColors.toolbar_item_background)
            )
        }
    }

    private val commentsFragment: CommentsFragment
        get() = childFragmentManager.findFragmentByTag("CommentsFragment") as CommentsFragment

    private fun onLogoutClick(view: View) {
        commentsViewModel.logout()
    }

    private fun onCoverRetry(view: View) {
        coverViewModel.onTitleClick()
    }

    private fun onNameDialogCancel() {
        commentsViewModel.onNameInputCancelled()
    }

    /**
     * The suggested name is prefilled. Submit stores the typed name, and cancel tells the comments
     * view model.
     */
    private fun showNameDialog(fallbackName: String) {
        val nameDialog = TextInputDialogBuilder(requireActivity())
        nameDialog.onCancel = this::onNameDialogCancel
        nameDialog.onSubmit = this::onNameEntered
        val dialog = nameDialog.build(
            Localizer.translate("Enter your name"),
            Localizer.translate("Name"),
            fallbackName,
            16
        )
        dialog.show()
    }

    /**
     * Limited UI mode gets the simple unlock screen; every other mode gets the full one.
     */
    private fun showUnlockScreen() {
        log("LandscapeOrganizer::LandscapeCardFragment", "showUnlockScreen")
        if (DeviceProfile.isLimitedUi()) {
            UnlockScreens.openSimpleUnlock(requireActivity())
        } else {
            UnlockScreens.openUnlock(requireActivity(), 1, -1)
        }
    }

    /**
     * An id that matches no item clears the summary to null.
     */
    private fun setSelectedItemSummary(selectedId: String?) {
        val item = viewModel.bindingDialogViewModel.items.firstOrNull { it.id == selectedId }
        bindingProperty.setSummary(item?.label)
    }

    /**
     * Throws when no header is bound or the header lacks the button.
     */
    private val loginButton: Button
        get() = checkNotNull(headerView?.findViewById(CardIds.login_button))

    private val logoutButton: Button
        get() = checkNotNull(headerView?.findViewById(CardIds.logout_button))

    /**
     * Runs after the view is gone. The cover listeners are removed all at once. The signedIn
     * removal is guarded by isInitialized because commentsViewModel is assigned only in onCreate.
     */
    override fun doDestroy() {
        coverViewModel.loading.removeAll()
        coverViewModel.loaded.removeAll()
        // The card's view model outlives a rotation, and the new card's requests are its own.
        viewModel.confirmRequests.removeListener(this::onConfirmRequest)
        viewModel.actionRequests.removeListener(this::showMenuDialog)
        if (::commentsViewModel.isInitialized) {
            commentsViewModel.signedIn.removeListener(onSignedInChange)
        }
        super.doDestroy()
    }

    /**
     * Reports a finished rewarded video. A null result is not forwarded, but the controller is
     * disposed and the fragment's reference cleared either way, so a later request starts fresh.
     */
    private class RewardedVideoFinishListener(
        val controller: RewardedVideoController,
        val fragment: LandscapeCardFragment
    ) : EventListener<RewardedVideoResult> {
        override fun onEvent(value: RewardedVideoResult?) {
            if (value != null) {
                fragment.viewModel.onRewardedVideoResult(value)
            }
            controller.dispose()
            fragment.rewardedVideo = null
        }
    }
}
