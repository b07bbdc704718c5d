/*
 * Creates sound channels through the landscape context's sound manager and starts them with volume
 * and pan taken from where the actor is on screen. The load and play methods start at once; the
 * schedule methods post the same work to the thread handler to run after a delay. Village sounds
 * take a path under village/ and are named after the name passed; several methods only forward to
 * another. updateStereo reads the actor each call, so calling it again follows a moving actor.
 */
package village

import audio.SoundChannel
import landscape.spine.SpineActor
import concurrent.ThreadProvider
import geom.Vector2
import geom.WorldConfig
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

class SoundPlayer(private val script: ScriptSpineActor) {
  private val actor: SpineActor get() = script.spineActor

  fun loadSound(path: String, loop: Boolean = false, panFactor: Float = 1f): SoundChannel {
    val soundChannel = script.landscapeContext
      .soundManager()
      .createChannel(path)
    startSound(soundChannel, loop, panFactor)
    return soundChannel
  }

  fun startSound(sound: SoundChannel, loop: Boolean = false, panFactor: Float = 1f) {
    updateStereo(sound, panFactor)
    // A loop sets the repeat count to -1, otherwise to 0.
    sound.setRepeatCount(if (loop) -1 else 0)
    sound.play()
  }

  fun scheduleNamedSound(time: Long, path: String, loop: Boolean = false, panFactor: Float = 1f) {
    // checkNotNull throws when ThreadProvider offers no handler; the channel is made only when the
    // posted task runs, so the caller gets none back.
    val thread = checkNotNull(ThreadProvider.handler())
    thread.postDelayed({
      loadSound(path, loop, panFactor)
    }, time)
  }

  fun scheduleSound(time: Long, sound: SoundChannel, loop: Boolean = false) {
    val thread = checkNotNull(ThreadProvider.handler())
    // The given channel is started later with the default pan factor of 1.
    thread.postDelayed({
      startSound(sound, loop)
    }, time)
  }

  fun loadVillageSound(name: String, loop: Boolean = false, panFactor: Float = 1f): SoundChannel {
    val sound = createSound(name)
    startSound(sound, loop, panFactor)
    return sound
  }

  /** The village sound, not started yet. */
  fun createSound(name: String): SoundChannel =
    script.landscapeContext.soundManager().createChannel("village/$name").also { it.setName(name) }

  fun play(sound: SoundChannel) = startSound(sound)

  fun loadNamedSound(name: String): SoundChannel = createSound(name)

  fun playChannel(sound: SoundChannel) = play(sound)

  /** Plays the village sound once, at the volume. */
  fun playSound(name: String, volume: Float = 1f) {
    // The volume is set after startSound, so it replaces the one updateStereo worked out from
    // position.
    loadVillageSound(name).setVolume(volume)
  }

  fun playSoundFile(name: String): SoundChannel = loadVillageSound(name)

  /** Sets the playing sound's volume and pan from where the actor is. */
  fun setChannelVolume(sound: SoundChannel) = updateStereo(sound)

  fun scheduleVillageSound(time: Long, name: String, loop: Boolean = false) {
    val thread = checkNotNull(ThreadProvider.handler())
    thread.postDelayed({
      loadVillageSound(name, loop)
    }, time)
  }

  fun updateStereo(sound: SoundChannel, panFactor: Float = 1f) {
    val globalX = script.container.localToGlobal(
      Vector2(actor.screenX, actor.screenY)
    ).values()[0]
    val screenWidth = script.landscapeView.stage.width

    // Pan follows the actor's horizontal screen position; volume fades towards
    // the screen edges, with depth and towards the sides of the landscape.
    val centeredX = globalX / screenWidth * 2f - 1f
    // Volume is e^-|centeredX| * panFactor * 0.5, faded by one e-fold per 500 of worldZ past 740
    // and by smoothStep of the distance from the middle of the sky frame; a centred actor at z 740
    // or nearer, with panFactor 1, gets 0.5 times that smoothStep.
    val volume = (
      exp(-abs(centeredX)) * panFactor * .5f
        * exp(-max(actor.worldZ - 740, 0f) / 500f)
        * WorldConfig.smoothStep(
        abs(actor.screenX / actor.landscape.sky.frameWidth - .5f),
        .65f, .5f
      )
      ).toFloat()
    // Clamping keeps the pan within -1..1 when the actor is off screen.
    val pan = min(max(centeredX, -1f), 1f)

    sound.setPan(pan)
    sound.setVolume(volume)
  }
}
