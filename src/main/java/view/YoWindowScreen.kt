package view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import landscape.LandscapeView
import landscape.ui.LandscapeActionsContainer
import landscape.ui.TimeIndicator
import rs.core.event.Signal
import time.Moment

/**
 * The launcher's screen over the landscape: the time of the moment at the top left and the
 * landscape's action strip along the bottom. The moment moves on with the device's clock. Dialogs
 * the screen opens count as open panels, and the strip hides while one is open.
 */
class YoWindowScreen(private val activity: Activity, landscapeView: LandscapeView) : Screen(landscapeView) {
    val moment = Moment()
    private val modeController = ModeController()
    private val uiController = UiController(this, activity)
    /**
     * Goes up with each dialog shown and down with each dismissal; 0 means none is open.
     */
    private var activePanelCount = 0

    /** Dispatched when a panel opens or closes. */
    val onPanelsChange = Signal<Int>()

    val timeIndicator = TimeIndicator(moment)

    val actionsContainer: LandscapeActionsContainer = object : LandscapeActionsContainer(this@YoWindowScreen) {
        // Kept in a field so that doStageRemoved removes the same listener that doStageAdded
        // added.
        private val panelsListener: (Int) -> Unit = { updateVisibility() }

        override fun doStageAdded() {
            super.doStageAdded()
            // The strip listens only while it is on the stage, so a removed strip hears no panel
            // changes.
            onPanelsChange.add(panelsListener)
        }

        override fun doStageRemoved() {
            onPanelsChange.remove(panelsListener)
            super.doStageRemoved()
        }

        /** The strip's height follows its buttons, and the screen places it by its height. */
        override fun updateLayout() {
            val oldHeight = height
            super.updateLayout()
            // Only a changed height calls for a new layout, since doLayout places the strip by its
            // height.
            if (height != oldHeight) invalidateLayout()
        }
    }

    private val clockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Called every minute, and on a clock or time-zone change.
            moment.tick()
        }
    }

    init {
        // Added before attach, so the first posted layout finds both controls in root.
        root.addChild(timeIndicator)
        root.addChild(actionsContainer)
        attach()
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        // The receiver lives until dispose unregisters it.
        activity.registerReceiver(clockReceiver, filter)
    }

    fun getModeController(): ModeController = modeController

    fun getUiController(): UiController = uiController

    fun getActivePanelCount(): Int = activePanelCount

    internal fun onPanelOpen() {
        activePanelCount++
        onPanelsChange.dispatch(activePanelCount)
    }

    internal fun onPanelClose() {
        activePanelCount--
        onPanelsChange.dispatch(activePanelCount)
    }

    override fun doLayout() {
        // MARGIN is in dp times the dpi scale: 8 at scale 2 gives 16 pixels.
        val margin = MARGIN * stage.getUiManager().getDpiScale()
        timeIndicator.x = margin
        timeIndicator.y = margin
        actionsContainer.width = stage.width.toFloat()
        // The strip is validated after its width is set, so that its height is current before it
        // is placed.
        actionsContainer.validate()
        // The strip sits a margin above the bottom: a stage of 1000, a strip of 100 and a margin
        // of 16 give y 884.
        actionsContainer.y = stage.height - actionsContainer.height - margin
    }

    override fun dispose() {
        activity.unregisterReceiver(clockReceiver)
        super.dispose()
    }

    companion object {
        /** The space around the screen's controls, in density-independent pixels. */
        const val MARGIN = 8f
    }
}
