package sound

import wind.WindModel
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * The landscape's ambient sound: the wind, louder the stronger it blows. It sounds once started
 * and while playing; dispose releases it.
 */
class SoundController(private val context: LandscapeContext, private val windModel: WindModel) {
    private val wind: SoundChannel = context.soundManager.createChannel("wind", true)
    private var playing = false
    private var started = false

    fun start() {
        started = true
        // Call once: each call adds another onTick listener.
        context.onTick.add(::onTick)
        apply()
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        apply()
    }

    private fun apply() {
        // After dispose the channel is never played or stopped again.
        if (wind.isDisposed) return
        if (started && playing) wind.play() else wind.stop()
    }

    private fun onTick(deltaMs: Long) {
        // Example: 10 m/s gives volume 0.5, and 20 m/s or more gives 1.
        wind.volume = (windModel.speed / LOUDEST_WIND).coerceIn(0f, 1f)
    }

    fun dispose() {
        context.onTick.remove(::onTick)
        wind.dispose()
    }

    private companion object {
        /** Metres per second at which the wind sounds at full volume. */
        const val LOUDEST_WIND = 20f
    }
}
