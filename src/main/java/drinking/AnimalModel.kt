package drinking

import behavior.BehaviorActor
import behavior.Dispatcher
import math.FloatRange

/** The state of a place where an animal drinks and sits: its water ([drinkSpot]) and its sitting. */
class AnimalModel(var drinkSpot: DrinkSpot?, var sitStatus: SitStatus?) {
    /** The animal sitting here, or null. */
    var sitActor: BehaviorActor? = null
}

/** Water to drink: a drink takes one of [drinkCount]. */
class DrinkSpot(var drinkCount: Int) {
    fun drink(actor: BehaviorActor) {
        // One drink per call, with no lower bound, so a spot at 0 goes to -1.
        drinkCount--
    }
}

/** Whether the animal sits, and is settled ([isReady]); changes are told on [eventDispatcher]. */
class SitStatus(val pauseDelayRange: FloatRange) {
    /**
     * Both flags only go from false to true; nothing here clears them.
     */
    var isSitting = false
        private set
    var isReady = false
        private set
    val eventDispatcher = Dispatcher<Any?>()

    fun sit() {
        isSitting = true
        // Each change is told as a "change" event that carries this status.
        changed()
    }

    fun ready() {
        isReady = true
        changed()
    }

    fun changed() = eventDispatcher.dispatch("change", this)
}
