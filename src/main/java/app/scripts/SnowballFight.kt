/*
 * Runs a snowball fight between grandpa and grandma as a turn-based play built on CatFightBase's
 * step counters. thinkingA and thinkingB take alternate steps on the shared step counter. On half
 * step 0 each actor gets into position, and on later half steps each plays its half of the current
 * pair from sequence. onStepAdvance walks stepIndex through the pairs of level 0, switches once to
 * level 1 or 2 according to leftSide, and finally clears sequence, which makes both actors queue
 * their exit runs. The two inner slot classes place the actors at nodes picked from facing and
 * slotType, and supply the scripts that decide on reset whether to join the play or go home.
 */
package app.scripts

import app.actor.command.Barrier
import app.actor.command.GoCommand
import app.actor.command.GoneCommand
import app.actor.command.SetAnimationFrame
import app.actor.command.SetMode
import app.grandma.Grandma
import app.grandma.GrandmaMood
import app.scene.GrandpaActor
import app.scene.GrandpaBaseScene
import kotlin.random.Random
import landscape.spine.SpineActor
import n4.MathUtils
import v4.WeightedChoice
import v6.Vector2
import village.BikeBehaviorBase
import village.GoHouseTask
import village.ScriptSpineActor
import village.level.VillageLevel
import village.walk.TargetedAction
import x6.Script

class SnowballFight(private val grandpa: GrandpaActor, private val grandma: Grandma) : CatFightBase(grandpa, grandma) {
    companion object
    private var stepIndex: Int = 0
    /**
     * Direction of the grandpa slot; the grandma slot takes the flipped value. nodeForDirection
     * treats 2 as one node and any other value as the other.
     */
    private var facing = 2
    private val playName = "snowball"
    /**
     * Key into sequenceMap. It starts at 0 and only onStepAdvance changes it, once, to 1 or 2.
     */
    private var currentLevel = 0
    /**
     * Chooses which node pair nodeForDirection uses; rollSide may replace it with a weighted pick.
     */
    private var slotType = VillageLevel.LevelType.ROAD
    /**
     * Drawn once per fight with even odds. It picks the second level (1 when true, 2 when false)
     * and decides how each actor leaves.
     */
    private val leftSide = Random.nextFloat() < 0.5
    /**
     * Each pair holds the grandpa animation (first) and the grandma animation (second) for one
     * exchange, indexed by stepIndex. Level 0 has five pairs, level 1 five and level 2 four, so a
     * fight runs 5 + 5 = 10 exchanges when leftSide is true and 5 + 4 = 9 otherwise.
     */
    private val sequenceMap: Map<Int, Array<Pair<String, String>>> = mapOf(
        0 to arrayOf(
            "play_snowballs/throw" to "play_snowballs/throw",
            "play_snowballs/defeat" to "play_snowballs/miss",
            "play_snowballs/miss2" to "play_snowballs/throw",
            "play_snowballs/miss" to "play_snowballs/throw",
            "play_snowballs/tease" to "play_snowballs/defeat"
        ),
        2 to arrayOf(
            "play_snowballs/throw" to "play_snowballs/throw",
            "play_snowballs/tease" to "play_snowballs/miss_fatality",
            "play_snowballs/throw2" to "play_snowballs/tease2",
            "play_snowballs/final2" to "play_snowballs/final2"
        ),
        1 to arrayOf(
            "play_snowballs/tease2" to "play_snowballs/throw",
            "play_snowballs/miss_fatality" to "play_snowballs/sad",
            "play_snowballs/throw" to "play_snowballs/throw",
            "play_snowballs/miss2" to "play_snowballs/throw",
            "play_snowballs/final" to "play_snowballs/final"
        )
    )
    /**
     * Null means the exchanges are over, and thinkingA and thinkingB then queue the exit runs
     * instead of a scene.
     */
    private var sequence: Array<Pair<String, String>>? = sequenceMap[currentLevel]

    init {
        setInterruptible(false)
    }

