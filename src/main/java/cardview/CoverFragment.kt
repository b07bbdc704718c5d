/*
 * Shows a landscape cover bitmap held by a CoverViewModel that is shared through the parent
 * fragment. create stores the item. onCreate gets the view-model, subscribes to its cover signal,
 * passes the item on, and starts a load if none has finished. bindView sizes the image view and
 * shows whatever cover is ready. Either order works because both paths call showCover, which does
 * nothing until both a bitmap and a view exist.
 */
package cardview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cardmodel.CoverViewModel
import landscapes.LandscapeItem
import screen.ScreenMetrics
import yo.app.R

/** Shows the landscape's cover in the view it is bound to, loading it through the parent's [CoverViewModel]. */
class CoverFragment : Fragment() {
    private var item: LandscapeItem? = null
    private var imageView: ImageView? = null
    private var viewModel: CoverViewModel? = null
    private val coverListener: (Bitmap?) -> Unit = { showCover() }

    fun bindView(view: View) {
        val imageView = view.findViewById<ImageView>(R.id.cover_view_image)
        // The image is square with a side 1.5 times the base size; for example, a base of 200 px
        // gives 300 by 300.
        val side = (ScreenMetrics.baseSize(view.context) * 1.5f).toInt()
        imageView.layoutParams = imageView.layoutParams.also {
            it.width = side
            it.height = side
        }
        this.imageView = imageView
        showCover()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(requireParentFragment())[CoverViewModel::class.java]
        this.viewModel = viewModel
        viewModel.cover.add(coverListener)
        item?.let {
            viewModel.setLandscapeItem(it)
            if (!viewModel.loaded.value) viewModel.loadCover()
        }
        showCover()
    }

    private fun showCover() {
        val bitmap = viewModel?.cover?.value ?: return
        imageView?.setImageBitmap(bitmap)
    }

    override fun onDestroy() {
        viewModel?.cover?.remove(coverListener)
        super.onDestroy()
    }

    companion object {
        fun create(item: LandscapeItem): CoverFragment = CoverFragment().also { it.item = item }
    }
}
