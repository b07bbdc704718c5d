package app.scripts

import app.actor.command.AnimationAction
import village.ScriptSpineActor

/**
 * Grandpa, asleep at his fishing, lets the cat have a fish: the cat's side of the scene, which eats
 * it by his bucket. Grandpa's side comes with his fishing scene.
 */
class FishingScene(cat: ScriptSpineActor, grandpa: ScriptSpineActor) : ScriptSpineActor("fishing_cat") {
    override fun onEnter() {
        // Plays one clip, the cat eating the fish, and nothing else.
        enqueueCommand(AnimationAction("grandpa/fisher/eat_fish"))
        checkFinish()
    }
}
