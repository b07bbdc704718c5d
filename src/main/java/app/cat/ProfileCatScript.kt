/*
 * Runs the cat's profile appearance. On each step it asks the bus for an interaction and, if a
 * listener answers 1, sets a CatPetScene as the pending task; otherwise it plays a yawn and waits
 * a random number of seconds. Once elapsedTime reaches 60, it checks whether it is finished and
 * stops. showCatInProfile and hideCatInProfile move the cat's skeleton into grandma's "cat" slot
 * and back, toggling the actor's visibility, which isCatHidden reads.
 */
package app.cat

import app.actor.command.DelayCommand
import app.grandma.Grandma
import app.scripts.CatPetScene
import events.EventBus
import math.Vector2
import time.Clock
import village.ScriptSpineActor

class ProfileCatScript : CatScript(), EventBus.EventListener {
    companion object {
        private val profileOffset = Vector2(135f, 90f)
        val defaultPosition = Vector2(270f, 0f)
    }

    private val grandma: Grandma
        get() = landscapeContext.grandma
    private var pendingScript: ScriptSpineActor? = null
    private var interactionResult: Int = 0

    override fun update(deltaTime: Long) {
        super.update(deltaTime)
        // Stops the script as soon as any step has marked it finished.
        if (isFinished) {
            stop()
        }
    }

    override fun onNextStep() {
        // elapsedTime is compared with 60, taken as seconds. After that the script finishes.
        if (elapsedTime >= 60f) {
            checkFinish()
            if (isFinished) {
                stop()
            }
            return
        }
        if (tryInteraction()) {
            return
        }
        // idle
        playTransition("idle/yawns_in_profile")
        scheduleNextIdle()
    }

    private fun scheduleNextIdle() {
        val random = tickSource
        // nextLong(2, 10) gives whole seconds; for example, 4 becomes a 4000 ms delay.
        enqueueCommand(DelayCommand(random.nextLong(2L, 10L) * 1000L))
    }

    fun showCatInProfile() {
        // Scale relative to grandma keeps the attached skeleton at the cat's own size. For
        // example, container scale 1 and grandma scale 0.5 give 2, so the offset (145, 118)
        // becomes (290, 236).
        val scale = container.scale / grandma.scale
        val offset = Vector2((profileOffset.values[0] + 10f) * scale, (profileOffset.values[1] + 28f) * scale)
        grandma.spineObject.attachSkeletonToSlot("cat", "cat",
            0f, -scale, 0f, 0f, 0f,
            offset.values[0], offset.values[1], 0f, true, spineActor.spineObject)

        // Hidden because the skeleton is now drawn inside grandma's; hideCatInProfile undoes both
        // steps.
        spineActor.isVisible = false
    }

    fun hideCatInProfile() {
        grandma.spineObject.removeSkeletonFromSlot("cat")
        spineActor.isVisible = true
    }

    val isCatHidden: Boolean
        get() = !spineActor.isVisible

    override fun onEnter() {
        val cat = landscapeContext.cat
        cat.markProfileShown(Clock.now())
    }

    override fun onEvent(e: Any) {
        handleInteractionEvent(e as EventBus.Event)
    }

    fun handleInteractionEvent(e: EventBus.Event) {
        landscapeView.context.controller.check()
        if ("interaction_response" == e.type) {
            interactionResult = e.value
            pendingScript = e.source
        }
    }

    override fun onAttach() {
        eventBus.subscribe("interaction_response", this)
    }

    override fun onStop() {
        eventBus.unsubscribe("interaction_response", this)
    }

    private fun tryInteraction(): Boolean {
        // Reset before dispatch so only a response delivered during this dispatch counts.
        interactionResult = 0
        eventBus.dispatch(EventBus.Event("interaction_request", this, flags))
        if (interactionResult == 1) {
            setPendingTask(CatPetScene(this, checkNotNull(pendingScript)))
        }
        // Also returns true when a pending task already existed before this call, which skips the
        // idle yawn.
        return getPendingTask() != null
    }
}
