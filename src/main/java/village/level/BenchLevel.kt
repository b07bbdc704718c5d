/*
 * Sets up the bench level of the village: it picks the animation used when the level starts and
 * the one used when it ends, and registers three target layers at construction. After every render
 * it rescales the walk range that the base class rebuilt during drawing.
 */
package village.level

import app.arena.Level.LevelAnimation
import scene.RenderContext
import village.Target

class BenchLevel(scale: Float) : VillageLevel(VillageLevel.LevelType.BENCH, scale) {

    /**
     * Start animation, returned by getStartAnim.
     */
    private val backyardTransition: LevelAnimation = LevelAnimation("walk/transition/bench_to_backyard", true)
    /**
     * End animation, returned by getEndAnim.
     */
    private val treeTransition: LevelAnimation = LevelAnimation("walk/transition/bench_to_tree", false)
    override fun getStartAnim() = backyardTransition
    override fun getEndAnim() = treeTransition

    override fun renderAll(view: RenderContext) {
        super.renderAll(view)
        // Relies on walkRange already being set by VillageLevel.draw; if it has not run yet, the
        // lateinit property throws on access.
        walkRange.scaleBy(400f)
    }

    companion object {

        /**
         * Exposed read-only through maxRangeValue.
         */
        private val MAX_RANGE = 1000f

        val maxRangeValue get() = MAX_RANGE
    }

    init {
        // Layers are passed in this order; only the second is shifted, by 90 on x.
        setLayers(arrayOf(
            Target(45).apply {
                slots = arrayOf(Target.Slot(3, 1))
            },
            Target(9).apply {
                xOffset = 90f
                slots = arrayOf(Target.Slot(4, 1))
            },
            Target(2).apply {
                slots = arrayOf(Target.Slot(3, 2))
            }
        ))
    }
}
