package cover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import landscapes.LandscapeItem
import rs.core.event.Signal
import rs.lib.mp.pixi.Size

/**
 * Makes a landscape's cover bitmap and hands it out on [onBitmapReady] after the current work, as
 * a loader would. The covers' art is not in the app: a cover is a placeholder of one solid colour
 * that tells the landscapes apart.
 */
class CoverRenderer(private val context: Context) {
    val onBitmapReady = Signal<Bitmap?>()
    private var size = Size(256f, 256f)
    private val handler = Handler(Looper.getMainLooper())
    private var disposed = false

    fun setSize(size: Size) {
        this.size = size
    }

    fun load(item: LandscapeItem) {
        handler.post {
            if (disposed) return@post
            val bitmap = Bitmap.createBitmap(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(colorOf(item.landscapeId))
            onBitmapReady.dispatch(bitmap)
        }
    }

    fun dispose() {
        disposed = true
        onBitmapReady.removeAll()
    }

    private fun colorOf(landscapeId: String): Int {
        val hue = (landscapeId.hashCode() and 0x7fffffff) % 360
        return Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.45f, 0.75f))
    }
}
