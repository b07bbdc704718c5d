/*
 * Shows the current landscape's actions as a horizontally swiped strip of icon buttons, stacked
 * into columnCount rows only when one row would not fit the width. Buttons are rebuilt from the
 * landscape's action atlas when the control joins the stage, when the landscape switches and when
 * its available actions change. updateLayout then places them and passes column count, size and
 * spacing to a SwipeController, whose change events move scrolledContainer. A click runs the
 * action and logs it, or, for a locked action on a free license, opens a rewarded dialog whose
 * result decides whether it runs. swipeController is created in doInit, so layout, scrolling and
 * event filtering need init to have run first.
 */
package landscape.ui

import analytics.Analytics
import app.AppFlags
import app.AppThreads
import kotlin.math.ceil
import kotlin.math.floor
import locale.LocalizedStrings
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.event.Signal
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.ui.UiControl
import scene.LandscapeSwitchEvent
import view.Screen
import view.YoWindowScreen
import widget.Container
import widget.RsButton
import widget.SwipeController
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.landscape.ui.LandscapeAction

open class LandscapeActionsContainer(private val screen: Screen) : UiControl() {
    override val typeName: String = "LandscapeActionsContainer"
    private val container = Container().apply { setName("container") }
    private val scrolledContainer = Container().apply { setName("scrolledContainer") }
    private lateinit var swipeController: SwipeController

    private var pendingRefresh = false
    /**
     * Upper limit on rows once buttons overflow one row; a new value from setColumnCount is used
     * at the next updateLayout.
     */
    private var columnCount = 2
    /**
     * Width of the most recently built button, also used as every button's height and row pitch;
     * stays 0 until rebuildButtons adds a button.
     */
    private var buttonWidth = 0f
    private val actionSelected = Signal<LandscapeAction>()
    /**
     * Reused between layouts; its size is compared with the control's to tell whether the clip
     * must be set again.
     */
    private val clipRect = Rectangle()

    private val model
        get() = screen.getLandscapeHolder()

    private val modeController
        get() = (screen as YoWindowScreen).getModeController()

    private val landscape
        get() = screen.getLandscapeHolder().landscape

    /**
     * Inside these lambdas `this` is the container, not the event; they are kept in fields so the
     * same instances can be unsubscribed later.
     */
    private val swipeListener = EventListener<Event> { handleSwipeEvent(this) }

    /**
     * Subscribed to YoModel.options.onChange, so any options change schedules a refresh.
     */
    private val actionsChangeListener = EventListener<Event> { handleLandscapeChange(this) }

    init {
        setName("landActionsContainer")
    }

    private fun onAvailableActionsChange() {
        rebuildButtons()
    }

    /**
     * Moves the availableActionsChange subscription from the old landscape to the new one, so only
     * the shown landscape's changes rebuild buttons, then rebuilds and rechecks visibility.
     */
    private fun onLandscapeSwitch(e: Event) {
        val event = e as LandscapeSwitchEvent
        event.oldLandscape?.availableActionsChange?.remove(::onAvailableActionsChange)
        event.newLandscape?.availableActionsChange?.add(::onAvailableActionsChange)
        refreshButtons()
        updateVisibility()
    }

    /**
     * Configures the rewarded dialog for a locked action; its video result goes to
     * handleRewardResult, which decides whether the action runs.
     */
    private fun showUnlockDialog(action: LandscapeAction) {
        val actionName = LocalizedStrings.translate("[Landscape action]")
        var message = LocalizedStrings.format("[Landscape action is a part of Full Version.]", arrayOf(actionName))
        message += " " + LocalizedStrings.translate("However, you can try it now.")
        val dialog = (screen as YoWindowScreen).getUiController().getDialogController()
            .createRewardedDialog(actionName, message, 1)
        dialog.setWatchVideoEnabled(true)
        dialog.addDefaultButtons()
        dialog.setWatchVideoLabel(LocalizedStrings.formatCount(3))
        dialog.setOnRewardedVideoResult { result -> handleRewardResult(this, action, result) }
        dialog.setCancelable(false)
        dialog.setCloseButtonVisible(false)
        dialog.setFullVersionButtonVisible(false)
        dialog.setOnDismiss { onUnlockDialogDismissed() }
    }

    private fun refreshButtons() {
        rebuildButtons()
    }

    /**
     * pendingRefresh must be set before updateVisibility can show the control; the visibility
     * check itself is deferred to the thread controller.
     */
    private fun requestRefresh() {
        pendingRefresh = true
        threadController.post { updateVisibilityOnThread(this) }
    }

    /**
     * In RTL the strip is anchored at the right edge, so width is added to the swipe position
     * before flooring to whole pixels. Example: position -37.6, width 300, RTL gives x = 262.
     */
    private fun updateScrollPosition() {
        scrolledContainer.setX(
            floor(
                (swipeController.getPosition() +
                        (if (LocalizedStrings.isRtl) width else 0f)).toDouble()
            ).toFloat()
        )
    }

