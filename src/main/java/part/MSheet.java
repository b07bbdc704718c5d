package part;

import rs.lib.mp.gl.Texture;
import rs.lib.mp.pixi.Sprite;

/**
 * A sheet of water: a mesh that the water shader waves. The fields are the shader's inputs;
 * {@code offset} is how far the surface ripples now.
 */
public class MSheet extends Sprite {

    /**
     * cloneSheet copies these field by field; a new field has to be added there as well.
     */
    public float offset;
    public float offsetY;
    public int period;
    public float amplitude;
    public float waveHeight;
    public float waveLength;
    public float shiftY;
    public float depth;
    public float span;

    public MSheet(Texture texture) {
        super(texture);
    }
}
