package view

import app.AppThreads
import concurrent.ThreadController
import landscape.LandscapeView
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Stage
import rs.lib.mp.ui.UiControl

/**
 * The app's own layer of controls over a landscape view's stage: it lies on top of the landscape,
 * hands the stage's touches to its controls and lays them out ([doLayout]) at once when the stage
 * changes size, and soon after a control asks for it ([invalidateLayout]).
 */
open class Screen(private val landscapeView: LandscapeView) {
    val threadController: ThreadController = AppThreads.getMainThreadController()
    protected val stage: Stage = landscapeView.stage
    protected val root = Container().apply { setName("screen") }
    private var layoutPending = false
    /**
     * Both listeners are kept in fields so that dispose removes the very instances attach added.
     */
    private val motionListener: (InteractionEvent) -> Unit = ::onMotion
    private val resizeListener: (Stage) -> Unit = { doLayout() }

    /** What holds the landscape shown: the view, with its landscape and its switch signal. */
    fun getLandscapeHolder(): LandscapeView = landscapeView

    protected fun attach() {
        stage.addChild(root)
        stage.onMotion.add(motionListener)
        stage.onResize.add(resizeListener)
        // Posted rather than run, so the first layout comes after the caller has finished setting
        // up.
        invalidateLayout()
    }

    fun invalidateLayout() {
        // Requests made before the post runs all end in a single layout.
        if (layoutPending) return
        layoutPending = true
        threadController.post {
            // Cleared before doLayout, so a request made during layout posts a new one.
            layoutPending = false
            doLayout()
        }
    }

    protected open fun doLayout() {
    }

    private fun onMotion(e: InteractionEvent) {
        // The last-added control goes first; every control gets the event, and none stops it.
        for (child in root.children.reversed()) {
            (child as? UiControl)?.handleMotion(e)
        }
    }

    open fun dispose() {
        stage.onMotion.remove(motionListener)
        stage.onResize.remove(resizeListener)
        stage.removeChild(root)
        // Controls are disposed after root leaves the stage, and they remain root's children.
        for (child in root.children) {
            (child as? UiControl)?.dispose()
        }
    }
}
