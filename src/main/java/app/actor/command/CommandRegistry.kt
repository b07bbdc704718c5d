/*
 * Maps a command class to factory functions. create tries them in registration order and skips any
 * that throws or returns something that is not an ActorCommand. It sets the type of the first
 * command it gets to the requested class. An unknown class throws, and so does a class whose
 * creators all fail.
 */
package app.actor.command

import kotlin.reflect.KClass

class CommandRegistry {
    private val creators: MutableMap<KClass<*>, MutableList<(Array<out Any>) -> Any>> = mutableMapOf()

    fun register(id: KClass<*>, creatorFunc: (Array<out Any>) -> Any) {
        val cList = creators.getOrPut(id) { mutableListOf() }
        cList.add(creatorFunc)
    }

    fun create(id: KClass<*>, vararg args: Any): ActorCommand {
        val cList = creators[id] ?: throw NoSuchElementException("Unregistered type: $id")
        for (c in cList) {
            val cmd = try {
                c(args) as ActorCommand
            } catch (e: Throwable) {
                continue
            }
            cmd.type = id
            return cmd
        }
        throw NoSuchElementException("Unregistered constructor for $id")
    }
}