    /**
     * Maps a direction to a scene node id for the current slotType. For example, ROAD with
     * direction 2 gives node 23, and any other direction gives node 1. Level types other than TREE
     * and ROAD give node 0 for every direction.
     */
    private fun nodeForDirection(i: Int): Int {
        return when (slotType) {
            VillageLevel.LevelType.TREE -> {
                if (i == 2) 8 else 49
            }

            VillageLevel.LevelType.ROAD -> {
                if (i == 2) 23 else 1
            }

            else -> 0
        }
    }

    private fun getFacingNode() = nodeForDirection(facing)

    fun getPlayName() = playName

    fun getGrandma() = grandma

    fun getFacing() = facing

    /**
     * Returns the level for slotType. Both slots read its scale for their zOffset, so slotType
     * must be settled before a slot is constructed.
     */
    fun findSlot(): VillageLevel {
        return this.scene.levels.getLevel(slotType)
    }


    /**
     * Rerolls facing to 1 or 2 with even odds, and slotType between ROAD and TREE with weights 0.5
     * and 0.4. Call it before building the slots, because their init blocks read both values.
     */
    fun rollSide() {
        facing = if (Random.nextBoolean()) 1 else 2
        val type = WeightedChoice<VillageLevel.LevelType>(
            arrayOf(
                Pair(0.5f, VillageLevel.LevelType.ROAD),
                Pair(0.4f, VillageLevel.LevelType.TREE)
            )
        ).pick()
        slotType = type as VillageLevel.LevelType
    }

    private fun setLevel(level: Int) {
        // sequence is only reloaded from sequenceMap when the level actually changes.
        if (currentLevel == level) return
        currentLevel = level
        sequence = sequenceMap[level]
    }

