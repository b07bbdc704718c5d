/*
 * Sets up a small symbol actor with a random base-palette colour. When it is added to the stage,
 * its image and shadow each get a random rotation, its size is taken from the container bounds,
 * and its hit area is enlarged to a minimum tap size. While ticking, it starts idling whenever
 * nothing is pending.
 */
package app.carriage

import animation.AnimationScheduler
import app.palette.Palettes
import device.DeviceInfo
import geom.Vector2
import kotlin.math.PI
import random.Ordering
import resources.Resources
import rs.lib.mp.pixi.PixiUtils
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.TapEvent
import street.StreetLife
import symbol.SymbolActor
import text.Strings

class CarriageSymbol(streetLife: StreetLife) : SymbolActor(streetLife, "CarriageSymbol", 0.35f) {
    private var tapCount = 0

    init {
        setWidthLimit(85f)
        setHeightLimit(11.975f)
        color = AnimationScheduler.pick(Palettes.basePalette)
        resources = Resources.instance.get()
    }

    override fun doDispose() {
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        var scene = image ?: error("Required value was null.")
        val rndScene = Ordering.roll
        // Converts a random fraction of 360 degrees to radians; the shadow below draws its own
        // value, so image and shadow rotate independently.
        scene.rotation = (rndScene.nextFloat() * 360 * PI / 180).toFloat()
        val shadowContentActor = shadow ?: error("Required value was null.")
        shadowContentActor.rotation = (rndScene.nextFloat() * 360 * PI / 180).toFloat()
        val screenHeight = DeviceInfo.getDpiScale()
        val minHitPx = (30 * DeviceInfo.getDpiScale()).toInt()
        val vector = Vector2()
        PixiUtils.getBounds(container, vector)
        // Width and height come from the bounds before enlarging, so the hit-area growth below
        // does not change the reported size.
        width = vector[0] * scale
        height = vector[1] * scale
        // make hit area not less the min size
        vector[0] = Math.max(vector[0], (screenHeight * 30f).toInt() / scale)
        vector[1] = Math.max(vector[1], (minHitPx / scale))
        // Anchored at the bottom centre: x spans -w/2 to w/2 and y spans -h to 0.
        hitRect = Rectangle(-vector[0] / 2, -vector[1], vector[0], vector[1])
    }

    override fun onIdle() {
    }

    override fun tick(time: Long) {
        super.tick(time)
        if (pendingCount() == 0) {
            startIdle(time)
        }
    }

    override fun playBabyPhrase() {
        say("baby-" + Strings.format(AnimationScheduler.randomInt(1, 10)), 0.7f)
    }

    override fun doTap(event: TapEvent) {
        super.doTap(event)
        tapCount++
    }
}
