/*
 * Time display control that wraps a TimeLabel for a moment and sizes its width from dpi scale,
 * clock format and device type. Joining the stage sizes it and, when live updates are on,
 * subscribes to the Moments change signal. Each change posts a resize to the thread controller,
 * and stage removal drops the subscription. A custom icon, when set, replaces the normal one.
 */
package landscape.ui

import app.AppFlags
import device.DeviceInfo
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.UiControl
import time.Moment
import time.Moments

class TimeIndicator(moment: Moment) : UiControl(TimeLabel(moment)) {
    override val typeName: String = "TimeIndicator"
    private var useCustomIcon: Boolean = false
    private var customIcon: DisplayContainer? = null

    /**
     * Kept in a field so the same lambda can later be removed from the change signal.
     */
    private val invalidateCallback: () -> Unit = {
        onMomentChanged(this)
    }

    init {
        setName("timeIndicator")
        setAutoSize(true)
    }

    /**
     * Width is 100 per dpi unit, plus 20 for a 12-hour clock, then times 1.5 on tablets or 1.3 on
     * other non-phones, rounded up. Example: scale 2, 12-hour, tablet gives (200 + 40) × 1.5 =
     * 360.
     */
    private fun updateSize() {
        val stage = requireStage()
        val scale = stage.getUiManager().getDpiScale()
        var result = 100 * scale
        if (!Moments.getTimeFormat().is24Hour()) {
            result += 20f * scale
        }
        if (!DeviceInfo.isPhone()) {
            if (DeviceInfo.isTablet()) {
                result *= 1.5f
            } else {
                result *= 1.3f
            }
        }
        setSize(Math.ceil(result.toDouble()).toFloat(), Float.NaN)
    }

    fun getLabel(): TimeLabel {
        return getContent() as TimeLabel
    }

    fun setCustomIcon(value: DisplayContainer?) {
        // An unchanged value is ignored; null turns the custom icon off, so resolveIcon falls back
        // to getIcon.
        if (this.customIcon == value) return
        this.customIcon = value
        useCustomIcon = value != null
        invalidateIcon()
    }

    override fun resolveIcon(): DisplayObject? {
        val existingIcon = getIcon()
        return if (useCustomIcon) customIcon else existingIcon
    }

    protected override fun doStageAdded() {
        super.doStageAdded()
        if (AppFlags.liveUpdates) {
            Moments.getChangeSignal().add(invalidateCallback)
        }
        updateSize()
    }

    protected override fun doStageRemoved() {
        if (AppFlags.liveUpdates) {
            Moments.getChangeSignal().remove(invalidateCallback)
        }
        super.doStageRemoved()
    }

    companion object {
        private fun onMomentChanged(indicator: TimeIndicator) {
            indicator.threadController.post(fun() {
                updateIndicatorOnThread(
                    indicator
                )
            })
        }

        private fun updateIndicatorOnThread(indicator: TimeIndicator) {
            indicator.updateSize()
        }
    }
}
