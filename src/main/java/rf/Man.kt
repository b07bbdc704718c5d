package rf

import rs.core.event.Signal
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.TapEvent
import sound.SoundManager

/**
 * A town person on the street: a figure ([body]) at world x and depth, going at a speed in the
 * direction it faces (1 left, 2 right), run by one behavior at a time. Taps on it come on [onTap].
 */
open class Man(val baseScale: Float = 1f) : Container() {
    val body = ManBody()
    val onTap = Signal<TapEvent>()
    val onDisposed = Signal<ActorEvent>()
    /** The bell sounds it rings while it rides. */
    var bellNames: Array<String> = emptyArray()
    val ring = Ring()
    /** Where the person's sounds play; none until the street gives it. */
    var soundManager: SoundManager? = null
    var worldX = 0f
    var worldZ = 0f
    /** Frame units per millisecond along x. */
    var vx = 0f
    /**
     * 2 faces right. Setting it recomputes vx and tells the behavior, passing true for left.
     */
    var direction = 2
        set(value) {
            field = value
            updateSpeed()
            behavior?.onDirectionChange(value == 1)
        }
    private var speed = 0f
    var isOnBike = false
        private set
    var isDisposed = false
        private set
    var behavior: ManBehavior? = null
        private set

    init {
        addChild(body.rig.container)
    }

    /** Frame units per second. */
    fun currentSpeed(): Float = speed

    /**
     * vx keeps its old value until updateSpeed runs.
     */
    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    /** Sets the velocity from the speed and direction. */
    fun updateSpeed() {
        // Speed is per second and vx per millisecond. For example, speed 120 facing left gives vx
        // = -0.12.
        vx = speed / 1000f * if (direction == 1) -1f else 1f
    }

    fun setOnBike(onBike: Boolean) {
        isOnBike = onBike
    }

    /** Has got off its ride: it stands. */
    fun exited() {
        speed = 0f
        updateSpeed()
        body.rig.wheels.setSpeed(0f)
    }

    fun runBehavior(behavior: ManBehavior) {
        this.behavior = behavior
        behavior.start()
    }

    fun tick(deltaMs: Long) {
        behavior?.update(deltaMs)
        body.rig.wheels.tick(deltaMs)
        // The frame position follows worldX only after the behavior has had its turn this tick.
        x = worldX
    }

    fun dispose() {
        isDisposed = true
        // Listeners hear of the disposal while the man is still on its parent.
        onDisposed.dispatch(ActorEvent(this))
        parent?.removeChild(this)
    }

    /** The bell: made active, it rings one of the man's bell sounds. */
    inner class Ring {
        var isActive = false
            private set

        fun setActive(active: Boolean) {
            // Rings only on the change to active, and only when there are bell names.
            if (active && !isActive && bellNames.isNotEmpty()) {
                // With no sound manager nothing plays, but the bell still becomes active.
                soundManager?.createChannel(bellNames.random())?.play()
            }
            isActive = active
        }
    }
}

/** A person made for riding a bike. */
class BikeMan : Man()
