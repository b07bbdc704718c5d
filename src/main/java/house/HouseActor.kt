package house

import app.prop.PropActor
import lighting.LightGroup
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite

/**
 * A house of the town: its picture with the windows of its facade, its light groups, door and
 * fixtures on it. [buildSequence] names them once the house is on the landscape. Windows and
 * lights stand in a grid on the facade in the order they are named (the art gives no spots); a
 * door stands at its given spot of the frame, a fixture at its spot of the house's art.
 */
open class HouseActor(path: String, distance: Float) : PropActor(path, distance) {
    private val facade = Facade(this)
    val lightGroups = ArrayList<LightGroup>()
    /** How far above its ground line the house stands, in frame units. */
    var lift = 0f
    /** Where the house's middle stands across the frame, as a fraction of its width, or NaN for its art's spot. */
    var rowPosition = Float.NaN
    private val windows = Container()
    private val fixtures = ArrayList<Fixture>()

    fun facade(): Facade = facade

    fun scale(): Float = scale

    /** Names the house's windows, light groups and door. */
    protected open fun buildSequence() {
    }

    /** Puts a picture on the house, its middle at x and its lower edge at y of the house's art. */
    fun addFixture(textureName: String, x: Float, y: Float) {
        fixtures.add(Fixture(textureName, x, y))
    }

    /** The window, window light or fixture of the house with this name. */
    fun getWindow(name: String): DisplayObject? = windows.getChildByName(name)

    override fun onInit() {
        super.onInit()
        // NaN keeps the art's spot; otherwise, for example, 0.5 of an 800-wide frame gives offsetX
        // 400.
        if (!rowPosition.isNaN()) {
            offsetX = rowPosition * frameWidth
        }
        // Runs before the layout below, which places only the windows and lights named here.
        buildSequence()
        windows.name = "windows"
        displayObject.addChild(windows)
        val plain = facade.windowList()
        // Plain windows first, then every group's lights in group order; an index below plain.size
        // is a plain window.
        val names = plain.map { it.name } + lightGroups.flatMap { it.lights.map { light -> light.name } }
        // At most four columns, and at least one so the divisions below stay defined when nothing
        // is named.
        val columns = names.size.coerceIn(1, 4)
        val width = sprite.texture.width
        val height = sprite.texture.height
        names.forEachIndexed { i, name ->
            val window = Sprite(getTexture(if (i < plain.size) "window" else "window_light"))
            window.name = name
            // Example: 200 × 100 art, 6 names, so 4 columns of 30 × 18 windows; name 5 sits at x =
            // 200 × 1.2 / 4 = 60, y = 100 × 0.6 = 60. Rows alternate between 0.3 and 0.6 of the
            // height.
            window.width = width * 0.6f / columns
            window.height = height * 0.18f
            window.x = width * ((i % columns) + 0.2f) / columns
            window.y = height * (0.3f + 0.3f * (i / columns % 2))
            windows.addChild(window)
            if (i < plain.size && plain[i].decorated) {
                // Added to fixtures before the loop below, which draws them; its middle is under
                // the window, its lower edge 1.3 window heights below the window's top.
                addFixture("window_decor", window.x + window.width / 2f, window.y + window.height * 1.3f)
            }
        }
        for (fixture in fixtures) {
            val picture = Sprite(getTexture(fixture.textureName))
            picture.name = fixture.textureName
            // A fixture's x is its middle and its y its lower edge.
            picture.x = fixture.x - picture.width / 2f
            picture.y = fixture.y - picture.height
            windows.addChild(picture)
        }
        // Doors are added in rising layer order.
        for (group in lightGroups.sortedBy { it.layer }) {
            for (door in group.doors) {
                door.sprite = Sprite(getTexture("door")).also { it.name = "door" }
                displayObject.addChild(door.sprite)
            }
        }
    }

    override fun update() {
        super.update()
        // The windows follow the sprite every frame; a sprite 300 wide over a 200-wide texture
        // scales them by 1.5.
        windows.x = sprite.x
        windows.y = sprite.y - lift
        windows.scale = sprite.width / sprite.texture.width
        // windows.y is taken from sprite.y before this line, so the sprite and the windows end up
        // lifted by the same amount.
        sprite.y -= lift
        val lighting = landscape.context.lighting
        for (group in lightGroups) {
            for (light in group.lights) {
                // Lit only while the scene's lights are on and the group lights this window at
                // this hour.
                val lit = lighting.isLightOn && group.isLit(light, lighting.hour)
                // A light whose window is not found is skipped; null clears the dark tint.
                getWindow(light.name)?.colorTransform = if (lit) null else UNLIT
            }
            for (door in group.doors) {
                // Doors without a sprite or a position are not moved.
                val doorSprite = door.sprite ?: continue
                val position = door.position ?: continue
                doorSprite.x = position.values[0] - doorSprite.width / 2f
                doorSprite.y = position.values[1] - doorSprite.height
            }
        }
    }

    companion object {
        /** An unlit window light: dark glass. */
        private val UNLIT = floatArrayOf(0.2f, 0.25f, 0.4f, 1f, 0f, 0f, 0f, 0f)
    }

    private class Fixture(val textureName: String, val x: Float, val y: Float)
}
