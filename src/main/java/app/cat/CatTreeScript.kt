/*
 * Sets up a static tree-level target for the cat. The init block fixes its node, depth offset, two
 * slots with their offsets, and its reversed and enabled flags.
 */
package app.cat

import animal.TargetScriptAnimal
import landscape.spine.SpineActor
import village.ScriptSpineActor
import village.Target
import village.level.VillageLevel

class CatTreeScript(script: CatScript) : TargetScriptAnimal(VillageLevel.LevelType.TREE) {

    private val script = script

    init {
        nodeId = 8
        zOffset = -1f
        slotOffsets = arrayOf(-132f, -10f)
        slots = arrayOf(
            Target.Slot(1, 2),
            Target.Slot(2, 1)
        )
        reversed = true
        enabled = true
    }

    override fun isStatic(): Boolean {
        return true
    }

    override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
        // The spineActor argument is not used; each call returns a new TreeShakeScript.
        return TreeShakeScript()
    }
}
