/*
 * Stand-in for a texture atlas loaded from a landscape's files (its action icons): it knows no
 * image files. Each name gets a placeholder icon: a round spot in a colour of its own with the
 * name written across it.
 */
package rs.lib.mp.gl;

import android.graphics.Color;
import android.graphics.Typeface;

import rs.lib.mp.pixi.Circle;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.TextField;

public final class TextureAtlas {

    /** The side of an icon, in the atlas's pixels. */
    private static final float SIZE = 96f;
    private static final float TEXT_SIZE = 20f;

    /** The atlas in the given folder of the assets, whose files the stand-in does not read. */
    public TextureAtlas(String path) {
    }

    /** The named texture: a placeholder rectangle in a colour of its own. */
    public Texture getTexture(String name) {
        float hue = (name.hashCode() & 0x7fffffff) % 360;
        int color = Color.HSVToColor(new float[] {hue, 0.6f, 0.55f}) & 0xFFFFFF;
        return new Texture(SIZE, SIZE, color, Texture.Shape.RECT, Float.NaN, Float.NaN);
    }

    public DisplayObject createSprite(String name) {
        Container icon = new Container();
        icon.setName(name);
        Circle spot = new Circle();
        spot.setRadius(SIZE / 2f);
        spot.setX(SIZE / 2f);
        spot.setY(SIZE / 2f);
        float hue = (name.hashCode() & 0x7fffffff) % 360;
        spot.setColor(Color.HSVToColor(new float[] {hue, 0.6f, 0.55f}) & 0xFFFFFF);
        icon.addChild(spot);
        TextField label = new TextField(Typeface.DEFAULT_BOLD, TEXT_SIZE);
        label.setText(name);
        label.setColor(0xFFFFFF);
        label.setX((SIZE - label.getWidth()) / 2f);
        label.setY((SIZE - TEXT_SIZE) / 2f);
        icon.addChild(label);
        return icon;
    }
}
