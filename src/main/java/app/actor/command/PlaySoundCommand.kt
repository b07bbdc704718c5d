package app.actor.command

import concurrent.ThreadProvider

/** Plays the sound, at its path in the sounds, after the delay; the queue goes on at once. */
class PlaySoundCommand(private val path: String) : ActorCommand() {
    var delayMillis = 0L
    var volume = 1f

    override fun describe(): String = "sound($path)"

    override fun execute() {
        val player = actor.soundPlayer
        // Copied now, so a later change to volume does not alter the delayed sound.
        val volume = volume
        checkNotNull(ThreadProvider.handler()).postDelayed({ player.loadSound(path).setVolume(volume) }, delayMillis)
        // Finishes before the sound plays.
        finish()
    }
}
