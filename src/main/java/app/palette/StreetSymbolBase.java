package app.palette;

import color.ColorTransformUtil;
import color.ColorUtils;
import random.Ordering;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TapEvent;
import street.StreetLife;
import symbol.SymbolActor;
import symbol.SymbolArt;

/**
 * A vehicle of the street: its art stands with its origin at [offset] (the middle of its bottom on
 * the road), its body ("cabin") takes its colour, the accent a highlight, and a driver, one of its
 * figure clips, sits in it. When the street adds it, it applies its variant and colours and plays
 * one of its clips; a tap is answered with a clip, or the vehicle's own reaction sound.
 */
public class StreetSymbolBase extends SymbolActor {

    /**
     * Empty by default, so a vehicle without clips or figures plays nothing and has no driver.
     */
    private String[] clipNames = new String[0];
    private String[] figureNames = new String[0];
    private final float[] colorTransform = ColorTransformUtil.identity();
    private final float[] bodyTransform = ColorTransformUtil.identity();
    private final float[] accentTransform = ColorUtils.INSTANCE.createHighlightTransform(0.5f);
    private float offsetX;
    private float offsetY;
    private float artScaleX = 1f;
    private float artScaleY = 1f;
    private float sizeWidth;
    private float sizeHeight;
    private String figureName;
    /**
     * 0 until the first tap.
     */
    private int result;

    public StreetSymbolBase(StreetLife streetLife, String name) {
        super(streetLife, name, 1f);
    }

    public String[] getClipNames() {
        return clipNames;
    }

    public void setClipNames(String[] clipNames) {
        this.clipNames = clipNames;
    }

    public String[] getFigureNames() {
        return figureNames;
    }

    public void setFigureNames(String[] figureNames) {
        this.figureNames = figureNames;
    }

    /** The driver's figure clip, once the street has added the vehicle. */
    public String getFigureName() {
        return figureName;
    }

    public float[] getColorTransform() {
        return colorTransform;
    }

    public float[] getBodyTransform() {
        return bodyTransform;
    }

    public float[] getAccentTransform() {
        return accentTransform;
    }

    /** Where the art's origin is: x from its left edge, y (negative) from its bottom up to its top. */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** The scale of the art's own units to the street's. */
    public void setScale(float x, float y) {
        artScaleX = x;
        artScaleY = y;
    }

    /** The size of the vehicle's part that takes taps, in street units. */
    public void setSize(float width, float height) {
        sizeWidth = width;
        sizeHeight = height;
    }

    /** How the last tap went: 1 when it pleased, 0 when it hurt. */
    public int getResult() {
        return result;
    }

    @Override
    public void doStageAdded() {
        super.doStageAdded();
        Container art = getContainer();
        // Offset (40, -30) draws the art at (-40, -30), so its point 40 right and 30 down from its
        // top-left sits on the actor's origin.
        art.setX(-offsetX);
        art.setY(offsetY);
        if (figureNames.length > 0) {
            // The driver is picked once per stage add, evenly among the figures.
            figureName = figureNames[Ordering.INSTANCE.nextInt(figureNames.length)];
            Sprite figure = SymbolArt.figure(figureName);
            // Without a cabin, the driver goes straight into the art.
            DisplayObject cabin = art.getChildByName("cabin");
            ((Container) (cabin != null ? cabin : art)).addChild(figure);
        }
        // These run before the hit area is set, so getWidth below measures the art as the variant
        // and driver left it.
        applyVariant();
        applyColors();
        // Without a set size, the tap area takes the art's width and height -offsetY; an offset y
        // of -30 gives 30.
        float tapWidth = sizeWidth > 0 ? sizeWidth : getWidth();
        float tapHeight = sizeHeight > 0 ? sizeHeight : -offsetY;
        // Centred on x and rising from the origin: a 80 by 30 area gives (-40, -30, 80, 30).
        setHitRect(new Rectangle(-tapWidth / 2f, -tapHeight, tapWidth, tapHeight));
        // Each stage add plays one clip when the vehicle has any.
        playClip();
    }

    /** Shows the vehicle's variant. */
    public void applyVariant() {
    }

    /** Colours the body with the vehicle's colour. */
    public void applyColors() {
        // The body tint follows the current colour on every call.
        ColorTransformUtil.INSTANCE.tint(bodyTransform, getColor());
        // Copies 8 values, so both arrays must hold at least 8.
        System.arraycopy(ColorTransformUtil.identity(), 0, colorTransform, 0, 8);
        DisplayObject cabin = getContainer().getChildByName("cabin");
        // A vehicle without a cabin keeps its art untinted.
        if (cabin != null) {
            applyBodyColor(cabin);
        }
    }

    public void applyBodyColor(DisplayObject dob) {
        dob.setColorTransform(bodyTransform);
    }

    public void playSound(String name, float volume) {
        getStreetLife().playSound(name, volume);
    }

    private void playClip() {
        if (clipNames.length > 0) {
            // Clip names are played as sound names, at full volume.
            playSound(clipNames[Ordering.INSTANCE.nextInt(clipNames.length)], 1f);
        }
    }

    @Override
    public void doTap(TapEvent event) {
        // An even coin, set before the base tap handling runs, so getResult already holds this
        // tap's outcome there.
        result = Ordering.INSTANCE.nextBoolean() ? 1 : 0;
        super.doTap(event);
    }

    /** The vehicle's answer to a tap: one of its clips. */
    @Override
    public void playReactionSound() {
        playClip();
    }
}
