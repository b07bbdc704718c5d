package app.cat

import animal.GoTargetScript
import app.actor.command.GoCommand
import app.actor.command.SetMode
import app.scripts.CatFightScene
import app.scripts.TreeCatFight
import geom.Vector2
import landscape.spine.SpineActor
import platform.Platform
import rs.lib.mp.gl.actor.Actor2dEvent
import village.ActivityOutcome
import village.BikeBehaviorBase
import village.walk.GoToSlotScript
import village.level.VillageLevel
import kotlin.random.Random

/**
 * The cat's life about grandma's house, the script the cat starts with: once [starter] has put the
 * cat in place, it strolls about; then each step it picks what to do next. It sits by grandpa
 * while he fishes and drinks from the bowl while grandma has put it out with milk in it; otherwise
 * it roams about, climbs the tree or goes up on the roof, plays with grandma by the tree or fights
 * a stray cat, resting a while between them. While grandma sits on the bench it asks her to be
 * petted.
 */
class CatGrandmaScript(private val starter: (CatGrandmaScript) -> Unit) : CatScript("cat_grandma") {

    override fun onSetup() {
        // The starter places the cat, for example through positionCat. This script only hands
        // itself over.
        starter(this)
    }

    /** Puts the cat in the backyard, right of the milk bowl's spot, facing right. */
    fun positionCat() {
        val cat = getCat()
        cat.level = VillageLevel.LevelType.BACKYARD
        // Node 2 is the milk bowl's spot; the cat stands 100 to its right.
        cat.worldX = navigation.getNode(2).position.values[0] + 100f
        cat.direction = 2
        cat.isVisible = true
    }

    /** The cat starts with a stroll about where it was put. */
    override fun startBehavior() {
        runScript(CatRoamScript())
    }

    override fun onNextStep() {
        val cat = getCat()
        // A scene such as the tree's leaves the cat where the scene ends it, at a branch's height;
        // it jumps down.
        cat.worldY = 0f
        val bowl = landscapeContext.milkBowl
        // Order sets priority: fishing, then the bench, then milk, then a random pick.
        when {
            eventBus.has("fishing") -> {
                goBesideGrandpa()
                runScript(GrandpaFisherScript())
            }

            // Grandma sits on the bench: the cat shows itself in profile and asks her to pet it.
            eventBus.has("grandma_bench") -> runScript(ProfileCatScript())

            // Only a filled bowl that is not already in use.
            eventBus.has("milk_bowl") && bowl.hasFill() && !bowl.active -> {
                goTo(navigation.getNode(2).position.values[0] + BOWL_SIDE)
                runScript(DrinkMilkScript())
            }

            // The test harness's switch, as grandpa's and grandma's: the cat strolls, and picks no play of its own.
            Platform.isTest -> runScript(CatRoamScript())

            else -> {
                // Shares: roam 50%, grandma 5%, fight 5%, tree 15%, roof 25%. When grandma is
                // busy, a roll of 0.5 to 0.55 falls through to a fight, making fights 10%.
                val roll = Random.nextFloat()
                val grandma = landscapeContext.grandma
                when {
                    roll < 0.5f -> runScript(CatRoamScript())
                    // Only with grandma in the house and free, as grandpa asks her out for his pairs.
                    roll < 0.55f && !grandma.isVisible && (grandma.activity == null || grandma.isActivityFinished) -> playWithGrandma()
                    roll < 0.6f -> fightStrayCat()
                    roll < 0.75f -> addScript(GoTargetScript(CatTreeScript(this)))
                    else -> addScript(GoTargetScript(RoofScene.RoofSceneFactory()))
                }
            }
        }
        val idle = cat.idleDelayRange
        // nextLong's end is exclusive, so +1 keeps the range's last value reachable.
        enqueueWait(Random.nextLong(idle.first, idle.last + 1))
    }

    /**
     * Grandma, knitting, asks the cat to play with her ball: it joins her when it is free, that is
     * on no activity or done with its part of another (a cat fight); not again in the same knitting.
     */
    override fun handleActivityRequest(activityId: String): ActivityOutcome {
        val cat = getCat()
        // Free when idle, or finished with a different activity. A cat already counted in a knit
        // cannot accept another.
        val free = !cat.hasActivity() || (cat.isActivityFinished && !cat.hasActivity(activityId))
        return if (activityId == "activity_knit" && free) ActivityOutcome.ACCEPT else ActivityOutcome.PASS
    }

    /** The cat and grandma play by the tree: she comes out to her spot, the cat goes to its own. */
    fun playWithGrandma() {
        val play = TreeCatFight(landscapeContext.grandma, getCat())
        // Set as the current interaction and started for both before either walks.
        startPlay(play, play.getPlayName(), landscapeContext.grandma)
        landscapeContext.grandma.runScript(GoToSlotScript(play.GroundCatSlot()))
        addScript(GoTargetScript(play.TreeCatSlot()))
    }

    /** A stray cat comes in from the edge the cat faces and sits down before it, and the two fight. */
    fun fightStrayCat() {
        val stray = Cat(landscapeView)
        getContainer().addChild(stray)
        stray.level = getCat().level
        // Starts just off screen on the side the cat faces.
        stray.worldX = stray.getOffViewportWorldX(getCat().direction)
        val fight = CatFightScene(getCat(), stray)
        startPlay(fight, fight.sceneTag, stray)
        // Run through loadAndRun; its script then walks it to its spot.
        stray.loadAndRun { stray.runScript(StrayCatScript(fight.OpponentCatAction())) }
        addScript(GoTargetScript(fight.PlayerCatAction()))
    }

    private fun startPlay(play: Any, activity: String, other: SpineActor) {
        landscapeContext.interactionController.currentInteraction = play
        getCat().startActivity(activity)
        other.startActivity(activity)
    }

    /** The stray's life: it goes to its spot for the fight, and once it has run off it is gone. */
    private class StrayCatScript(private val spot: BikeBehaviorBase) : CatScript("stray_cat") {
        override fun startBehavior() {
            runScript(GoTargetScript(spot))
        }

        override fun onNextStep() {
            // The stray is removed once its fight is over, then the script ends.
            removeActor()
            checkFinish()
        }
    }

    /** A scene that sent the cat off ends with it gone, a command that never ends: the cat's life goes on. */
    private val onExited: (Actor2dEvent) -> Unit = { commandQueue.ensureCurrentStarted() }

    override fun subscribeEvents() {
        // Held in one field so that remove() gets the same lambda that add() got.
        getCat().onExit.add(onExited)
    }

    override fun unsubscribeEvents() {
        getCat().onExit.remove(onExited)
    }

    /** Walks to grandpa, if he is in the village, and stops beside him. */
    private fun goBesideGrandpa() {
        // With no grandpa among the children there is no walk, but the fishing script still runs.
        val grandpa = getContainer().children.firstOrNull { it.name == "grandpa" } as? SpineActor ?: return
        // Stops 70 to grandpa's left.
        goTo(grandpa.worldX - GRANDPA_SIDE)
    }

    private fun goTo(x: Float) {
        enqueueCommand(SetMode("walk"))
        enqueueCommand(GoCommand(Vector2(x, getCat().worldZ)))
    }

    private companion object {
        /** Where the cat stands to drink: this far right of the bowl's node, on the bowl's left. */
        const val BOWL_SIDE = 5f
        const val GRANDPA_SIDE = 70f
    }
}
