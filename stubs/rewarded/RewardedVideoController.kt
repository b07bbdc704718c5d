package rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import rs.core.event.Signal
import yo.lib.mp.model.ad.RewardedVideoResult

/**
 * Stand-in for the rewarded-video ad network, which is an outside service: it shows no video.
 * Started, it answers on the main looper with the result id that a test's own call set in
 * [nextResultId], and with 2 (no video to show) otherwise; while paused it waits for resume.
 */
class RewardedVideoController(activity: Activity) {
    class ViewModel {
        val onFinish = Signal<RewardedVideoResult>()
        internal var paused = false
        internal var onResume: (() -> Unit)? = null

        fun resume() {
            paused = false
            onResume?.invoke()
        }

        fun pause() {
            paused = true
        }
    }

    val viewModel = ViewModel()
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private var disposed = false

    fun start() {
        started = true
        viewModel.onResume = { answer() }
        handler.post { answer() }
    }

    private fun answer() {
        if (!started || disposed || viewModel.paused) return
        started = false
        viewModel.onFinish.dispatch(RewardedVideoResult(nextResultId))
    }

    fun dispose() {
        disposed = true
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /** The result id the next video ends with; only a test sets it. */
        @JvmStatic
        var nextResultId = 2
    }
}
