/*
 * Feeds the landscape card's cover from a LandscapeItem. setLandscapeItem fills the info flags and
 * the title, and loadCover renders a square bitmap through a CoverRenderer and publishes it
 * through the signals. Only one renderer exists at a time: it is disposed when a new load starts
 * and when the view model is cleared.
 */
package cardmodel

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import cover.CoverRenderer
import host.AppHost
import i18n.Localizer
import landscapes.LandscapeItem
import rs.core.event.ValueSignal
import rs.lib.mp.pixi.Size
import screen.ScreenMetrics
import yo.lib.mp.model.landscape.LandscapeInfo

/** The card's cover: its bitmap, its title, and whether it is loading or loaded. */
class CoverViewModel : ViewModel() {
    val title = ValueSignal<String?>(null)
    val primaryInfoVisible = ValueSignal(false)
    val secondaryInfoVisible = ValueSignal(false)
    val loading = ValueSignal(false)
    val loaded = ValueSignal(false)
    val cover = ValueSignal<Bitmap?>(null)
    private var item: LandscapeItem? = null
    private var renderer: CoverRenderer? = null

    fun setLandscapeItem(item: LandscapeItem) {
        this.item = item
        primaryInfoVisible.value = item.hasComments()
        secondaryInfoVisible.value = LandscapeInfo.isLocal(item.landscapeId)
        item.info?.let(::setLandscapeInfo)
    }

    fun setLandscapeInfo(info: LandscapeInfo) {
        title.value = info.manifest?.name ?: item?.shortId
    }

    fun loadCover() {
        val item = item ?: return
        // A load that is already running is not started again.
        if (loading.value) return
        renderer?.dispose()
        val context = AppHost.instance().context
        // The cover is a square 1.5 base sizes wide, so a base size of 400 px gives a 600 by 600
        // cover.
        val side = ScreenMetrics.baseSize(context) * 1.5f
        val renderer = CoverRenderer(context)
        renderer.setSize(Size(side, side))
        // A null bitmap means the load failed. loaded stays false and the title asks for a retry,
        // which onTitleClick acts on.
        renderer.onBitmapReady.add { bitmap: Bitmap? ->
            cover.value = bitmap
            loaded.value = bitmap != null
            loading.value = false
            if (bitmap == null) title.value = Localizer.translate("Tap to retry")
        }
        this.renderer = renderer
        // loading is set before load() starts, so a bitmap delivered during load() itself still
        // leaves loading false.
        loading.value = true
        renderer.load(item)
    }

    /** A tap on the title loads a cover that failed again. */
    fun onTitleClick() {
        if (!loaded.value) loadCover()
    }

    override fun onCleared() {
        renderer?.dispose()
    }
}
