/*
 * Pairs a fixed texture with a size that can be changed later, which stretches the texture.
 */
package rs.lib.mp.pixi;

import rs.lib.mp.gl.Texture;

/** A display object showing a texture, stretched to its width and height. */
public class Sprite extends DisplayObject {

    private final Texture texture;
    private float width;
    private float height;

    public Sprite(Texture texture) {
        this.texture = texture;
        // The size starts as the texture's own. For example, a 64 by 32 texture gives a sprite 64
        // wide and 32 high. The texture cannot be null.
        width = texture.getWidth();
        height = texture.getHeight();
    }

    public Texture getTexture() {
        return texture;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