    /**
     * Order: actionSelected listeners hear first, then the landscape runs the action by id, then
     * the analytics event carries that id.
     */
    private fun selectAction(action: LandscapeAction) {
        actionSelected.dispatch(action)
        val actionId = action.id
        landscape.runAction(actionId)
        val data = HashMap<String, String>()
        data["id"] = actionId
        Analytics.logEvent("land_action", data)
    }

    fun setColumnCount(value: Int) {
        columnCount = value
    }

    /**
     * Without an action atlas no buttons are added and updateLayout returns early on zero
     * children. Development-only actions appear only in devMode, and a paid action is shown locked
     * on a free license.
     */
    private fun rebuildButtons() {
        scrolledContainer.removeChildren()
        val atlas = landscape.getActionAtlas()
        if (atlas != null) {
            val density = requireStage().getUiManager().getDpiScale()
            val actions = landscape.getActions()
            for (action in actions) {
                if (action.isDevelopment && !AppFlags.devMode) continue
                val button = LandscapeActionButton()
                button.setAutoSize(true)
                button.setSkinName("transparent-round-button")
                val icon = atlas.createSprite(action.id)
                if (icon != null) {
                    icon.setScale(0.5f * density)
                    button.setIcon(icon)
                }
                button.applySkin()
                button.setName(action.id)
                button.setLocked(action.isPaid && YoModel.licenseManager.isFree)
                button.setPadding(4f * density)
                button.onClick.add { e -> handleActionClick(button, this, action, e) }
                button.validate()
                // Each button overwrites buttonWidth, so layout sizes all buttons by the last one
                // built.
                buttonWidth = button.width
                scrolledContainer.addChild(button)
            }
        }
        invalidate()
    }

    override fun updateLayout() {
        if (width <= 0) return
        val density = requireStage().getUiManager().getDpiScale()
        val margin = 4 * density

        val childCount = scrolledContainer.children.size
        if (childCount == 0) return
        // nx is how many whole buttons fit after one margin and half a button. Example: width 300,
        // dpi scale 2 (margin 8), buttonWidth 48 gives (300 - 8 - 24) / 48 = 5.58, so 5.
        val nx = ((width - margin - buttonWidth / 2f) / buttonWidth).toInt()

        // The number of rows: columnCount buttons per column. Stacking is used only when one row
        // would overflow the width, and only if columnCount is not 1.
        val rows = if (columnCount != 1 && childCount * buttonWidth + margin + margin > width) {
            columnCount
        } else {
            1
        }

        // The number of columns. For example, 7 buttons
        // stacked 2 high give 4.
        val columns = ceil((childCount / rows.toFloat()).toDouble()).toInt()

        var horizontalDelta = 0f
        // Extra spacing is added only when the columns overflow, spreading the width left over by
        // nx buttons across them. Continuing the example: (300 - 8 - 24 - 240) / 5 = 5.6 pixels
        // per column.
        if (columns * buttonWidth + margin + margin > width && columns != 1) {
            horizontalDelta = (width - margin - buttonWidth / 2f - buttonWidth * nx) / nx
        }

        val direction = if (LocalizedStrings.isRtl) -1f else 1f
        // In RTL x runs negative from the leading margin, and each button is shifted left by its
        // own width so its right edge sits at x.
        var x = direction * margin

        // Buttons fill one column top to bottom, then continue in the next column
        for ((index, child) in scrolledContainer.children.withIndex()) {
            val button = child as RsButton
            button.validate()
            val row = index % rows
            button.setX(if (LocalizedStrings.isRtl) x - buttonWidth else x)
            button.setY(getPaddingTop() + buttonWidth * row)
            // x advances only after a column's last row is placed; with rows 2, indices 0 and 1
            // share an x, and 2 and 3 take the next one.
            if (row == rows - 1) {
                x += (buttonWidth + horizontalDelta) * direction
            }
        }
        // Buttons are treated as square, so the height is rows times buttonWidth below the top
        // padding.
        height = getPaddingTop() + buttonWidth * rows

        clipRect.setX(0f)
        clipRect.setY(0f)
        // The clip is reapplied only when the size changes: it is cleared, set again, and the
        // parent's world clip rect is invalidated.
        if (clipRect.getWidth() != width || clipRect.getHeight() != height) {
            clipRect.setWidth(width)
            clipRect.setHeight(height)
            setClipRect(null)
            setClipRect(clipRect)
            requireParent().invalidateWorldClipRect()
        }

        // The swipe controller pages by column: columns items of buttonWidth with horizontalDelta
        // spacing, nx of them visible.
        swipeController.setItemCount(columns)
        swipeController.setItemSize(buttonWidth)
        swipeController.setItemSpacing(horizontalDelta)
        swipeController.visibleItemCount = nx
        swipeController.setViewportWidth(width - margin * 2)
        // Only the lower bound is enforced here; the strip is then moved to match the possibly
        // clamped position.
        if (swipeController.getPosition() < swipeController.getMinPosition()) {
            swipeController.setPosition(swipeController.getMinPosition())
        }
        updateScrollPosition()
    }

