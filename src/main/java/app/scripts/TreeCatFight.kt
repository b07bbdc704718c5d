/*
 * Runs a turn-based play between grandma and a cat, both placed around the tree level, built on
 * CatFightBase's step counters. thinkingA drives grandma and thinkingB drives the cat. On half
 * step 0 each plays a start scene; after that each plays a catch, end, fall or default scene
 * chosen from the shared caught and falling flags and the random targetTicks. onStepAdvance
 * rerolls those flags between steps, and every catch or end scene is followed by a callback that
 * finishes the actor's activity. The inner slots place both actors and give the scripts that, on
 * reset, wait, start the play, drop to a default state or leave.
 */
package app.scripts

import animal.AnimalPose
import animal.GoTargetScript
import animal.TargetScriptAnimal
import app.actor.command.Barrier
import app.actor.command.GoneCommand
import app.actor.command.SetAnimationFrame
import app.cat.Cat
import app.cat.CatScript
import app.grandma.Grandma
import app.grandma.GrandmaMood
import kotlin.random.Random
import landscape.spine.SpineActor
import lg.DefaultCatState
import n4.MathUtils
import village.ActorTarget
import village.BikeBehaviorBase
import village.GoHouseTask
import village.ScriptSpineActor
import village.level.VillageLevel
import village.walk.TargetedAction
import x6.Script

class TreeCatFight(private val grandma: Grandma, private val cat: Cat) : CatFightBase(grandma, cat) {
    /**
     * Drawn once from 4 to 9, since the upper bound is exclusive. Once halfStep reaches it, both
     * actors play their end scene unless caught is set.
     */
    private val targetTicks = Random.nextInt(4, 10)
    /**
     * Set by onStepAdvance and never cleared, so once set it outranks the end, fall and default
     * scenes.
     */
    private var caught = false
    /**
     * Redrawn on every step that does not set caught.
     */
    private var falling = false

