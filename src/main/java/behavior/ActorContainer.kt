package behavior

import armature.Armature
import drinking.AnimalModel
import rs.core.event.EventListener
import rs.lib.mp.pixi.Container

/** The animals of a place and the runner of their scripts. */
class ActorContainer : Container() {
    val scriptRunner = ScriptRunner()

    fun containsActor(actor: BehaviorActor): Boolean = children.contains(actor)

    fun addActor(actor: BehaviorActor) = addChild(actor)

    /** Makes the animals' sit scripts. */
    class ScriptRunner {
        /** The listener told when the actor's sit script is done: the model's sitter is the actor. */
        fun createRequest(actor: BehaviorActor, model: AnimalModel): EventListener<BehaviorActor> =
            EventListener { model.sitActor = actor }

        /** The commands of a sit: sit down (the "sit" animation), then be ready, then tell the listener. */
        fun createCommands(model: AnimalModel, listener: EventListener<BehaviorActor>): List<Command> = listOf(
            Command { actor ->
                model.sitStatus?.sit()
                // The animation goes to whichever armature is current on the actor.
                actor.armatures.controller.state.setAnimation("sit")
            },
            Command.Wait(Armature.DURATION.toLong()),
            Command { actor ->
                model.sitStatus?.ready()
                // The wait above lasts one animation at time scale 1, so another scale lets the
                // animation end before or after it. A null sitStatus skips only the sit and ready
                // calls.
                listener.onEvent(actor)
            }
        )
    }
}