    // Grandpa acts on odd steps, grandma on even ones
    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandpaBaseScene) { "Failed requirement." }
        // Incrementing the shared step here hands the next step to thinkingB.
        if (this.step % 2 == 0) return
        this.step++
        val grandpa = s.actor as GrandpaActor
        // Half step 0 is setup: grandpa's target is the facing node's x combined with his own z.
        if (this.halfStep == 0) {
            val v = s.scene.nodes.getNode(getFacingNode()).position
            val pos = Vector2(v.data[0], grandpa.worldZ)
            // With flag 1 he is moved there at once. Otherwise he turns round, walks there, plays
            // the invite scene, and is turned back by the callback, so he ends facing the way he
            // started.
            if (s.hasFlag(1)) {
                grandpa.setWorldPositionXZ(pos)
            } else {
                s.enqueueCommand(s.Turn(MathUtils.flipDirection(grandpa.direction)))
                s.enqueueCommand(Barrier())
                val goCommand = GoCommand(pos)
                goCommand.setStop(true)
                goCommand.setWaitCycle(true)
                s.enqueueCommand(goCommand)
                s.playScene("play_snowballs/invite")
                s.enqueueCallback {
                    grandpa.direction = MathUtils.flipDirection(grandpa.direction)
                }
            }
            // Queued on both setup branches, after the walk and invite when those were queued.
            s.enqueueCommand(SetAnimationFrame(s.defaultFrame))
        } else {
            val seq = sequence
            // A null sequence means onStepAdvance has run past the last level, so grandpa leaves
            // instead of throwing.
            if (seq == null) {
                runGrandpaIn()
                return
            }
            s.enqueueCommand(Barrier())
            // Grandpa plays the first half of the current pair; thinkingB plays the second half at
            // the same stepIndex.
            s.playScene(seq[this.stepIndex].first)
        }
    }

    private fun runGrandpaIn() {
        val s = this.scriptA
        val grandpa = s.actor as GrandpaActor
        // When leftSide is true he only runs 200 units ahead in his current direction, returns to
        // walk, plays reaction/nevermind and is not removed.
        if (leftSide) {
            s.enqueueCommand(SetMode("run"))
            val target = Vector2(grandpa.worldX + MathUtils.directionSign(grandpa.direction) * 200.0f, grandpa.worldZ)
            s.enqueueCommand(GoCommand(target))
            s.enqueueCommand(SetMode("walk"))
            s.playScene("reaction/nevermind")
        } else {
            // Otherwise he turns, is nudged 55 units in the new direction when the callback runs,
            // and runs to 800 units past the viewport edge on that side.
            grandpa.direction = MathUtils.flipDirection(grandpa.direction)
            s.enqueueCallback {
                grandpa.worldX += MathUtils.directionSign(grandpa.direction) * 55.0f
            }
            s.enqueueCommand(SetMode("run"))
            val target = Vector2(
                grandpa.getOffViewportWorldX(grandpa.direction) + MathUtils.directionSign(grandpa.direction) * 800.0f,
                s.actor.worldZ
            )
            s.enqueueCommand(GoCommand(target))
        }
        // Runs after the movement. It ends grandma's script as well if her actor is already
        // inactive, then calls finishActivityIfSet and extractAI for grandpa.
        s.enqueueCallback {
            if (this.scriptB.spineActor.isInactive) {
                this.scriptB.finish()
            }
            s.spineActor.finishActivityIfSet()
            s.extractAI()
        }
        // GoneCommand never finishes and drops what follows it, so it comes last.
        if (!leftSide) s.enqueueCommand(GoneCommand())
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is GrandmaMood) { "Failed requirement." }
        // Grandma acts only when thinkingA has just advanced the step, and her increment hands the
        // next step back to it.
        if (this.step % 2 != 0) return
        this.step++
        if (this.halfStep == 0) {
            // Setup for grandma: without flag 1 she plays throw and then tease2 after a barrier;
            // with flag 1 she only waits 100.
            if (!s.hasFlag(1)) {
                s.enqueueCommand(Barrier())
                s.playScene("play_snowballs/throw")
                s.playScene("play_snowballs/tease2")
            } else {
                s.enqueueWait(100L)
            }
        } else {
            val seq = sequence
            if (seq == null) {
                runGrandmaIn()
                return
            }
            s.enqueueCommand(Barrier())
            // Second half of the pair that thinkingA played at the same stepIndex.
            s.playScene(seq[this.stepIndex].second)
        }
    }

    /**
     * Queues grandma's exit. When leftSide is true she turns and runs to 800 units past the
     * viewport edge on her new side. Otherwise she runs to the viewport edge in her current
     * direction and returns to walk. Both branches finish her activity in a callback before the
     * GoneCommand, which has to stay last.
     */
    private fun runGrandmaIn() {
        val s = scriptB
        val grandma = s.actor as Grandma
        if (leftSide) {
            grandma.direction = MathUtils.flipDirection(grandma.direction)
            s.enqueueCommand(SetMode("run"))
            val target = Vector2(
                grandma.getOffViewportWorldX(grandma.direction) + MathUtils.directionSign(grandma.direction) * 800.0f,
                s.actor.worldZ
            )
            s.enqueueCommand(GoCommand(target))
            s.enqueueCallback {
                s.spineActor.finishActivityIfSet()
            }
            s.enqueueCommand(GoneCommand())
        } else {
            s.enqueueCommand(SetMode("run"))
            val target = Vector2(grandma.getOffViewportWorldX(grandma.direction), grandma.worldZ)
            s.enqueueCommand(GoCommand(target))
            s.enqueueCommand(SetMode("walk"))
            s.enqueueCallback {
                s.spineActor.finishActivityIfSet()
            }
            s.enqueueCommand(GoneCommand())
        }
    }

    /**
     * Advances stepIndex only while halfStep is above 1. With leftSide true, after the fifth
     * level-0 pair stepIndex reaches 5, the level becomes 1 and stepIndex returns to 0. After five
     * more pairs the else branch clears sequence.
     */
    override fun onStepAdvance() {
        if (this.halfStep > 1) {
            stepIndex++
            checkNotNull(sequence)
            if (stepIndex == sequence?.size) {
                if (currentLevel == 0) {
                    setLevel(if (leftSide) 1 else 2)
                    stepIndex = 0
                } else {
                    sequence = null
                }
            }
        }
    }

    /**
     * Grandma's placement: she takes the flipped facing, and her node is whatever nodeForDirection
     * returns for that direction under the same slotType.
     */
    inner class GrandmaSnowballSlot : BikeBehaviorBase() {
        init {
            direction = MathUtils.flipDirection(this@SnowballFight.getFacing())
            nodeId = this@SnowballFight.nodeForDirection(direction)
            xOffset = 0.0f
            // The slot level's scale minus the node's second coordinate, plus 1; grandpa's slot
            // uses the same formula for its own node.
            zOffset = this@SnowballFight.findSlot().scale - this@SnowballFight.scene.nodes.getNode(nodeId).position.data[1] + 1
            reversed = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): Script {
            return object : GrandmaMood("grandma-snowball") {
                val grandpa: GrandpaActor
                    get() = scene.grandpa

                override fun onEnter() {
                    actor.enterGoingActivity2()
                }

                /**
                 * When both actors have the snowball activity active and grandpa is already going
                 * into this play, she idles. If grandpa is not going into it, she does nothing and
                 * leaves setting up the play to grandpa's slot. Without both activities she walks
                 * home and is removed.
                 */
                override fun onReset() {
                    if (actor.isActivityActive(this@SnowballFight.getPlayName()) && grandpa.isActivityActive(this@SnowballFight.getPlayName())) {
                        if (grandpa.getGoingActivity() == this@SnowballFight.getPlayName()) {
                            playScene("idle/0")
                            return
                        }
                        return
                    }
                    val target = GoHouseTask()
                    target.reversed = true
                    val task = TargetedAction(target)
                    addScript(task)
                    enqueueCommand(GoneCommand())
                }

                override fun shouldPlayAnim(baseAnim: String): Boolean {
                    // Returns false for base animations starting with play_snowballs or idle;
                    // every other name defers to GrandmaMood.
                    if (baseAnim.startsWith("play_snowballs") || baseAnim.startsWith("idle")) {
                        return false
                    }
                    return super.shouldPlayAnim(baseAnim)
                }
            }
        }
    }

    inner class GrandpaSnowballSlot : BikeBehaviorBase() {
        init {
            direction = this@SnowballFight.getFacing()
            nodeId = this@SnowballFight.nodeForDirection(direction)
            // Grandpa's slot uses facing itself for the node and is shifted 350 units by facing's
            // direction sign.
            xOffset = MathUtils.directionSign(this@SnowballFight.getFacing()) * 350.0f
            zOffset = this@SnowballFight.findSlot().scale - this@SnowballFight.scene.nodes.getNode(nodeId).position.data[1] + 1
            reversed = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): Script {
            return object : GrandpaBaseScene("grandpa-snowball") {
                override fun onEnter() {
                    actor.enterGoingActivity2()
                }

                /**
                 * When both activities are active and grandma is already going into this play, he
                 * scratches his head. Otherwise a callback makes this SnowballFight his pending
                 * task. Without both activities he walks home and is removed.
                 */
                override fun onReset() {
                    if (actor.isActivityActive(this@SnowballFight.getPlayName()) && this@SnowballFight.getGrandma()
                            .isActivityActive(this@SnowballFight.getPlayName())
                    ) {
                        if (this@SnowballFight.getGrandma().getGoingActivity() == this@SnowballFight.getPlayName()) {
                            playScene("mini_scene/scratch_head")
                            return
                        }
                        enqueueCallback {
                            setPendingTask(this@SnowballFight)
                        }
                        return
                    }
                    val target = GoHouseTask()
                    target.reversed = true
                    val task = TargetedAction(target)
                    addScript(task)
                    enqueueCommand(GoneCommand())
                }

                override fun shouldPlayAnim(baseAnim: String): Boolean {
                    // Unlike grandma's script, idle animations still pass through to
                    // GrandpaBaseScene.
                    if (baseAnim.startsWith("play_snowballs")) {
                        return false
                    }
                    return super.shouldPlayAnim(baseAnim)
                }
            }
        }
    }
}
