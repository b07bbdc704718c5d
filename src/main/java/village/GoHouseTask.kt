/*
 * Sets up a bike behavior aimed at node 2 with direction 1, whose script adds a door wait, a move
 * and a gone command, in that order.
 */
package village

import app.actor.command.GoneCommand
import app.actor.command.WaitDoorCommand
import landscape.spine.SpineActor
import village.walk.ActorHelper

class GoHouseTask : BikeBehaviorBase() {
    init {
        nodeId = 2
        direction = 1
    }

    override fun createSpineBehavior(spineActor: SpineActor): ActorHelper {
        return GoHouseScript()
    }

    private class GoHouseScript : ActorHelper("goHouse") {

        override fun buildScript() {
            add(WaitDoorCommand())
            add(createMoveCommand())
            add(GoneCommand())
        }
    }
}
