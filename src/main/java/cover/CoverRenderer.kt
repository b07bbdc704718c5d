package cover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import landscapes.LandscapeItem
import landscapeserver.LandscapeServer
import rs.core.event.Signal
import rs.lib.mp.pixi.Size
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Loads a landscape's cover bitmap at the given size and hands it out on [onBitmapReady]: a server
 * landscape's from the landscape server, a local one's made here. The covers' art is not in the
 * app: a cover is a placeholder of one solid colour that tells the landscapes apart.
 */
class CoverRenderer(private val context: Context) {
    val onBitmapReady = Signal<Bitmap?>()
    private var size = Size(256f, 256f)
    private var disposed = false

    fun setSize(size: Size) {
        this.size = size
    }

    fun load(item: LandscapeItem) {
        val id = item.landscapeId
        // Sizes below one pixel become 1, because createBitmap rejects a zero width or height.
        val width = size.width.toInt().coerceAtLeast(1)
        val height = size.height.toInt().coerceAtLeast(1)
        // After dispose, a bitmap that arrives late by either path is dropped instead of
        // dispatched.
        val deliver = { bitmap: Bitmap? -> if (!disposed) onBitmapReady.dispatch(bitmap) }
        if (LandscapeInfo.isLocal(id) || LandscapeInfo.isContentUrl(id)) {
            // Posted, so a local cover arrives on the main thread after load has returned.
            Handler(Looper.getMainLooper()).post { deliver(placeholder(id, width, height)) }
        } else {
            LandscapeServer.loadCover(id, width, height, deliver)
        }
    }

    fun dispose() {
        disposed = true
        onBitmapReady.removeAll()
    }

    companion object {
        /** A cover of one colour, picked by the landscape's id. */
        fun placeholder(landscapeId: String, width: Int, height: Int): Bitmap {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Masking the sign bit keeps the hash non-negative. For example, hash 725 gives hue 5.
            val hue = (landscapeId.hashCode() and 0x7fffffff) % 360
            bitmap.eraseColor(Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.45f, 0.75f)))
            return bitmap
        }
    }
}
