package app.scripts

import landscape.spine.SpineActor
import navigation.Navigation
import village.VillageArena
import village.VillageLandscape
import village.level.VillageMap

/**
 * Base class for two-actor scenes on the village landscape that advance in steps.
 */
abstract class CatFightBase(actorA: SpineActor, actorB: SpineActor) :
    PairedScriptInteraction(actorA, actorB) {

    private val villageLandscape = actorA.landscape as VillageLandscape

    val scene: VillageArena get() = villageLandscape.arena
    val map: VillageMap get() = scene.map
    val navigation: Navigation get() = scene.sceneProvider
    /**
     * Starts at -1 so the first increment gives 0, which is even and triggers onStepAdvance at
     * once.
     */
    protected var step = -1
        set(value) {
            field = value
            // Even values mark the end of a full A/B round; subclasses hook state changes here.
            if (field % 2 == 0) {
                onStepAdvance()
            }
        }

    /** Half of [step]. */
    protected val halfStep: Int get() = step / 2

    /** Called when [step] is set to an even number. */
    protected open fun onStepAdvance() {}

    /** Takes out of a player's mouth what the scene put there; the pair does it as it finishes. */
    protected open fun clearMouth() {}

    override fun onBeforeFinish() {
        clearMouth()
    }
}
