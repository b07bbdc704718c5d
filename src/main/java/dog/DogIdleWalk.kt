/*
 * Idle-walk behaviour that passes on every activity request. On entry it starts walking half the
 * time. Each idle tick hands four weighted activities to AnimationScheduler and then, with chance
 * idleThreshold, checks whether the behaviour is done.
 */
package dog

import activity.ExploreActivity
import activity.RestActivity
import activity.WanderActivity
import lookaround.LookAroundActivity
import util.AnimationScheduler
import village.ActivityOutcome
import kotlin.random.Random

class DogIdleWalk : DogBase() {

    /**
     * Returns PASS whatever the id.
     */
    override fun handleActivityRequest(activityId: String): ActivityOutcome {

        return ActivityOutcome.PASS

    }
    private var idleThreshold = 0.5f

    private fun playWalkStart() {
        playScene("walk/start")
        AnimationScheduler.schedule(arrayOf(
            0.5f to { playScene("idle/peeing") },
            0.5f to { playScene("idle/shakes_off") },
        ))
    }

    override fun onIdleTick() {
        AnimationScheduler.schedule(arrayOf(
            0.7f to { addActivity(LookAroundActivity()) },
            0.5f to { addActivity(WanderActivity()) },
            0.5f to { addActivity(RestActivity()) },
            0.2f to { addActivity(ExploreActivity()) },
        ))
        // With idleThreshold 0.5, about half the ticks check for finishing after the activity is
        // scheduled.
        if (Random.nextFloat() < idleThreshold) {
            checkFinish()
        }
    }

    override fun onEnterBehavior() {
        // The other half of entries play nothing and leave the finish check to the idle ticks.
        if (Random.nextFloat() < 0.5f) {

                playWalkStart()
                checkFinish()
        }
    }
}
