/*
 * Stand-in for a GL texture cut from the landscape's atlases: the art is not here, so a texture
 * is one solid placeholder shape of a size and colour, with the spot in the landscape frame where
 * the art would sit (NaN where the art leaves that to the part showing it).
 */
package rs.lib.mp.gl;

public final class Texture {

    public enum Shape { RECT, OVAL, TRIANGLE }

    private final float width;
    private final float height;
    private final int color;
    private final Shape shape;
    private final float centerX;
    private final float bottom;

    public Texture(float width, float height, int color, Shape shape, float centerX, float bottom) {
        this.width = width;
        this.height = height;
        this.color = color;
        this.shape = shape;
        this.centerX = centerX;
        this.bottom = bottom;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }

    public Shape getShape() {
        return shape;
    }

    /** Where the art's middle sits across the landscape frame, or NaN. */
    public float getCenterX() {
        return centerX;
    }

    /** Where the art's lower edge sits down the landscape frame, or NaN. */
    public float getBottom() {
        return bottom;
    }
}
