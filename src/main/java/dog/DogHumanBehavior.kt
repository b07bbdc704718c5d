/*
 * Makes a bench-level target that places the dog beside a human. It is available only when the dog
 * script's human filter accepts that human's id, and interaction with it runs a DogInteraction
 * behavior for the same human.
 */
package dog

import animal.TargetScriptAnimal
import humans.HumanIds
import landscape.spine.SpineActor
import village.ScriptSpineActor
import sizes.HumanSizes
import village.PlayerRole
import village.Target
import village.level.VillageLevel

class DogHumanBehavior(private val human: PlayerRole, private val script: DogBase) : TargetScriptAnimal(VillageLevel.LevelType.BENCH) {
  init {
    nodeId = 34
    zOffset = 50f
    slotOffsets = arrayOf<Float>(0f, this.computeHeight(human))
    direction = 1
    slots = arrayOf<Target.Slot>(Target.Slot(1))
    reversed = true
    enabled = true
  }

  override fun checkAvailable(): Boolean {
    return this.script.getHumanFilter().accepts(HumanIds.idOf(this.human))
  }

  override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
    return DogInteraction(this.human)
  }

  /**
   * Looks up the human's height with getValue, which throws for a human missing from the map, and
   * adds 18: a height of 160 gives 178.
   */
  private fun computeHeight(human: PlayerRole): Float {
    val map = HumanSizes.heights
    val distance = map.getValue(human).toFloat()
    return distance + 18
  }

  companion object {
  }
}
