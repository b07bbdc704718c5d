/*
 * Runs a scripted fight between the player's cat and an opponent cat as a five-state machine
 * driven by the inherited step counter. The A and B think hooks take turns by step parity. A moves
 * step from odd to even, which fires onStepAdvance to advance the state, and then queues the
 * matching animation. B moves step back to odd and acts only at END. At LOOP the outcome is drawn
 * at random, and at END both cats are placed relative to startX and run off or idle according to
 * that outcome, while the two inner behaviors place the cats facing each other and hold each until
 * the other has joined the fight activity.
 */
package app.scripts

import animal.AnimalPose
import animal.GoTargetScript
import app.actor.command.ExtractAiCommand
import app.actor.command.GoneCommand
import app.actor.command.PlayAnimationCommand
import app.arena.Level
import app.cat.Cat
import app.cat.CatScript
import landscape.spine.SpineActor
import math.MathUtils
import random.WeightedRandom
import rs.core.severe
import village.ActorTarget
import village.BikeBehaviorBase
import village.ScriptSpineActor
import waiting.WaitAction

class CatFightScene(cat1: Cat, cat2: Cat) : CatFightBase(cat1, cat2) {

    enum class FightState {
        IDLE,
        START,
        LOOP,
        FINAL,
        END
    }

    val playerCat = cat1
    val opponentCat = cat2
    /** Activity tag of the fight. */
    val sceneTag: String = "cat_fight"

    /** Level of the player's cat. */
    val playerLevel: Level.LevelId
        get() = playerCat.level

    /**
     * Captured once at construction, so later turns of playerCat.direction in END do not change
     * where the inner behaviors place the cats.
     */
    val direction = cat1.direction
    private var state = FightState.IDLE


    /**
     * Holds win_orange until LOOP draws the real outcome; the END branches in both think hooks
     * compare against these exact strings.
     */
    private var currentFight: String = "scene/cats_fight/win_orange"


    /**
     * Fixed anchor for every END placement, e.g. with startX 300 and the player's turned-around
     * direction having sign +1, a black win puts the player cat at 700.
     */
    val startX = cat1.worldX

    init {
        alwaysFinish = false
    }

