/*
 * Builds a disabled target just off the viewport on the actor's facing side, keeping an animal's
 * level or else the actor's z.
 */
package village

import animal.Animal
import landscape.spine.SpineActor

class ActorTarget(private val spineActor: SpineActor) : Target() {
    init {
        enabled = false
        val direction = spineActor.direction
        x = spineActor.getOffViewportWorldX(direction)
        if (spineActor is Animal) {
            levelId = spineActor.level
        } else {
            z = spineActor.worldZ
        }
    }
}
