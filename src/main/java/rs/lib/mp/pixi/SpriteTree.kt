package rs.lib.mp.pixi

import rs.lib.mp.gl.TextureAssets

/** The landscape's pictures by name, each made into a sprite of that name. */
class SpriteTree(private val assets: TextureAssets) {
    /**
     * Every call makes a new sprite, so asking for the same name twice gives two separate sprites.
     */
    operator fun get(name: String): Sprite = Sprite(assets.getTexture(name)).also { it.name = name }
}
