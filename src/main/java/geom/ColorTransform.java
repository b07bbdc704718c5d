package geom;

/**
 * A colour to multiply a colour transform by: red, green, blue and alpha multipliers, in the
 * layout of the transforms (four multipliers, then four offsets, here 0).
 */
public class ColorTransform {
    private final float[] values;

    public ColorTransform(float red, float green, float blue, float alpha) {
        // Eight values: four multipliers, then four offsets that stay zero.
        values = new float[]{red, green, blue, alpha, 0f, 0f, 0f, 0f};
    }

    /** The colour's red, green and blue multipliers, with the alpha. */
    public ColorTransform(Transform rgb, float alpha) {
        // Only the first three of rgb's values are read; its alpha is replaced.
        this(rgb.values[0], rgb.values[1], rgb.values[2], alpha);
    }

    /** The multipliers: red, green, blue and alpha first. */
    public float[] channels() {
        // All three getters return this same array, not a copy, so writing to it changes the
        // transform.
        return values;
    }

    public float[] getValues() {
        return values;
    }

    public float[] getData() {
        return values;
    }
}
