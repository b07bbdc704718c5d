/*
 * Renders a landscape's cover into a 512 by 512 bitmap, writes it as a PNG under the app's cache
 * directory, and hands a share chooser intent to onIntent. share disposes any earlier renderer
 * before creating a new one. onProgress reports true when a share starts and false when the bitmap
 * callback arrives. A null bitmap or a failed write goes to onError instead of an intent.
 */
package cardview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import cover.CoverRenderer
import i18n.Localizer
import landscapes.LandscapeItem
import rs.lib.mp.pixi.Size
import java.io.File

/** Shares a landscape's cover: renders it into a PNG file and hands out a send intent for it. */
class CoverShareController(private val activity: Activity) {
    var onError: ((String?) -> Unit)? = null
    var onProgress: ((Boolean) -> Unit)? = null
    var onIntent: ((Intent) -> Unit)? = null
    private var renderer: CoverRenderer? = null

    fun share(item: LandscapeItem) {
        renderer?.dispose()
        onProgress?.invoke(true)
        val renderer = CoverRenderer(activity)
        renderer.setSize(Size(SIZE, SIZE))
        renderer.onBitmapReady.add { bitmap: Bitmap? -> onCover(item, bitmap) }
        this.renderer = renderer
        renderer.load(item)
    }

    private fun onCover(item: LandscapeItem, bitmap: Bitmap?) {
        onProgress?.invoke(false)
        if (bitmap == null) {
            onError?.invoke(Localizer.translate("Error"))
            return
        }
        // Files are named by the item's short id, so sharing the same item again overwrites its
        // earlier file.
        val file = File(activity.cacheDir, "share/${item.shortId}.png")
        try {
            // mkdirs creates the share folder the first time it is needed.
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            onError?.invoke(e.message)
            return
        }
        val title = item.info?.manifest?.name ?: item.shortId
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            .putExtra(Intent.EXTRA_TEXT, title)
        onIntent?.invoke(Intent.createChooser(send, Localizer.translate("Share")))
    }

    fun dispose() {
        renderer?.dispose()
        renderer = null
    }

    companion object {
        private const val SIZE = 512f
    }
}
