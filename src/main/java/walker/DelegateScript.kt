package walker

import app.actor.command.ActorCommand
import village.BikeBehaviorBase
import village.walk.ActorHelper

/**
 * A script of one step, as a route's walk, or of the script a target makes for the actor: it
 * finishes once the step (and what it queued) or that script has run.
 */
class DelegateScript private constructor(
    private val step: ActorCommand?,
    private val factory: BikeBehaviorBase?,
) : ActorHelper("delegate") {
    /**
     * Each public constructor sets exactly one of step and factory.
     */
    constructor(step: ActorCommand) : this(step, null)

    constructor(factory: BikeBehaviorBase) : this(null, factory)

    override fun buildScript() {
        step?.let { add(it) }
        // The target's script runs with this script's flags.
        factory?.let { addScript(it.createBehavior(actor).also { script -> script.flags = flags }) }
    }
}