    /**
     * The opponent stays hidden through the start, loop and outcome animations and is shown again
     * only when thinkingB reaches END.
     */
    override fun onBind() {
        opponentCat.visible = false
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is CatScript)
        // Turn gate: step starts at -1, and -1 % 2 is -1 in Kotlin, so A takes the first turn; the
        // increment below makes step even, which runs onStepAdvance before the when reads state.
        if (step % 2 == 0) return
        step++
        when (state) {

            FightState.START -> {
                s.enqueueCommand(PlayAnimationCommand("scene/cats_fight/start"))
            }

            FightState.LOOP -> {
                s.enqueueCommand(PlayAnimationCommand("scene/cats_fight/loop"))
            }

            FightState.FINAL -> {
                s.enqueueCommand(PlayAnimationCommand(currentFight))
            }


            // A black win or a draw sends the player cat away; an orange win leaves it idling in
            // place and releases it at once.
            FightState.END -> if (currentFight == "scene/cats_fight/win_black" || currentFight == "scene/cats_fight/win_draw") {
                // Player cat turns around and runs off
                playerCat.direction = MathUtils.invertDirection(playerCat.direction)
                // Distance from startX along the reversed facing: 400 after a black win, 172 after
                // a draw.
                val runDist = if (currentFight == "scene/cats_fight/win_black") 400f else 172f
                playerCat.worldX =
                    startX + MathUtils.directionSign(playerCat.direction) * runDist
                // Clears the first animation track and sets STAND before the run script starts.
                playerCat.currentAnimations[0] = ""
                playerCat.pose = AnimalPose.STAND

                // Play run animation
                val playerMove = GoTargetScript(ActorTarget(playerCat))
                playerMove.setAnimation("run")
                s.runScript(playerMove)

                // The callback is queued before GoneCommand, which never finishes and drops what
                // follows it, so finishScene runs once the cat has run off and before it is gone.
                // Finish scene once the queue is done
                s.enqueueCallback { stage2 ->
                    finishScene(s, stage2)
                }
                s.enqueueCommand(GoneCommand())
            } else {
                // Player cat stays and idles
                playerCat.pose = AnimalPose.STAND
                playerCat.startAnimation("idle/default")
                // No movement is queued here, so the activity is finished and the AI extracted
                // directly rather than from a callback.
                s.spineActor.finishActivityIfSet()
                s.extractAI()
            }

            else -> {}
        }
    }

    /**
     * Deferred end for side A, doing the same finish-then-extract as the orange path but from the
     * queued callback.
     */
    private fun finishScene(s: ScriptSpineActor, s1: ScriptSpineActor) {
        s.spineActor.finishActivityIfSet()
        s.extractAI()
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is CatScript) { severe("not ScriptCat, s=$s") }
        // Mirror of A's gate: B acts only on even steps and makes them odd, so it never triggers
        // onStepAdvance and always sees the state A just set.
        if (step % 2 != 0) return
        step++

        if (state == FightState.END) {
            opponentCat.visible = true
            // Opponent placement per outcome: 120 along its current facing with runDistance 500
            // for a black win, 239 facing the player's way for an orange win, 235 facing away from
            // the player for a draw.
            if (currentFight == "scene/cats_fight/win_black") {
                // Opponent wins and runs off
                opponentCat.currentAnimations[0] = ""
                opponentCat.pose = AnimalPose.STAND
                opponentCat.worldX =
                    startX + MathUtils.directionSign(opponentCat.direction) * 120f
                opponentCat.runDistance = 500f
                val oppMove = GoTargetScript(ActorTarget(opponentCat))
                oppMove.setAnimation("run")
                s.runScript(oppMove)
            } else if (currentFight == "scene/cats_fight/win_orange") {
                opponentCat.currentAnimations[0] = ""
                opponentCat.direction = playerCat.direction
                opponentCat.worldX =
                    startX + MathUtils.directionSign(opponentCat.direction) * 239f
                val oppMove = GoTargetScript(ActorTarget(opponentCat))
                oppMove.setAnimation("run")
                s.runScript(oppMove)
            } else {
                opponentCat.currentAnimations[0] = ""
                opponentCat.direction = MathUtils.invertDirection(playerCat.direction)
                opponentCat.worldX =
                    startX + MathUtils.directionSign(opponentCat.direction) * 235f
                val oppMove = GoTargetScript(ActorTarget(opponentCat))
                oppMove.setAnimation("run")
                s.runScript(oppMove)
            }
            // Queued after the run script; it ends the opponent's activity, queues its AI
            // extraction and stops its activity.
            s.enqueueCallback { stage1 ->
                finishAndLeave(s, stage1)
            }
        }
    }

    private fun finishAndLeave(s: ScriptSpineActor, s1: ScriptSpineActor) {
        s.spineActor.finishActivityIfSet()
        s.enqueueCommand(ExtractAiCommand())
        opponentCat.stopActivity()
    }

    override fun onStepAdvance() {
        // Trace of A's turns: step -1 to 0 enters START, 2 enters LOOP, 4 enters FINAL with the
        // outcome drawn, and 6 enters END.
        when (state) {
            FightState.IDLE -> state = FightState.START
            FightState.START -> state = FightState.LOOP
            FightState.LOOP -> {
                // Weighted draw among the three outcomes; the pick feeds the FINAL animation and
                // both END branches.
                val action = WeightedRandom<String>(arrayOf(
                    0.5f to "scene/cats_fight/win_orange",
                    0.2f to "scene/cats_fight/win_black",
                    0.2f to "scene/cats_fight/win_draw",
                ))
                currentFight = action.pick()
                state = FightState.FINAL
            }

            FightState.FINAL -> state = FightState.END
            // END is terminal, so later even steps leave the state unchanged.
            FightState.END -> {}
        }
    }


    /** Behavior for the player's cat. */
    inner class PlayerCatAction :
        BikeBehaviorBase(startX, playerLevel) {

        init {
            direction = this@CatFightScene.direction
            setLooping(true)
            isBlocking = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): CatScript {
            return object : CatScript() {
                override fun onReset() {
                    // If either cat has left the fight activity, the player cat runs off and is
                    // gone; otherwise it waits, stops the opponent's script, sits and then
                    // registers this scene through setPendingTask.
                    if (!playerCat.isActivityActive(sceneTag) || !opponentCat.isActivityActive(
                            sceneTag
                        )
                    ) {
                        runScript(
                            GoTargetScript(ActorTarget(playerCat))
                        )
                        enqueueCommand(GoneCommand())
                    } else {
                        // Wait while the opponent's going activity is still the fight
                        if (opponentCat.getGoingActivity() == sceneTag) {
                            addScript(WaitAction())
                            return
                        }

                        // Stop the opponent's running script
                        val oppScript = opponentCat.armatureScript
                        // A null script does not compare equal to true, so nothing is stopped.
                        if (oppScript?.isActive == true) {
                            oppScript.stop()
                        }
                        playPose(AnimalPose.SIT)
                        // The callback runs after the queued sit pose, so the scene is registered
                        // only once the cat is sitting.
                        enqueueCallback { stage1 ->
                            setPendingTask(this@CatFightScene)
                        }
                    }
                }

                override fun onEnter() {
                    playerCat.enterGoingActivity2()
                }
            }
        }
    }

    /**
     * Placed 76 units from startX along the scene direction and turned to face back, e.g. startX
     * 300 with sign -1 gives 224.
     */
    inner class OpponentCatAction :
        BikeBehaviorBase(
            startX + 76f * MathUtils.directionSign(this@CatFightScene.direction),
            playerLevel
        ) {


        init {
            direction = MathUtils.invertDirection(this@CatFightScene.direction)
            setLooping(true)
            isBlocking = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): CatScript {
            return object : CatScript() {
                override fun onReset() {
                    // When either cat is outside the fight activity, reset does nothing.
                    if (playerCat.isActivityActive(sceneTag) && opponentCat.isActivityActive(
                            sceneTag
                        )
                    ) {
                        // Wait until the player's cat is in the fight activity
                        if (playerCat.activity != sceneTag) {
                            addScript(WaitAction())
                            return
                        }

                        // Stop the player's running script
                        val playerScript = playerCat.armatureScript
                        if (playerScript?.isActive == true) {
                            playerScript.stop()
                        }
                    }
                }

                override fun onEnter() {
                    opponentCat.enterGoingActivity2()
                }
            }
        }
    }

    companion object
}
