package wind

import yo.lib.mp.gl.landscape.context.LandscapeContext
import kotlin.math.PI
import kotlin.math.sin

/**
 * The wind that blows in the landscape: the weather's wind with gusts. While it plays, it sets
 * the context's wind speed every frame; while it is stopped, the wind stays as it was.
 */
class WindModel {
    private var context: LandscapeContext? = null
    private var time = 0f

    var isPlaying = false
        private set

    /** The wind blowing now, metres per second. */
    var speed = 0f
        private set

    fun init(context: LandscapeContext) {
        this.context = context
        // Starts at the weather's steady wind, so the context has a speed before the first played
        // frame.
        speed = context.weather.windSpeed
        context.windSpeed = speed
        context.onTick.add(::onTick)
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    private fun onTick(deltaMs: Long) {
        val context = context ?: return
        // Time stands still while stopped, so the gust cycle resumes where it paused.
        if (!isPlaying) return
        time += deltaMs / 1000f
        // Gusts swing the wind by up to 15% over 7 seconds: at 10 m/s it runs from 8.5 to 11.5,
        // peaking 1.75 s in.
        speed = context.weather.windSpeed * (1f + GUST * sin(2 * PI * time / GUST_PERIOD).toFloat())
        context.windSpeed = speed
    }

    fun dispose() {
        context?.onTick?.remove(::onTick)
        context = null
    }

    private companion object {
        /** Gusts add and take up to this share of the wind. */
        const val GUST = 0.15f
        /** Seconds from gust to gust. */
        const val GUST_PERIOD = 7f
    }
}