    /**
     * Swaps the prefixes: grandma's scenes come from cat/play and the cat's from grandma/play. Any
     * other actor name makes getValue throw NoSuchElementException.
     */
    private fun resolvePrefix(m: SpineActor): String {
        return mapOf(
            "grandma" to "cat/play",
            "cat" to "grandma/play"
        ).getValue(m.requireName())
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandmaMood) { "Failed requirement." }
        val anim = resolvePrefix(s.spineActor)
        // Every call increments the shared step; there is no turn check here.
        this.step++
        if (this.halfStep == 0) {
            s.playScene("$anim/start")
            return
        }
        // The order of the checks sets priority: caught, then reaching targetTicks, then falling,
        // then default. For example, with targetTicks 5 and halfStep 5, a set falling flag is
        // ignored and the end scene plays.
        if (caught) {
            s.enqueueCommand(Barrier())
            s.playScene("$anim/catch")
            attachDoneListener(s)
            return
        }
        if (this.halfStep >= targetTicks) {
            s.enqueueCommand(Barrier())
            s.playScene("$anim/end")
            attachDoneListener(s)
            return
        }
        if (falling) {
            s.enqueueCommand(Barrier())
            // Grandma picks fall or fall_laugh with even odds; the cat only has fall.
            s.playScene("$anim/" + (if (Random.nextFloat() < 0.5f) "fall" else "fall_laugh"))
            return
        }
        s.enqueueCommand(Barrier())
        s.playScene("$anim/default")
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is CatScript) { "Failed requirement." }
        val anim = resolvePrefix(s.spineActor)
        this.step++
        if (this.halfStep == 0) {
            s.playPose(AnimalPose.STAND)
            s.playScene("$anim/start")
            return
        }
        if (caught) {
            s.enqueueCommand(Barrier())
            s.playScene("$anim/catch")
            // Sets the cat up for its run: clears animation track 0, turns it round, stands it 150
            // units from the spawn x in its new direction, sets the mouth attachment, and queues a
            // run toward an ActorTarget built on the cat itself.
            s.enqueueCallback {
                cat.currentAnimations[0] = ""
                cat.direction = MathUtils.flipDirection(cat.direction)
                cat.pose = AnimalPose.STAND
                cat.worldX = computeSpawnX() + MathUtils.directionSign(cat.direction) * 150.0f
                cat.spineObject.setAttachment("mouth_slot", "knite_1")
                val goTargetScript = GoTargetScript(ActorTarget(cat))
                goTargetScript.setAnimation("run")
                s.queueScript(goTargetScript)
            }
            // GoneCommand is queued after the callbacks, so the relocation and run task are set
            // up, and the activity done, before the cat leaves (GoneCommand drops what follows it).
            attachDoneListener(s)
            s.enqueueCommand(GoneCommand())
            return
        }
        if (this.halfStep >= targetTicks) {
            s.enqueueCommand(Barrier())
            s.playScene("$anim/end")
            attachDoneListener(s)
            return
        }
        if (falling) {
            s.enqueueCommand(Barrier())
            s.playScene("$anim/fall")
            return
        }
        s.enqueueCommand(Barrier())
        s.playScene("$anim/default")
    }

    fun getPlayName(): String = playName

    private val playName = "cat_play_grandma"

    override fun onStepAdvance() {
        // Each step has a 10% chance to set caught for good. Otherwise falling is redrawn at 20%,
        // so it can switch off again.
        if (Random.nextFloat() < 0.1f) {
            caught = true
        } else {
            falling = Random.nextFloat() < 0.2f
        }
    }

    override fun clearMouth() {
        // Empties the mouth_slot attachment that the catch callback sets.
        cat.spineObject.setAttachment("mouth_slot", "")
    }

    private fun attachDoneListener(s: ScriptSpineActor) {
        // Queued after the final scene, so finishActivityIfSet and extractAI run only once that
        // scene is reached in the queue.
        s.enqueueCallback {
            s.spineActor.finishActivityIfSet()
            s.extractAI()
        }
    }

    private fun findTreeSlot(): VillageLevel {
        return scene.levels.getLevel(VillageLevel.LevelType.TREE)
    }

    private fun computeSpawnX(): Float {
        // Spawn x is 100 less than the BASE_LAYER node's x. The cat slot starts there, and the
        // catch callback measures from it.
        return scene.nodes.getNode(BASE_LAYER).position.data[0] - 100.0f
    }

    inner class GroundCatSlot : BikeBehaviorBase() {
        /**
         * Grandma's placement at node BASE_LAYER with direction 1. zOffset is the tree level's
         * scale minus that node's second coordinate, plus 1.
         */
        init {
            nodeId = BASE_LAYER
            xOffset = 0.0f
            zOffset = findTreeSlot().scale - this@TreeCatFight.scene.nodes.getNode(BASE_LAYER).position.data[1] + 1.0f
            direction = 1
            reversed = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): Script {
            return object : GrandmaMood("goCatPlay") {
                override fun onEnter() {
                    grandma.enterGoingActivity2()
                }

                override fun shouldPlayAnim(baseAnim: String): Boolean {
                    // Returns false for every base animation name.
                    return false
                }

                override fun onReset() {
                    if (grandma.isActivityActive(this@TreeCatFight.getPlayName()) &&
                        this@TreeCatFight.cat.isActivityActive(this@TreeCatFight.getPlayName())
                    ) {
                        // If both share the activity and the cat is already going into this play,
                        // grandma holds her default frame and waits 100.
                        if (this@TreeCatFight.cat.getGoingActivity() == this@TreeCatFight.getPlayName()) {
                            enqueueCommand(SetAnimationFrame(defaultFrame))
                            enqueueWait(100L)
                            return
                        }
                        // Wait for the cat's current script, then hand over to this play
                        addScript(ScriptSpineActor.Wait(this@TreeCatFight.cat.currentScript))
                        enqueueCallback {
                            setPendingTask(this@TreeCatFight)
                        }
                        return
                    }
                    // Without both activities she plays idle/45, walks home and is removed.
                    playScene("idle/45")
                    val target = GoHouseTask()
                    target.reversed = true
                    val task = TargetedAction(target)
                    addScript(task)
                    enqueueCommand(GoneCommand())
                }
            }
        }
    }

    /**
     * Places the cat on the TREE level at the spawn x, with z taken from that level's scale and
     * direction 2.
     */
    inner class TreeCatSlot : TargetScriptAnimal(VillageLevel.LevelType.TREE) {
        init {
            x = computeSpawnX()
            z = this@TreeCatFight.scene.levels.getLevel(levelId).scale
            direction = 2
            reversed = true
            enabled = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): CatScript {
            return object : CatScript() {
                override fun onEnter() {
                    cat.enterGoingActivity2()
                }

                override fun onStop() {
                    // Resets the cat's going activity whenever this script stops.
                    cat.resetActivity2()
                }

                override fun onReset() {
                    // The cat stays put only while both share the activity and grandma's current
                    // activity is this play. If grandma shares the activity but is doing something
                    // else, the cat falls back to DefaultCatState; without both activities the
                    // script finishes.
                    if (this@TreeCatFight.grandma.isActivityActive(this@TreeCatFight.getPlayName()) &&
                        cat.isActivityActive(this@TreeCatFight.getPlayName())
                    ) {
                        if (this@TreeCatFight.grandma.getActivity() == this@TreeCatFight.getPlayName()) {
                            return
                        }
                        runScript(DefaultCatState())
                        return
                    }
                    finish()
                }
            }
        }
    }

    companion object {
        private const val BASE_LAYER = 0
    }
}
