/*
 * Scripts the cat's roof scene: it appears on the roof, idles a random number of times, then plays
 * a fall route whose callbacks move it to a new level and position. buildScript picks the route
 * and places the cat. playFallScene queues animations, waits and callbacks in the order they must
 * run, ending with FinishCommand. The chimney route chains into a fresh RoofScene through
 * RoofSceneFactory, and releaseCat stops the activity and clears the pseudo-depth.
 */
package app.cat

import random.AnimationScheduler
import app.actor.command.AnimationCommand
import app.actor.command.FinishCommand
import geom.Vector2
import landscape.spine.SpineActor
import random.Ordering
import naming.SequenceNames
import village.BikeBehaviorBase
import village.NewYearLandscape
import village.ScriptSpineActor
import village.level.VillageLevel

class RoofScene : CatScript() {
    private var fallType = RoofFall.BACKYARD_FALL
    private var idleRepeats = 0

    override fun buildScript() {
        val rnd = Ordering.roll
        idleRepeats = rnd.nextInt(3)
        getCat().startActivity("cat_roof")
        val rndFall = arrayOf(RoofFall.CHIMNEY_FALL, RoofFall.BACKYARD_FALL)
        // The route is drawn from the chimney and backyard falls.
        fallType = AnimationScheduler.pick(rndFall)
        if (getCat().isHidden()) {
            getCat().show()
        }
        getCat().setDirection(2)
        val cat = getCat()
        // Places the cat on the roof at x 15 with z at the stage width, and sets its pseudo-depth
        // one beyond that.
        cat.setWorldPositionXZ(Vector2(15f, NewYearLandscape.stageWidth))
        getCat().setPseudoZ(NewYearLandscape.stageWidth + 1f)
        playAnimation("scene/on_roof/start")
    }

    override fun playFallScene() {
        // Plays idleRepeats random roof idles before the cat turns to sit.
        for (i in 0 until idleRepeats) {
            playAnimation(AnimationScheduler.pick(roofIdleAnimations))
        }
        playAnimation("scene/on_roof/turn_sit")
        when (fallType) {
            RoofFall.BENCH_FALL -> {
                getCat().setPseudoZ(NewYearLandscape.stageWidthInset - 1)
                playAnimation("scene/on_roof/fail")
                val rnd = Ordering.roll
                val n = rnd.nextInt(4)
                for (i in 0 until n) {
                    playAnimation("scene/on_roof/idle")
                }
                playAnimation("scene/on_roof/fall")
                // Queued behind the fall animation, so the cat is moved to the bench only after
                // it.
                enqueueCallback {
                    applyBenchFail()
                }
            }

            RoofFall.BACKYARD_FALL -> {
                playAnimation("scene/on_roof/down")
                enqueueCallback {
                    applyBackyardFall()
                }
            }

            RoofFall.CHIMNEY_FALL -> {
                playAnimation("scene/on_roof/down_chimney")
                playAnimation("scene/on_roof/chimney_fall")
                // After chimney_fall and a wait of 1000, the cat is moved to x 0 at bench depth
                // and plays chimney_black; applyBenchFall then shifts it 350 and starts a new
                // scene.
                enqueueWait(1000)
                enqueueCallback {
                    applyChimneyFall()
                }
                enqueueCommand(AnimationCommand("scene/on_roof/chimney_black"))
                enqueueCallback {
                    applyBenchFall()
                }
            }
        }
        enqueueCommand(FinishCommand())
    }

    private fun applyBenchFall() {
        getCat().level = VillageLevel.LevelType.BENCH
        // Adds to the current x, so after applyChimneyFall's x 0 the cat ends at 350.
        getCat().setWorldX(getCat().getWorldX() + 350f)
        getCat().setDirection(2)
        getCat().startAnimation("idle/default")
        val factory = RoofSceneFactory()
        // Starts another RoofScene through the factory, which is set for the backyard at x 0
        // without looping.
        runScene(factory)
    }

    private fun applyBenchFail() {
        getCat().startAnimation("idle/default")
        getCat().level = VillageLevel.LevelType.BENCH
        getCat().setWorldX(0f)
        // Depth comes from the bench's scale on the village map.
        getCat().setWorldZ(villageMap.bench.scale)
        getCat().setDirection(2)
    }

    private fun applyChimneyFall() {
        getCat().setWorldX(0f)
        getCat().setWorldZ(villageMap.bench.scale)
    }

    private fun applyBackyardFall() {
        getCat().startAnimation("idle/default")
        getCat().level = VillageLevel.LevelType.BACKYARD
        getCat().setWorldX(0f)
        getCat().setWorldZ(villageMap.backyard.scale)
        val rnd = Ordering.roll
        // Faces direction 1 or 2 at random after landing in the backyard.
        getCat().setDirection(if (rnd.nextBoolean()) 1 else 2)
    }

    override fun releaseCat() {
        getCat().stopActivity()
        // Clears the pseudo-depth set in buildScript by setting it to NaN.
        getCat().setPseudoZ(Float.NaN)
    }

    companion object {
        private val roofIdleAnimations = SequenceNames.generate("scene/on_roof/idle_a", 2, 1)
    }

    private enum class RoofFall {
        CHIMNEY_FALL, BACKYARD_FALL, BENCH_FALL
    }

    class RoofSceneFactory : BikeBehaviorBase() {
        init {
            levelId = VillageLevel.LevelType.BACKYARD
            x = 0f
            setLooping(false)
        }

        override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
            return RoofScene()
        }
    }
}
