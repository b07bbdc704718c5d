package landscapeserver

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import cover.CoverRenderer

/**
 * Stand-in for the landscape server's cover downloads; the server is an outside service. It has no
 * cover art: it answers each request with the app's placeholder cover, on the main looper after the
 * current work, as a download would arrive. A test may hold the answers back with [holdAnswers] to
 * see what waits for them, and let them go with [releaseAnswers].
 */
object LandscapeServer {
    var holdAnswers = false
    private val handler = Handler(Looper.getMainLooper())
    private val held = ArrayList<Runnable>()

    fun loadCover(landscapeId: String, width: Int, height: Int, callback: (Bitmap?) -> Unit) {
        val answer = Runnable { callback(CoverRenderer.placeholder(landscapeId, width, height)) }
        if (holdAnswers) held.add(answer) else handler.post(answer)
    }

    fun releaseAnswers() {
        holdAnswers = false
        held.forEach(handler::post)
        held.clear()
    }
}
