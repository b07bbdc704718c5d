package widget

import kotlin.math.abs
import kotlin.math.roundToInt
import rs.core.event.Event
import rs.core.event.Signal
import rs.core.logDebug
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.ui.UiControl

/**
 * Scrolls a row of items by dragging across the control it is attached to. The position is the
 * row's offset: from 0 down to minus the hidden length (up from 0 when mirrored). A touch that
 * moves further than a few pixels is a drag; with snapping, a drag ends on a whole item.
 */
class SwipeController {
    var mirrored = false
    var horizontal = true
    var visibleItemCount = 0
    val onChange = Signal<Event>()

    private var debugName = ""
    private var snapEnabled = false
    private var wrapAround = false
    private var itemCount = 0
    private var itemSize = 0f
    private var itemSpacing = 0f
    private var viewportWidth = 0f
    private var position = 0f
    private var control: UiControl? = null
    private var tracking = false
    private var dragging = false
    private var start = 0f
    private var startPosition = 0f
    private val motionListener: (InteractionEvent) -> Unit = ::onMotion

    fun setDebugName(value: String) {
        debugName = value
    }

    fun setSnapEnabled(value: Boolean) {
        snapEnabled = value
    }

    fun setWrapAround(value: Boolean) {
        wrapAround = value
    }

    fun setItemCount(value: Int) {
        itemCount = value
    }

    fun setItemSize(value: Float) {
        itemSize = value
    }

    fun setItemSpacing(value: Float) {
        itemSpacing = value
    }

    fun setViewportWidth(value: Float) {
        viewportWidth = value
    }

    fun isDragging(): Boolean = dragging

    fun getPosition(): Float = position

    /** The hidden length of the row: whole items past the visible ones when snapping. */
    private fun range(): Float {
        // An item of 100 with 10 spacing is a step of 110.
        val step = itemSize + itemSpacing
        val hidden = if (snapEnabled && visibleItemCount > 0) {
            (itemCount - visibleItemCount) * step
        } else {
            // 5 items, 300 wide: 5 × 110 − 10 − 300 = 240. With snapping and 3 visible: (5 − 3) ×
            // 110 = 220.
            itemCount * step - itemSpacing - viewportWidth
        }
        // A row that fits the viewport has no range and does not scroll.
        return hidden.coerceAtLeast(0f)
    }

    fun getMinPosition(): Float = if (mirrored) 0f else -range()

    /**
     * Mirrored, the range lies above 0 instead of below.
     */
    fun getMaxPosition(): Float = if (mirrored) range() else 0f

    fun setPosition(value: Float) {
        val length = itemCount * (itemSize + itemSpacing)
        val next = if (wrapAround && length > 0) {
            // No clamping when wrapping: Kotlin's % keeps the sign, so −600 with a length of 550
            // gives −50.
            value % length
        } else {
            value.coerceIn(getMinPosition(), getMaxPosition())
        }
        // No change event when the position stays the same.
        if (next == position) return
        position = next
        onChange.dispatch(Event("change"))
    }

    fun attach(control: UiControl) {
        this.control = control
        // The same stored listener is added here and removed in detach.
        control.onMotion.add(motionListener)
    }

    fun detach() {
        control?.onMotion?.remove(motionListener)
        control = null
        // A touch half done when detached does not carry on.
        tracking = false
        dragging = false
    }

    fun dispose() {
        detach()
        // Listeners are dropped too, so no change events go out after disposal.
        onChange.removeAll()
    }

    private fun onMotion(e: InteractionEvent) {
        val control = control ?: return
        val coordinate = if (horizontal) e.x else e.y
        when (e.action) {
            RsMotionEvent.Action.DOWN -> {
                // Only a touch that goes down on the control moves the row; the start point and
                // position are kept for the whole touch.
                tracking = control.hitTest(e)
                dragging = false
                start = coordinate
                startPosition = position
            }
            RsMotionEvent.Action.MOVE -> {
                if (!tracking) return
                val delta = coordinate - start
                // The threshold grows with the DPI scale: 8 at a scale of 2 is 16 pixels. Once
                // dragging, it stays so until the touch ends.
                if (!dragging && abs(delta) > DRAG_DISTANCE * control.requireStage().getUiManager().getDpiScale()) {
                    dragging = true
                    logDebug("$debugName: drag")
                }
                // Counted from the touch-down point, so the first drag frame moves the row by the
                // whole distance moved.
                if (dragging) setPosition(startPosition + delta)
            }
            else -> {
                // Any other action, up or cancel, ends the touch.
                if (!tracking) return
                tracking = false
                // No snapping while there is no item size.
                if (dragging && snapEnabled && itemSize > 0) {
                    val step = itemSize + itemSpacing
                    // With a step of 110, −170 rounds to −2 steps, −220, which setPosition then
                    // keeps within range.
                    setPosition((position / step).roundToInt() * step)
                }
                dragging = false
            }
        }
    }

    companion object {
        /** How far, in density-independent pixels, a touch moves before it is a drag. */
        const val DRAG_DISTANCE = 8f
    }
}
