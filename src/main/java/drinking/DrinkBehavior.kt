/*
 * Drives a sitting animal's drinking loop and sit scripts from countdown timers that are advanced
 * in `onUpdate`. `attach` must run before `onDetach`. It stores the Sit armature and subscribes to
 * that armature's "complete" events, to the model's sit status and to landscape context changes;
 * `onDetach` unsubscribes from all three. Drinking alternates: when the drink-up timer fires it
 * plays "drinkUp" and arms the drink-down timer, which plays "drinkDown" and re-arms drink-up. The
 * pause and water timers only raise a request, and the sit script starts once the animal is not
 * drinking.
 */
package drinking

import animation.AnimationEvent
import armature.Armature
import context.LandscapeContextDelta
import math.FloatRange

import behavior.Behavior
import behavior.BehaviorManager
import behavior.CommandScript

import rs.core.event.DeltaEvent
import rs.core.event.Event
import rs.core.event.EventListener
import rs.lib.mp.pixi.PixiEvent

import random.AnimationScheduler

class DrinkBehavior(
    man: BehaviorManager,
    private val model: AnimalModel?
) : Behavior(man) {

    /**
     * Set by `toggleDrinkUp` and cleared only when `drinkListener` sees "drinkDown" complete.
     */
    private var drinking = false
    /**
     * Lets a script request wait through a drink instead of being lost.
     */
    private var scriptRequested = false
    /**
     * Assigned in `attach`; calling `onDetach` first throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var sitArmature: Armature
    /**
     * All five timers count down in the same units as `dt`, and -1 means idle.
     */
    private var drinkUpTimer = -1L
    private var drinkDownTimer = -1L
    private var checkTimer = -1L
    private var pauseTimer = -1L
    private var waterTimer = -1L

    /**
     * Is false with no model, no drink spot, fewer than 2 drinks or while drinking; a null chain
     * compares unequal to true.
     */
    private fun canDrink(): Boolean =
        model?.drinkSpot?.let {
            it.drinkCount >= 2 && !drinking
        } == true

    private fun playDrinkDown() {
        val timeState = actor.spine.controller.state
        timeState.timeScale = 1f
        timeState.setAnimation("drinkDown", 1)
        // Re-arming drink-up here closes the up/down cycle.
        resetDrinkUpTimer()
    }

    private fun toggleDrinkUp() {
        // If already drinking, only the timer is re-armed and the current animation keeps playing.
        if (drinking) {
            resetDrinkUpTimer()
            return
        }
        drinking = true
        val timeState = actor.spine.controller.state
        timeState.timeScale = 1f
        timeState.setAnimation("drinkUp", 1)
        resetDrinkDownTimer()
    }

    private fun startSitScript() {
        // Does nothing without a model. Otherwise it builds the request and commands from the
        // container's script runner and runs them as one command script.
        val m = model ?: return
        val listener = actor.container.scriptRunner.createRequest(actor, m)
        val soundCommands = actor.container.scriptRunner.createCommands(m, listener)
        val script = CommandScript(actor, soundCommands)
        actor.runScript(script)
    }

    private fun tryDrink() {
        if (!canDrink()) return
        // Cannot fail, because `canDrink` already proved the model is non-null.
        val m = checkNotNull(model)
        val drinkSpot = m.drinkSpot ?: return
        // Unlike `tryDrinkUp`, this records a drink at the spot before animating.
        drinkSpot.drink(actor)
        toggleDrinkUp()
    }

    fun tryDrinkUp() {
        if (!canDrink()) return
        toggleDrinkUp()
    }

    private fun resetDrinkDownTimer() {
        // A random value from the range is truncated to Long, e.g. 3456.7 becomes 3456.
        drinkDownTimer = AnimationScheduler.randomFloat(DRINK_DOWN_DELAY_RANGE).toLong()
    }

    private fun resetDrinkUpTimer() {
        drinkUpTimer = AnimationScheduler.randomFloat(DRINK_UP_DELAY_RANGE).toLong()
    }

    private fun resetCheckTimer() {
        checkTimer = AnimationScheduler.randomFloat(CHECK_DELAY_RANGE).toLong()
    }

    private fun updateWet() {
        val m = model ?: return
        // Throws if the model has no sit status.
        val sitStatus = checkNotNull(m.sitStatus)
        val isActive = sitStatus.isSitting && sitStatus.isReady
        // Only react when the state differs from whether the timer is idle
        if (isActive == (waterTimer == -1L)) return
        if (isActive) {
            // Example: the animal becomes sitting and ready while the timer is armed, so the timer
            // is cancelled. Once it stops being active the timer is armed again for 2000–10000.
            waterTimer = -1L
        } else {
            waterTimer = AnimationScheduler.randomFloat(WATER_DELAY_RANGE).toLong()
        }
    }

    override fun onActivated(event: PixiEvent) {
        startSitScript()
    }

    override fun onDetach() {
        model?.sitActor = null
        sitArmature.removeEventListener("complete", drinkListener)
        model?.let {
            checkNotNull(it.sitStatus).eventDispatcher.removeEventListener(stateListener)
        }
        actor.context.changeEvent.removeEventListener(contextListener)
    }

    override fun attach() {
        model?.sitActor = actor
        actor.setTouchEnabled(false)
        // Throws if the actor has no "Sit" armature.
        sitArmature = checkNotNull(actor.armatures.getArmature("Sit"))
        sitArmature.state.setAnimation("drinkUp")
        sitArmature.addEventListener("complete", drinkListener)
        actor.armatures.setEnabled(true)
        val container = actor.container
        if (!container.containsActor(actor)) {
            container.addActor(actor)
        }
        model?.let {
            // The first script request comes after the sit status's own pause delay.
            pauseTimer = AnimationScheduler.randomFloat(checkNotNull(it.sitStatus).pauseDelayRange).toLong()
        }
        actor.context.changeEvent.addEventListener(contextListener)
        model?.let {
            checkNotNull(it.sitStatus).eventDispatcher.addEventListener(stateListener)
        }
        actor.armatures.controller.state.clearTracks()
        resetDrinkUpTimer()
        // The drink-down and water timers stay idle until the cycle or `updateWet` arms them.
        resetCheckTimer()
    }

    /**
     * Each timer uses -1 as idle and fires once when it drops below zero; the check timer is re-armed
     * every time it fires, so checks repeat.
     */
    override fun onUpdate(dt: Long) {
        if (drinkUpTimer != -1L) {
            drinkUpTimer -= dt
            // A timer fires on the first update that takes it below zero, e.g. 30 minus dt 50
            // gives -20. A timer that lands on exactly 0 waits one more update.
            if (drinkUpTimer < 0L) {
                drinkUpTimer = -1L
                toggleDrinkUp()
            }
        }
        if (drinkDownTimer != -1L) {
            drinkDownTimer -= dt
            if (drinkDownTimer < 0L) {
                drinkDownTimer = -1L
                playDrinkDown()
            }
        }
        if (checkTimer != -1L) {
            checkTimer -= dt
            if (checkTimer < 0L) {
                checkTimer = -1L
                tryDrink()
                // Re-armed whether or not `tryDrink` drank.
                resetCheckTimer()
            }
        }
        if (pauseTimer != -1L) {
            pauseTimer -= dt
            if (pauseTimer < 0L) {
                pauseTimer = -1L
                scriptRequested = true
            }
        }
        if (waterTimer != -1L) {
            waterTimer -= dt
            if (waterTimer < 0L) {
                waterTimer = -1L
                scriptRequested = true
            }
        }
        // If a timer fires mid-drink, the script starts on the first update after `drinking`
        // clears.
        if (scriptRequested && !drinking) {
            scriptRequested = false
            startSitScript()
        }
    }

    /**
     * Any event from the sit status dispatcher re-evaluates the water timer.
     */
    private val stateListener = EventListener<Any?> {
        updateWet()
    }

    private val contextListener = EventListener<DeltaEvent> { event ->
        val delta = event.data as LandscapeContextDelta
        if (delta.weatherChanged || delta.skyChanged) {
            updateWet()
        }
    }

    companion object {
        private val DRINK_UP_DELAY_RANGE: FloatRange = FloatRange(5000f, 60000f)
        private val DRINK_DOWN_DELAY_RANGE: FloatRange = FloatRange(2000f, 4000f)
        private val CHECK_DELAY_RANGE: FloatRange = FloatRange(5000f, 60000f)
        private val WATER_DELAY_RANGE: FloatRange = FloatRange(2000f, 10000f)
    }

    private val drinkListener = EventListener<Event> { event ->
        val e = event as AnimationEvent
        if (drinking) {
            // Completions of other animations, such as "drinkUp", leave the flag set.
            if (e.animationName == "drinkDown") {
                drinking = false
            }
        }
    }
}
