/*
 * Stages a patty-cake clapping game between grandpa and grandma. chooseVariant and the random
 * fields fix facing, level, clap length and which of two endings is used, and both spine behaviors
 * read these when built to place the pair. thinkingA drives grandpa and thinkingB drives grandma,
 * and each call advances the shared step. The first half step starts the game, middle half steps
 * queue clap loops that speed up, and once halfStep reaches clapDuration both play confused and
 * reaction endings and release their AI. Clap tracks turn named animation events into random clap
 * sounds.
 */
package app.scripts

import app.actor.command.ActorCommand
import app.actor.command.Barrier
import app.actor.command.GoneCommand
import app.grandma.Grandma
import app.grandma.GrandmaMood
import app.scene.GrandpaActor
import app.scene.GrandpaBaseScene
import village.BikeBehaviorBase
import village.GoHouseTask
import village.ScriptSpineActor
import village.level.VillageLevel
import village.walk.TargetedAction
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import script.Script
import util.MathUtils
import chance.AnimationScheduler
import chance.WeightedChoice
import kotlin.math.floor
import kotlin.random.Random

class PattyCakeScene(val grandpa : GrandpaActor, val grandma : Grandma) : CatFightBase(grandpa, grandma) {
    val variantPrefix = "patty_cake"
    var variant: Int = 2
        private set
    private var locationType: VillageLevel.LevelType = VillageLevel.LevelType.ROAD
    /**
     * Number of clapping half steps before the ending; nextInt excludes its upper bound, so the
     * value is 5 to 19.
     */
    private val clapDuration = Random.nextInt(5, 20)
    /**
     * True about 70% of the time. It selects the first confused/consolation pair, grandma's
     * laughter and exit dance, and a scene-played reaction for grandpa instead of GrandpaWinTrack.
     */
    val isPrimaryVariant = Random.nextFloat() < 0.7

    private val confusedAnimName: String
        get() = if (isPrimaryVariant) "$variantPrefix/confused" else "$variantPrefix/confused2"

    private val reactionAnimName: String
        get() = if (isPrimaryVariant) "$variantPrefix/consolation" else "$variantPrefix/consolation2"

