package widget

import rs.core.event.Signal
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.ui.UiControl

/** A button of the app's screen: a touch that goes down and comes up on it is a click. */
open class RsButton : UiControl() {
    override val typeName: String = "RsButton"
    val onClick = Signal<RsButton>()
    private var pressed = false

    init {
        setInteractive(true)
    }

    override fun doMotion(e: InteractionEvent) {
        when (e.action) {
            // A press counts only when the touch goes down on the button.
            RsMotionEvent.Action.DOWN -> pressed = hitTest(e)
            RsMotionEvent.Action.UP -> {
                // A click needs both the down and the up on the button; sliding off and back still
                // counts.
                val click = pressed && hitTest(e)
                // Cleared before the dispatch, so a handler always sees the button released.
                pressed = false
                if (click) {
                    e.consumed = true
                    onClick.dispatch(this)
                }
            }
            // A cancelled touch never clicks.
            RsMotionEvent.Action.CANCEL -> pressed = false
            else -> {}
        }
    }
}
