package rf

import rs.lib.mp.gl.TextureAssets
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/** A town person's figure: its rig of parts, dressed in an outfit and skin. */
class ManBody {
    val rig = Rig()
    var outfit = "default"
        private set
    var skin = "default"
        private set
    var isRiding = false
        private set

    fun setOutfit(outfit: String) {
        this.outfit = outfit
    }

    fun setSkin(skin: String) {
        this.skin = skin
    }

    /** Takes the riding pose. */
    fun startRide() {
        // Only sets the flag; no part of the figure moves here.
        isRiding = true
    }

    /** The figure's parts, drawn in order, and the wheels of whatever it rides. */
    class Rig {
        val container = Container()
        val wheels = Wheels(container)

        init {
            container.name = "rig"
            val assets = TextureAssets()
            // Parts are added in PARTS order, so each later part draws over the earlier ones.
            for ((part, x, y) in PARTS) {
                val sprite = rs.lib.mp.pixi.Sprite(assets.getTexture(part))
                sprite.name = part
                sprite.x = x
                sprite.y = y
                container.addChild(sprite)
            }
        }

        fun findPart(name: String): Part = Part(container.getChildByName(name))

        class Part(val display: DisplayObject)
    }

    /** Turns the wheels (the "wheel" parts of what is in the rig) at a speed, radians a second. */
    class Wheels(private val container: Container) {
        var speed = 0f
            private set

        fun setSpeed(speed: Float) {
            this.speed = speed
        }

        fun tick(deltaMs: Long) {
            // Only children of the rig's child containers are searched, so a wheel placed directly
            // in the rig does not turn.
            for (item in container.children) {
                if (item !is Container) continue
                // For example, speed 3.14 over 500 ms turns each wheel by 1.57 radians.
                item.children.filter { it.name?.startsWith("wheel") == true }
                    .forEach { it.rotation += speed * deltaMs / 1000f }
            }
        }
    }

    companion object {
        /** The parts and where each stands, the figure's feet at its origin. */
        private val PARTS = listOf(
            Triple("LegLeft", -8f, -44f), Triple("Torso", -11f, -86f),
            Triple("LegRight", 1f, -44f), Triple("Head", -9f, -106f)
        )
    }
}
