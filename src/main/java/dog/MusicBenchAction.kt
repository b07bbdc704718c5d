package dog

import animal.TargetScriptAnimal
import landscape.spine.SpineActor
import app.arena.Level.LevelType
import scripting.Point2

/**
 * Bench target available only while "music_play" is set on the event bus.
 */
class MusicBenchAction(private val script: DogBase) : TargetScriptAnimal(LevelType.BENCH) {
    init {
        nodeId = 34
        zOffset = 50f
        // Offsets of the two slots relative to the bench target.
        slotOffsets = arrayOf(-180f, 100f)
        setReversed(false)
        setEnabled(true)
    }

    override fun checkAvailable(): Boolean {
        return script.eventBus.has("music_play")
    }

    override fun createSpineBehavior(spineActor: SpineActor): Point2 {
        return DogBenchScript()
    }
}
