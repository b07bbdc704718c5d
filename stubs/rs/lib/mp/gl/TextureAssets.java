/*
 * Stand-in for the landscape's texture atlases: it knows no image files. Each art name gets a
 * placeholder texture (one solid shape, in a colour that tells it apart, at the size and spot of
 * the art in a 1200 x 800 landscape frame, the town's in a 1600 x 1200 one); unknown names get a
 * grey square.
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
        // The town street, in a 1600 x 1200 frame.
        put("first_line_house_0", 150, 260, 0xD9A066, Shape.RECT, 100, ANY);
        put("first_line_house_1", 150, 260, 0xB5651D, Shape.RECT, 260, ANY);
        put("first_line_house_2", 150, 260, 0xE3C9A8, Shape.RECT, 420, ANY);
        put("first_line_house_3", 150, 260, 0xC97B63, Shape.RECT, 580, ANY);
        put("first_line_house_4", 150, 260, 0xA3B1C2, Shape.RECT, 740, ANY);
        put("first_line_house_5", 150, 260, 0xD8C26A, Shape.RECT, 900, ANY);
        put("first_line_house_6", 150, 260, 0x9E7BB5, Shape.RECT, 1060, ANY);
        put("first_line_house_7", 150, 260, 0x7FA88B, Shape.RECT, 1220, ANY);
        put("first_line_house_8", 150, 260, 0xE08E79, Shape.RECT, 1380, ANY);
        put("gate1", 40, 45, 0x5B4636, Shape.RECT, 180, ANY);
        put("gate2", 40, 45, 0x5B4636, Shape.RECT, 500, ANY);
        put("gate3", 40, 45, 0x5B4636, Shape.RECT, 1200, ANY);
        put("second_line_house_0", 100, 220, 0xC8B89A, Shape.RECT, 60, ANY);
        put("second_line_house_1", 100, 220, 0xB7A487, Shape.RECT, 170, ANY);
        put("second_line_house_2", 100, 220, 0xD1C2A5, Shape.RECT, 280, ANY);
        put("second_line_house_3", 100, 220, 0xA89478, Shape.RECT, 390, ANY);
        put("second_line_house_4", 100, 220, 0xC4AE8E, Shape.RECT, 500, ANY);
        put("second_line_house_5", 100, 220, 0xBCA98F, Shape.RECT, 610, ANY);
        put("second_line_house_6", 100, 220, 0xC8B89A, Shape.RECT, 720, ANY);
        put("second_line_house_7", 100, 220, 0xB7A487, Shape.RECT, 830, ANY);
        put("second_line_house_8", 100, 220, 0xD1C2A5, Shape.RECT, 940, ANY);
        put("second_line_house_9", 100, 220, 0xA89478, Shape.RECT, 1050, ANY);
        put("second_line_house_10", 100, 220, 0xC4AE8E, Shape.RECT, 1160, ANY);
        put("second_line_house_11", 100, 220, 0xBCA98F, Shape.RECT, 1270, ANY);
        put("church", 110, 380, 0xE6E1D3, Shape.TRIANGLE, ANY, ANY);
        put("town_hall", 180, 300, 0xB85C4A, Shape.RECT, 1440, 1026);
        put("GarlandTownhall_1", 170, 8, 0xE8C547, Shape.RECT, 1440, 736);
        put("GarlandTownhall_2", 170, 8, 0x4FC3F7, Shape.RECT, 1440, 736);
        put("cafe", 170, 220, 0xF2D16B, Shape.RECT, 420, ANY);
        put("shop", 160, 200, 0x6BAED6, Shape.RECT, 1340, ANY);
        put("cafeChair1", 14, 20, 0x8D6E63, Shape.RECT, 360, ANY);
        put("cafeChair2", 14, 20, 0x8D6E63, Shape.RECT, 390, ANY);
        put("cafeTable1", 24, 18, 0xFFFFFF, Shape.RECT, 375, ANY);
        put("cafeChair3", 14, 20, 0x8D6E63, Shape.RECT, 450, ANY);
        put("cafeChair4", 14, 20, 0x8D6E63, Shape.RECT, 480, ANY);
        put("cafeTable2", 24, 18, 0xFFFFFF, Shape.RECT, 465, ANY);
        put("orangeTree", 50, 70, 0xF39C12, Shape.OVAL, 1240, ANY);
        put("fruitStall", 50, 30, 0xE74C3C, Shape.RECT, 1440, ANY);
        put("bush1", 40, 25, 0x4E8F3A, Shape.OVAL, 120, ANY);
        put("bush3", 40, 25, 0x4E8F3A, Shape.OVAL, 340, ANY);
        put("fence1", 120, 18, 0x8B5E3C, Shape.RECT, 200, ANY);
        put("thuya1", 22, 60, 0x2F6B3A, Shape.TRIANGLE, 30, ANY);
        put("thuya2", 22, 60, 0x2F6B3A, Shape.TRIANGLE, 60, ANY);
        put("thuya3", 22, 60, 0x2F6B3A, Shape.TRIANGLE, 90, ANY);
        put("thuya7", 22, 60, 0x2F6B3A, Shape.TRIANGLE, 640, ANY);
        put("thuya8", 22, 60, 0x2F6B3A, Shape.TRIANGLE, 670, ANY);
        put("thuya9", 22, 60, 0x2F6B3A, Shape.TRIANGLE, 700, ANY);
        put("signForSale", 26, 30, 0xFFFFFF, Shape.RECT, 880, ANY);
        put("fence10", 100, 18, 0x8B5E3C, Shape.RECT, 600, ANY);
        put("fence11", 100, 18, 0x8B5E3C, Shape.RECT, 960, ANY);
        put("window", 20, 20, 0x2C3E50, Shape.RECT, ANY, ANY);
        put("window_light", 20, 20, 0xFFE066, Shape.RECT, ANY, ANY);
        put("window_decor", 24, 6, 0xD35400, Shape.RECT, ANY, ANY);
        put("door", 22, 44, 0x6D4C41, Shape.RECT, ANY, ANY);
        put("chimney", 14, 26, 0x7F3F2F, Shape.RECT, ANY, ANY);
        put("LegLeft", 8, 44, 0x34495E, Shape.RECT, ANY, ANY);
        put("LegRight", 8, 44, 0x2C3E50, Shape.RECT, ANY, ANY);
        put("Torso", 22, 44, 0x27AE60, Shape.RECT, ANY, ANY);
        put("Head", 18, 20, 0xF0C8A0, Shape.OVAL, ANY, ANY);
        put("HeadLight", 120, 40, 0xFFF3B0, Shape.TRIANGLE, ANY, ANY);
        put("bike_frame", 90, 30, 0xC0392B, Shape.TRIANGLE, ANY, ANY);
        put("wheel", 44, 44, 0x222222, Shape.OVAL, ANY, ANY);
        put("shatun", 18, 4, 0x7F8C8D, Shape.RECT, ANY, ANY);
        put("lamp", 8, 8, 0xFFFFFF, Shape.OVAL, ANY, ANY);
        put("animal", 50, 50, 0x8D6E63, Shape.OVAL, ANY, ANY);
        put("water_bowl", 30, 12, 0x3498DB, Shape.OVAL, ANY, ANY);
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
