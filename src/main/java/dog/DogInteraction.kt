/*
 * The dog lies down and waits, then keeps asking for a human during its first 30 seconds. Every
 * request posts interaction_request, and a matching interaction_response heard while subscribed,
 * between onAttach and onDetach, records the answer. An answer of 1 makes a PettingScene the
 * pending task; any other answer waits 10 to 20 seconds before the next try. After 30 seconds the
 * dog sits, stands and finishes.
 */
package dog

import app.actor.command.DelayCommand
import app.actor.command.FinishCommand
import app.scripts.PettingScene
import events.EventBus
import time.Clock
import village.PlayerRole
import village.ScriptSpineActor

class DogInteraction(val human: PlayerRole) : DogBase(), EventBus.Listener {

    private var interactionResult = 0
    private var interactionTarget: ScriptSpineActor? = null



    private fun scheduleIdleDelay() {
        val intervalSec = tickSource.nextLong(10L, 20L)
        // Seconds become milliseconds: a draw of 15 queues a 15000 ms delay.
        enqueueCommand(DelayCommand(intervalSec * 1000L))
    }

    private fun tryInteract(): Boolean {
        interactionResult = 0
        // The result is reset and checked right after post, so only a response delivered during
        // this post counts.
        activityController.post(EventBus.Event("interaction_request", this, flags))
        if (interactionResult == 1) {
            // checkNotNull throws if no response ever set a target. A target left from an earlier
            // response is reused.
            setPendingTask(PettingScene(this, checkNotNull(interactionTarget), human))
        }
        // Returns true for any pending task, including one set before this call.
        return getPendingTask() != null
    }

    override fun onInit() {
        scheduleIdleDelay()
    }

    override fun onIdleTick() {
        if (elapsedTime < 30.0f) {
            if (!tryInteract()) {
                scheduleIdleDelay()
            }
        } else {
            playScene("pose_change/lie_to_sit")
            playScene("pose_change/sit_to_stand")
            enqueueCommand(FinishCommand())

        }
    }

    fun onInteractionEvent(event: EventBus.Event) {
        with(landscapeView.context.controller) { check() }

        if (event.type == "interaction_response") {
            interactionResult = event.value
            interactionTarget = event.source
        }
    }

    override fun onActivate() {
        dog.idleDelay = Clock.now()
    }

    override fun onAttach() {
        activityController.subscribe("interaction_response", this)
    }

    override fun onEvent(data: Any?) {
        // Any other payload type throws a ClassCastException at this cast.
        onInteractionEvent(data as EventBus.Event)
    }

    override fun onDetach() {
        activityController.unsubscribe("interaction_response", this)
    }

    override fun onEnterBehavior() {
        playScene("pose_change/stand_to_sit")
        playScene("pose_change/sit_to_lie")
        enqueueWait(tickSource.nextInt(0, 5) * 1000L)
    }

    companion object
}