    /**
     * Visible only once pendingRefresh is set and the landscape's manifest lists actions; on a
     * YoWindowScreen it also needs no active panels and a mode other than 2.
     */
    protected open fun updateVisibility() {
        var visible = false
        if (pendingRefresh) {
            val info = landscape.getInfo()
            if (info?.manifest?.actions != null) {
                visible = true
            }
        }
        isVisible = visible

        if (screen is YoWindowScreen) {
            isVisible = isVisible && screen.getActivePanelCount() == 0 && modeController.getMode() != 2
        }
    }

    protected override fun doDispose() {
        // Returns early when doInit never ran, since swipeController would be unset; the options
        // listener is removed through a main-thread post, the same way doInit added it.
        if (!isInitialized()) return
        swipeController.onChange.unsubscribe(swipeListener)
        swipeController.detach()
        swipeController.dispose()
        AppThreads.getMainThreadController().post { detachOptionsListener(this) }
    }

    override fun doInit() {
        super.doInit()
        setInteractive(true)
        setAutoSize(false)
        container.addChild(scrolledContainer)
        addChild(container)

        swipeController = SwipeController()
        // The swipe controller mirrors this control's orientation so swipe direction matches RTL
        // placement.
        swipeController.mirrored = isMirrored()
        swipeController.horizontal = true
        swipeController.setDebugName("LandscapeActions")
        swipeController.onChange.subscribe(swipeListener)
        swipeController.setSnapEnabled(true)
        swipeController.horizontal = true
        swipeController.setWrapAround(false)
        swipeController.attach(this)

        // The post both subscribes to option changes and calls requestRefresh, which gives the
        // first visibility check.
        AppThreads.getMainThreadController().post { attachOptionsListener(this) }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Builds buttons for the current landscape, then subscribes to switches and to that
        // landscape's action changes; doStageRemoved removes both.
        refreshButtons()
        model.landscapeSwitch.add(::onLandscapeSwitch)
        landscape.availableActionsChange.add(::onAvailableActionsChange)
    }

    override fun doStageRemoved() {
        model.landscapeSwitch.removeListener(::onLandscapeSwitch)
        landscape.availableActionsChange.remove(::onAvailableActionsChange)
    }

    override var isVisible: Boolean
        get() = super.isVisible
        set(value) {
            // An unchanged value is ignored; any real change asks the screen to lay out again.
            if (super.isVisible == value) return
            super.isVisible = value
            screen.invalidateLayout()
        }

    override fun shouldHandleEvent(e: InteractionEvent): Boolean {
        val b = super.shouldHandleEvent(e)
        if (!b) return false
        // Button interaction is refused while the strip is being dragged, so a swipe does not also
        // click a button.
        return !swipeController.isDragging()
    }

    companion object {
        private fun handleLandscapeChange(actionsContainer: LandscapeActionsContainer) {
            actionsContainer.requestRefresh()
        }

        private fun handleSwipeEvent(actionsContainer: LandscapeActionsContainer) {
            actionsContainer.updateScrollPosition()
        }

        private fun detachOptionsListener(actionsContainer: LandscapeActionsContainer) {
            YoModel.options.onChange.unsubscribe(actionsContainer.actionsChangeListener)
        }

        private fun attachOptionsListener(actionsContainer: LandscapeActionsContainer) {
            actionsContainer.requestRefresh()
            YoModel.options.onChange.subscribe(actionsContainer.actionsChangeListener)
        }

        private fun onUnlockDialogDismissed() {
        }

        private fun handleRewardResult(
            actionsContainer: LandscapeActionsContainer,
            action: LandscapeAction,
            result: RewardedVideoResult
        ) {
            // Any result other than 6, 2 and 5 lets the action run
            if (result.id == 6
                || result.id == 2
                || result.id == 5
            ) {
                return
            }
            // The action runs through a post to the screen's thread controller instead of directly
            // inside the dialog callback.
            actionsContainer.screen.threadController.post { selectActionDeferred(actionsContainer, action) }
        }

        private fun selectActionDeferred(actionsContainer: LandscapeActionsContainer, action: LandscapeAction) {
            actionsContainer.selectAction(action)
        }

        private fun updateVisibilityOnThread(actionsContainer: LandscapeActionsContainer) {
            actionsContainer.updateVisibility()
        }

        private fun showUnlockDialogOnThread(actionsContainer: LandscapeActionsContainer, action: LandscapeAction) {
            actionsContainer.showUnlockDialog(action)
        }

        private fun handleActionClick(
            actionButton: LandscapeActionButton,
            actionsContainer: LandscapeActionsContainer,
            action: LandscapeAction,
            button: RsButton
        ) {
            // A locked button on a free license opens the unlock dialog through a main-thread
            // post, but only on a YoWindowScreen; otherwise the action runs at once.
            val showForFree = actionButton.isLocked() && YoModel.licenseManager.isFree
            if (showForFree && actionsContainer.screen is YoWindowScreen) {
                AppThreads.getMainThreadController().post { showUnlockDialogOnThread(actionsContainer, action) }
                return
            }
            actionsContainer.selectAction(action)
        }

    }

}
