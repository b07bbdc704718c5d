/*
 * Runs the cat beside a fishing grandpa. onStart sits the cat and queues a callback that sets
 * fishingStarted; until then, handleGameEvent ignores every event. On each step, while "fishing"
 * is present, the cat either sits idle for a second or, once "fishing_sleep" is present and it has
 * been inactive for over 60000 ms, flips a coin between requesting an interaction and stealing a
 * fish. Without "fishing", it stands, unregisters and finishes. requestInteraction only sees
 * responses that arrive during its own dispatch call.
 */
package app.cat

import animal.AnimalPose
import animal.ScriptDog
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.scripts.FishingScene
import events.EventBus
import random.Ordering
import rs.core.log
import time.Clock
import util.MathUtils
import village.ScriptSpineActor

class GrandpaFisherScript : CatScript(), EventBus.EventListener {
   /**
    * Filled from an "interaction_response" event; requestInteraction treats 1 as acceptance.
    */
   private var interactionResponse = 0
   private var fishingStarted = false
   /**
    * True from the steal's first callback to its last; all bus events are ignored during that
    * time.
    */
   private var interactionBusy = false
   private var pendingScript: ScriptSpineActor? = null

   private fun stopFishing() {
      eventBus.removeListener(this)
      playPose(AnimalPose.STAND)
      enqueueCommand(FinishCommand())
   }

   private fun onInteractionStart(script: ScriptSpineActor) {
      interactionBusy = true
      landscapeContext.cat.markFishStolen(Clock.now())
   }

   private fun onInteractionEnd(script: ScriptSpineActor) {
      // Turns the cat to face the opposite way once it has eaten the fish.
      setDirection2(MathUtils.flipDirection(direction2))
      landscapeContext.cat.changePose(AnimalPose.STAND)
      interactionBusy = false
   }

   private fun onFishingReady(script: ScriptSpineActor) {
      fishingStarted = true
   }

   private fun requestInteraction(): Boolean {
      // Reset before dispatch so a value left from an earlier request cannot count as acceptance.
      interactionResponse = 0
      eventBus.dispatch(EventBus.Event("interaction_request", this, flags))
      if (interactionResponse == 1) {
         val script = pendingScript
         checkNotNull(script)
         playAnimation("grandpa/fisher/to_bucket")
         // The callback passes the running script to onInteractionChosen, which ignores it and
         // sets a FishingScene with the responder as the pending task.
         enqueueCallback { onInteractionChosen(script, it) }
         return true
      } else {
         return false
      }
   }

   private fun onInteractionChosen(grandpaScript: ScriptSpineActor, script: ScriptSpineActor) {
      setPendingTask(FishingScene(this, grandpaScript))
   }

   private fun playFishingSteal() {
      enqueueCallback { onInteractionStart(it) }
      playAnimation("grandpa/fisher/to_bucket")
      playAnimation("grandpa/fisher/fishing_steal")
      playAnimation("grandpa/fisher/eat_fish")
      enqueueCallback { onInteractionEnd(it) }

      val roamScript = CatRoamScript()
      roamScript.setCanStart(false)
      runScript(roamScript)

      // The pose changes around the walk make it run standing and leave the cat sitting afterwards.
      playPose(AnimalPose.STAND)
      val action = ScriptDog.WalkAction(MathUtils.flipDirection(direction2))
      action.setRunning(true)
      enqueueCommand(action)
      playPose(AnimalPose.SIT)
   }

   override fun onStart() {
      playPose(AnimalPose.SIT)
      enqueueCallback { onFishingReady(it) }
   }

   override fun onNextStep() {
      if (eventBus.has("fishing")) {
         // Example: with "fishing_sleep" present and the last activity 61000 ms ago, the coin flip
         // runs; at exactly 60000 ms the cat keeps idling.
         if (eventBus.has("fishing_sleep") && Clock.now() - landscapeContext.cat.lastActivityTime() > 60000) {
            if (Ordering.nextFloat() < 0.5f) {
               requestInteraction()
            } else {
               playFishingSteal()
            }
         } else {
            playTransition("sit/default")
            enqueueWait(1000)
         }
      } else {
         stopFishing()
      }
   }

   override fun onEnter() {
      landscapeContext.cat.changePose(AnimalPose.STAND)
   }

   override fun onStop() {
      eventBus.removeListener(this)
   }

   override fun onEvent(e: Any) {
      handleGameEvent(e as EventBus.Event)
   }

   override fun onAttach() {
      eventBus.subscribe("interaction_response", this)
      eventBus.subscribe("fishing", this)
      eventBus.subscribe("fishing_success", this)
   }

   fun handleGameEvent(event: EventBus.Event) {
      if (!fishingStarted || interactionBusy) {
         return;
      }
      val type = event.type
      when (type) {
         "interaction_response" -> {
            interactionResponse = event.value
            pendingScript = event.source
         }
         "fishing_success" -> {
            log("cat, event: ${event.type}")
            // Pending commands are dropped first, so the success animation replaces any queued
            // sit, wait or steal steps.
            commandQueue.clear()
            val action = AnimationAction("grandpa/fisher/fishing_success")
            action.setImmediate(true)
            commandQueue.switchTo(action)
         }
      }
   }

   companion object
}
