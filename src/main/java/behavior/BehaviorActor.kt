package behavior

import armature.Armature
import rs.core.event.DeltaEvent
import rs.core.event.Event
import rs.lib.mp.pixi.Container
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * An animal of the town run by behaviors: its armatures (skeletons, the current one drawn), the
 * container of actors it is in, the script it runs and the landscape's changes ([context]).
 */
class BehaviorActor(name: String, landscapeContext: LandscapeContext, val container: ActorContainer) : Container() {
    val armatures = Armatures()
    /** The armatures, as the animal's skeletal animation. */
    val spine: Armatures
        get() = armatures
    val context = Context(landscapeContext)
    var isTouchEnabled = true
        private set
    var script: CommandScript? = null
        private set

    init {
        this.name = name
    }

    fun setTouchEnabled(enabled: Boolean) {
        isTouchEnabled = enabled
    }

    /** Runs the script in place of the one running. */
    fun runScript(script: CommandScript) {
        // The previous script is dropped without notice. The new one's first command does its work
        // right here.
        this.script = script
        script.start()
    }

    fun tick(deltaMs: Long) {
        armatures.controller.state.tick(deltaMs)
        // The script is let go once it reports every command done.
        if (script?.update(deltaMs) == true) script = null
    }

    /** The animal's skeletons by name; the one last asked for is the current one. */
    inner class Armatures {
        private val items = HashMap<String, Armature>()
        /**
         * "Stand" is made with the actor and stays current until another armature is asked for.
         */
        var controller = armature("Stand")
            private set
        var isEnabled = false
            private set

        /**
         * This never returns null. Asking creates the armature if needed and makes it current,
         * even for a lookup.
         */
        fun getArmature(name: String): Armature? = armature(name).also { controller = it }

        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
        }

        private fun armature(name: String) = items.getOrPut(name) { Armature(name) }
    }

    /** The landscape's changes, as the animal hears them. */
    class Context(landscapeContext: LandscapeContext) {
        val changeEvent = Dispatcher<DeltaEvent>()

        init {
            // Only DeltaEvents are passed on, under their own type.
            landscapeContext.onChange.add { event: Event ->
                if (event is DeltaEvent) changeEvent.dispatch(event.type, event)
            }
        }
    }
}
