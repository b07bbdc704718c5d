/*
 * Forwards lifecycle start and stop to eventDispatcher, but only forwards start while the active
 * flag is set. Stop is forwarded whatever the flag is.
 */
package yo.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import rs.core.event.EventDispatcher

/**
 * Dispatches only ON_START and ON_STOP callbacks
 */
class YoActivityCallbackListener(private val lifecycle: Lifecycle) : DefaultLifecycleObserver {
    private var active = false
    val eventDispatcher = EventDispatcher()

    private fun dispatchStart() {
        eventDispatcher.notifyStart()
    }

    private fun dispatchStop() {
        eventDispatcher.notifyStop()
    }

    override fun onStart(owner: LifecycleOwner) {
        if (!this.active) {
            return
        }
        this.dispatchStart()
    }

    override fun onStop(owner: LifecycleOwner) {
        dispatchStop()
    }

    fun setActive(active: Boolean) {
        // This is true only on a false-to-true switch. For example, setActive(true) after a start
        // was skipped while inactive dispatches the missed start.
        val changed = this.active != active && active
        this.active = active
        if (changed && this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            this.dispatchStart()
        }
    }
}