    /**
     * Leaves grandpa's pseudo-depth at NaN, the same value thinkingA's closing callback writes.
     */
    override fun onBeforeFinish() {
        grandpa.setPseudoZ(Float.NaN)
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandpaBaseScene)
        step++
        if (halfStep == 0) {
            // Grandpa is drawn one unit behind grandma while clapping. Grandma is nested at -75
            // horizontally, so the two stay together until detachPartner runs in the ending.
            s.getLandscapeActor().setPseudoZ(scriptB.getSpineActor().getWorldZ() - 1f)
            s.playScene(variantPrefix + "/start")
            grandpa.nestActor(grandma, -75f, 0f)
        } else if (halfStep >= clapDuration) {
            s.enqueueCommand(Barrier())
            s.enqueueCommand(ClapTrack(confusedAnimName))

            // Runs once the confused clap is through the Barrier: grandma is released and grandpa
            // moves one unit in front of her for the reaction.
            s.enqueueCallback {
                grandpa.detachPartner(grandma)
                s.getLandscapeActor().setPseudoZ(scriptB.getSpineActor().getWorldZ() + 1f)
            }

            s.enqueueCommand(Barrier())

            // The secondary variant uses GrandpaWinTrack so that its "after_candy_pass" event can
            // put grandpa back behind grandma partway through the reaction.
            if (!isPrimaryVariant)
                s.enqueueCommand(GrandpaWinTrack(reactionAnimName))
            else
                s.playScene(reactionAnimName)
            s.enqueueCallback {
                s.getLandscapeActor().setPseudoZ(Float.NaN)
            }
            // Last queued step for grandpa: it ends the activity if one is set and calls
            // extractAI.
            s.enqueueCallback {
                s.getSpineActor().finishActivityIfSet()
                s.extractAI()
            }


        } else {
            s.enqueueCommand(Barrier())
            s.enqueueCommand(ClapTrack(variantPrefix + "/default"))
        }
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is GrandmaMood)
        step++
        if (halfStep == 0) {
            s.playScene(variantPrefix + "/start")
        } else if (halfStep >= clapDuration) {
            s.enqueueCommand(Barrier())
            s.enqueueCommand(ClapTrack(confusedAnimName))
            // Only the primary variant inserts grandma's laughter between the confused clap and
            // the consolation.
            if (isPrimaryVariant)
                s.playScene("$variantPrefix/laughter")

            s.enqueueCommand(Barrier())
            s.playScene(reactionAnimName)
            s.enqueueCallback {
                val m = s.getSpineActor()
                m.finishActivityIfSet()
                s.extractAI()
            }

        } else {
            s.enqueueCommand(Barrier())
            s.enqueueCommand(ClapTrack(variantPrefix + "/default"))
        }
    }

    inner class GrandmaSpine: BikeBehaviorBase() {
        /**
         * Reads variant and locationType at construction, so chooseVariant must run before this
         * behavior is created. Grandma faces opposite to grandpa and sits 83 units to the side
         * given by variant's direction sign.
         */
        init {
            direction = MathUtils.flipDirection(variant)
            nodeId = locationOffset()
            xOffset = MathUtils.directionSign(variant) * 83f
            // Depth is the level's scale minus the node's second position coordinate plus one.
            // GrandpaSpine uses the same node and formula, so both spines get the same value.
            zOffset = getLocationData().scale - this@PattyCakeScene.scene.nodes.getNode(nodeId).position.data[1] + 1
            enabled = true
        }

        override fun createSpineBehavior(m: SpineActor): Script = GrandmaPattyCakeAnim()

        inner class GrandmaPattyCakeAnim: GrandmaMood("grandma-patty-cake") {
            override fun onReset() {
                val m = getActor()
                val prefix = variantPrefix
                // If either partner has left the patty-cake activity, grandma dances (primary
                // variant only), walks home reversed and is removed by GoneCommand. The early
                // return skips the idle pose.
                if (!m.isActivityActive(prefix) || !this@PattyCakeScene.grandpa.isActivityActive(prefix)) {
                    if (isPrimaryVariant) {
                        playScene("dance/happy/start")
                        playScene("dance/happy/default")
                        playScene("dance/happy/end")
                    }
                    addScript(TargetedAction(GoHouseTask().apply {
                        reversed = true
                    }))
                    enqueueCommand(GoneCommand())
                    return
                }
                if (this@PattyCakeScene.grandpa.getGoingActivity() == prefix) {
                    playScene("idle/0")
                }
            }

            override fun onEnter() {
                getActor().enterGoingActivity2()
            }

            // Allows patty-cake, dance and idle animations in addition to whatever the base class
            // allows, which covers the dance and idle/0 played in onReset.
            override fun shouldPlayAnim(baseAnim: String): Boolean {
                return (baseAnim.startsWith("patty_cake")
                        || baseAnim.startsWith("dance")
                        || baseAnim.startsWith("idle")) || super.shouldPlayAnim(baseAnim)
            }
        }
    }

    private inner class ClapTrack(private val animName: String) : ActorCommand() {
        override fun describe(): String = "clap"

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            // Speed comes from clapScale at the moment the command executes, so later clap loops
            // play faster.
            val entry = actor.getTrackQueue().setAnimation(0, ActorTrackData(animName, false, timeScale = clapScale()))
            entry?.setListener { state, type, trackEntry, eventName ->
                onClapEvent(this, state, type, trackEntry, eventName)
            }
        }

        private fun onClapEvent(a: ClapTrack, state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            // listener type 5 carries a named animation event
            if (type == 5) {
                // nextInt excludes its upper bound, so the sound names run from clap1 to clap9 or
                // from clapd1 to clapd9. Any other event name plays nothing.
                val r = Random.nextInt(1, 10)
                var name: String? = null
                if (eventName == "clap") {
                    name = "clap" + r
                } else if (eventName == "clap_double") {
                    name = "clapd" + r
                }
                if (name != null) {
                    a.actor.getSoundPlayer().loadVillageSound(name)
                }
            }
        }
    }

    private inner class GrandpaWinTrack(private val animName: String) : ActorCommand() {
        override fun describe(): String = "grandpaWin"

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            val entry = actor.getTrackQueue().setAnimation(0, ActorTrackData(animName, false))
            entry?.setListener { track, type, trackEntry, ev ->
                onCandyPassEvent(this, track, type, trackEntry, ev)
            }
        }

        private fun onCandyPassEvent(a: GrandpaWinTrack, state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            // On this event grandpa moves back behind grandma, undoing the +1 depth set when the
            // ending began.
            if (type != 5) return
            if (eventName == "after_candy_pass") {
                a.actor.getLandscapeActor().setPseudoZ(scriptB.getSpineActor().getWorldZ() - 1f)
            }
        }
    }

    inner class GrandpaSpine : BikeBehaviorBase() {
        init {
            nodeId = locationOffset()
            direction = variant
            xOffset = 0f
            zOffset = getLocationData().scale - this@PattyCakeScene.scene.nodes.getNode(nodeId).position.data[1] + 1
            enabled = true
        }

        override fun createSpineBehavior(m: SpineActor): Script = GrandpaPattyCakeAnim()

        inner class GrandpaPattyCakeAnim: GrandpaBaseScene("grandpa-patty-cake") {
            override fun onReset() {
                val m = getActor()
                val prefix = variantPrefix
                // Mirrors grandma's exit, except that grandpa plays a scheduler-picked joy
                // animation in the secondary variant instead of dancing in the primary one.
                if (!m.isActivityActive(prefix) || !this@PattyCakeScene.grandma.isActivityActive(prefix)) {
                    if (!isPrimaryVariant) {
                        val name = AnimationScheduler.pick(GrandpaActor.joyAnimations)
                        playScene(name)
                    }
                    addScript(TargetedAction(GoHouseTask().apply {
                        reversed = true
                    }))
                    enqueueCommand(GoneCommand())
                    return
                }
                // If grandma's going activity is still patty-cake, grandpa scratches his head.
                // Otherwise this scene is set as his pending task once the queue reaches the
                // callback.
                if (this@PattyCakeScene.grandma.getGoingActivity() == prefix) {
                    playScene("mini_scene/scratch_head")
                } else {
                    enqueueCallback {
                        setPendingTask(this@PattyCakeScene)
                    }
                }
            }

            override fun onEnter() {
                getActor().enterGoingActivity2()
            }

            override fun shouldPlayAnim(baseAnim: String): Boolean = when {
                baseAnim.startsWith("patty_cake") -> true
                else -> super.shouldPlayAnim(baseAnim)
            }
        }
    }

    companion object

    /**
     * Node index used as nodeId by both spines; the tree level uses a different node from every
     * other level type.
     */
    private fun locationOffset(): Int {
        return when (locationType) {
            VillageLevel.LevelType.TREE -> 51
            else -> 0
        }
    }

    private fun clapScale(): Float {
        // floor(step/2) counts whole rounds, because both handlers bump step. For example,
        // clapDuration 10 and step 7 give 1.5 * (3/10 + 1) = 1.95, and the scale reaches 3.0 when
        // the round count equals clapDuration.
        return 1.5f * ((floor(step.toFloat() / 2f) / clapDuration.toFloat()) + 1f)
    }

    fun getLocationData(): VillageLevel {
        return scene.levels.getLevel(locationType)
    }

    fun chooseVariant() {
        variant = if (Random.nextBoolean()) 1 else 2
        // Weights road at 0.5 against tree at 0.4, then casts the picked value back to the level
        // type.
        locationType = (WeightedChoice(arrayOf(
            Pair(0.5f, VillageLevel.LevelType.ROAD),
            Pair(0.4f, VillageLevel.LevelType.TREE))
        )).pick() as VillageLevel.LevelType
    }
}
