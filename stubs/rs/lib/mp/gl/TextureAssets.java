/*
 * Stand-in for the landscape's texture atlases: it knows no image files. Each art name gets a
 * placeholder texture (one solid shape, in a colour that tells it apart, at the size and spot of
 * the art in a 1200 x 800 landscape frame); unknown names get a grey square.
 */
package rs.lib.mp.gl;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.gl.Texture.Shape;

public final class TextureAssets {

    private static final float ANY = Float.NaN;
    private static final Map<String, Texture> PLACEHOLDERS = new HashMap<>();

    static {
        put("sky", 1200, 800, 0x8EC5EA, Shape.RECT, ANY, ANY);
        put("hill1", 900, 150, 0x9DBB86, Shape.OVAL, 300, ANY);
        put("hill2", 1000, 120, 0x88AD74, Shape.OVAL, 850, ANY);
        put("hill3", 1400, 80, 0x7A9F66, Shape.OVAL, 600, ANY);
        put("firs", 240, 230, 0x2E5E3E, Shape.TRIANGLE, 1010, ANY);
        put("fence", 900, 22, 0x8B5E3C, Shape.RECT, 450, ANY);
        put("house", 220, 170, 0xC0504D, Shape.RECT, ANY, ANY);
        put("house_ground_cover", 360, 30, 0xA3B86C, Shape.OVAL, 385, 610);
        put("garland_mc", 200, 8, 0xE8C547, Shape.RECT, 385, 470);
        put("newyearTree", 90, 150, 0x1E7A46, Shape.TRIANGLE, ANY, ANY);
        put("well_rocks", 90, 35, 0x8C8C8C, Shape.OVAL, 760, ANY);
        put("pond_bottom", 400, 45, 0x6D7F4F, Shape.OVAL, 330, ANY);
        put("pond_top", 340, 14, 0x5D8A5A, Shape.OVAL, 330, 612);
        put("ground", 1200, 10, 0x9CC46B, Shape.RECT, ANY, ANY);
        put("road", 1200, 20, 0xC2A878, Shape.RECT, ANY, ANY);
        put("ground_front", 1200, 74, 0x6E9B4A, Shape.RECT, ANY, 800);
        put("landscape/foreground/burdocks2", 260, 140, 0x3F6E35, Shape.OVAL, ANY, 830);
        put("cloud", 170, 50, 0xFFFFFF, Shape.OVAL, ANY, ANY);
        put("balloon", 34, 44, 0xE04E4E, Shape.OVAL, ANY, ANY);
        put("bird", 16, 7, 0x333333, Shape.TRIANGLE, ANY, ANY);
    }

    private static void put(String name, float width, float height, int color, Shape shape, float centerX, float bottom) {
        PLACEHOLDERS.put(name, new Texture(width, height, color, shape, centerX, bottom));
    }

    private final Texture plain = new Texture(1, 1, 0xFFFFFF, Shape.RECT, ANY, ANY);

    /** The plain white texture, for meshes that colour themselves. */
    public Texture getTexture() {
        return plain;
    }

    public Texture getTexture(String name) {
        Texture texture = PLACEHOLDERS.get(name);
        return texture != null ? texture : new Texture(100, 100, 0x999999, Shape.RECT, ANY, ANY);
    }
}
