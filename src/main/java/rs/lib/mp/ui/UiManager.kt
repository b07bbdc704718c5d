package rs.lib.mp.ui

import rs.lib.mp.pixi.Stage

/** What a stage's controls share: the scale of a density-independent pixel on its screen. */
class UiManager(private val stage: Stage) {
    /**
     * Pixels per density-independent pixel; 1 when there is no renderer or the renderer has no
     * display metrics.
     */
    fun getDpiScale(): Float = stage.renderer?.resources?.displayMetrics?.density ?: 1f
}
