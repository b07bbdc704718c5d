/*
 * Bench target for the dog that stays available only while the event bus holds "music_play",
 * placed with fixed node, depth and slot offsets, and starting a DogBenchScript when reached.
 */
package dog

import animal.TargetScriptAnimal
import landscape.spine.SpineActor
import village.level.VillageLevel.LevelType
import village.ScriptSpineActor

class MusicBenchAction(private val script: DogBase) : TargetScriptAnimal(LevelType.BENCH) {
    init {
        nodeId = 34
        zOffset = 50f
        slotOffsets = arrayOf(-180f, 100f)
        reversed = false
        enabled = true
    }

    override fun checkAvailable(): Boolean {
        return script.eventBus.has("music_play")
    }

    override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
        return DogBenchScript()
    }
}
