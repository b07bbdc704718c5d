/*
 * Attaches a bike sprite to a man's body rig and keeps its lights in step with the landscape
 * lighting. It also turns taps on the man into speed changes. mount must be called once: it sets
 * the bike outfit, inserts the sprite into the rig, moves the lamp under the man and adds a head
 * light when a landscape exists. It then registers context, tap and dispose listeners, and the
 * dispose listener removes all three. applySpeed sets the man's speed, the rig's wheel speed and
 * pedalSpeed, which BikeRideState reads every frame to turn the crank.
 */
package town.bike

import kb.LandscapeContextDelta
import ob.Landscape
import rf.BikeMan
import rf.Man
import rf.ManBody
import rs.core.event.Event
import rs.core.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.TapEvent
import v6.Vector2
import a5.Numbers
import kotlin.math.PI

class BikeController(private val spriteTree: SpriteTree,  private val landscape: Landscape?, private val man: Man, val bikeSprite: DisplayObjectContainer) {
    /**
     * Set only by mount when a landscape exists; while null, updateLights skips it.
     */
    private var headLight: DisplayObject? = null
    /**
     * Counts taps; its value modulo 3 picks the speed change for the next tap.
     */
    private var tapCount = 0
    /**
     * Multiplier in the pedalSpeed formula; mount lowers it to 0.95 for a BikeMan, otherwise it
     * stays 1.
     */
    private var scaleFactor: Float = 1f

    /**
     * Crank rotation step per millisecond, because BikeRideState multiplies it by the frame's
     * dtMs.
     */
    var pedalSpeed = 1f
        private set

    /**
     * Unregisters the tap listener, itself and the landscape context listener, so none of the
     * three keeps calling into this controller after the man is disposed.
     */
    private val disposedListener = object : EventListener<ActorEvent> {
        override fun onEvent(value: ActorEvent) {
            man.onTap.removeListener(tapListener)
            man.onDisposed.removeListener(this)
            landscape?.context?.onChange?.removeListener(contextListener)
        }
    }

    /**
     * Resolved once at construction, so it still refers to the same object after mount reparents
     * the lamp under the man.
     */
    private val lamp: DisplayObject = bikeSprite.getChildByName("lamp")

    fun mount() {
        if (man is BikeMan) {
            // A BikeMan gets a smaller sprite and pedal factor; the smaller scaleX also raises
            // pedalSpeed in applySpeed.
            scaleFactor = 0.95f
            bikeSprite.scaleX = 0.7214391f
            bikeSprite.scaleY = 0.7214391f
        }

        // Throws ClassCastException if the body is not a ManBody.
        val body = (man.body as ManBody)
        body.setOutfit("Bike")
        body.setSkin("default")
        bikeSprite.x = 0f
        bikeSprite.y = 0f

        val manRig = body.rig
        val legRight = manRig.findPart("LegRight").display as DisplayObject
        val rigContainer = manRig.container

        // Placed directly after the LegRight part in the rig container's child order.
        rigContainer.addChildAt(bikeSprite, rigContainer.children.indexOf(legRight)+1)

        val lamp = bikeSprite.getChildByName("lamp")
        // The lamp position goes from bike-local through global to man-local space, so it keeps
        // its place on screen after being moved under the man; xy is reused as the output vector.
        val xy = Vector2(lamp.x, lamp.y)
        var p = bikeSprite.localToGlobal(xy, xy)
        p = man.globalToLocal(p, p)
        lamp.x = p.values[0]
        lamp.y = p.values[1]
        man.addChild(lamp)

        if (landscape != null) {
            // Head light anchor in bike space, scaled by baseScale and converted into man space
            // the same way as the lamp.
            xy.values[0] = -47.5f * man.baseScale
            xy.values[1] = -82f * man.baseScale
            var p = bikeSprite.localToGlobal(xy, xy)
            p = man.globalToLocal(p, p)

            val lightSprite = spriteTree["HeadLight"]
            lightSprite.scaleX = man.baseScale
            lightSprite.scaleY = man.baseScale
            lightSprite.x = p.values[0]
            lightSprite.y = p.values[1]
            lightSprite.name = "head_light"
            lightSprite.alpha = 0.7f
            man.addChild(lightSprite)

            headLight = lightSprite
        }

        // Syncs both lights once now; afterwards only contextListener refreshes them.
        updateLights()

        // Two bell names, built from the indices 1 and 2.
        man.bellNames = arrayOf(1, 2).map { i -> "bike_bell-${Numbers.format(i)}" }.toTypedArray()

        // remove listeners on dispose
        landscape?.context?.onChange?.addListener(contextListener)
        man.onDisposed.addListener(disposedListener)
        man.onTap.addListener(tapListener)
    }

    /**
     * Refreshes the lights only when the landscape context delta reports a day or light change.
     */
    private val contextListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            val delta = value.data as LandscapeContextDelta
            if (delta.dayChanged || delta.lightChanged) {
                updateLights()
            }
        }
    }

    /**
     * The first two taps of each cycle halve the current speed and the third multiplies it by 4,
     * so a speed of 4 goes 2, 1, then back to 4.
     */
    private val tapListener = object : EventListener<TapEvent> {
        override fun onEvent(value: TapEvent) {
            var speed = 0f
            if (tapCount % 3  == 0) {
                speed = man.currentSpeed()/2f
            }
            if (tapCount % 3 == 1) {
                speed = man.currentSpeed()/2f
            }
            if (tapCount % 3 == 2) {
                speed = man.currentSpeed()*4
            }
            applySpeed(speed)
            tapCount++
        }
    }

    /**
     * baseScale equals 1 / (man.scale * man.baseScale). With speed 1, both scales 1, scaleX 1 and
     * scaleFactor 1, the wheels get 3.81 and pedalSpeed is -π/180, about -0.01745.
     */
    fun applySpeed(speed: Float) {
        man.setSpeed(speed)

        val scale = 1 / man.scale
        val baseScale = scale / man.baseScale

        man.body.rig.wheels.setSpeed(3.81f * speed * baseScale)

        // degrees converted to radians
        pedalSpeed = (-speed * 1f * baseScale / bikeSprite.scaleX * scaleFactor * PI / 180f).toFloat()
        // Called after setSpeed and the wheel update, so it sees the new speed.
        man.updateSpeed()
    }

    /**
     * Does nothing without a landscape. lightness is the man's worldZ divided by the metrics
     * scale. Each light follows request, update and apply, in that order. The head light shows
     * only while lights are on, and the lamp switches between the "light" and "ground" transforms.
     */
    protected fun updateLights() {
        val landscape = landscape ?: return
        val metrics = landscape.metrics
        val lightness = man.worldZ / metrics.scale
        val lighting = landscape.context.lighting
        headLight?.let {
            it.visible = lighting.isLightOn
            val cf = it.requestColorTransform()
            landscape.context.updateColorTransform(cf, lightness, "light")
            it.applyColorTransform()
        }
        val cf = lamp.requestColorTransform()
        landscape.context.updateColorTransform(cf, lightness, if (lighting.isLightOn) "light" else "ground")
        lamp.applyColorTransform()
    }
}
