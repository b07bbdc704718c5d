package symbol;

import java.util.ArrayList;
import java.util.List;

import android.content.res.Resources;
import color.ColorUtils;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.TapEvent;
import street.StreetLife;

/**
 * Something that goes along the street, drawn from its symbol's art ({@link #getContainer()}, with an
 * optional "image" and "shadow"): its colour, its size on the street (within its limits), the
 * rectangle that takes taps, and things it is doing (idling, saying a phrase) that end at a time.
 * The street adds it ({@link #doStageAdded()}), ticks it with the street's time and hands it taps.
 */
public class SymbolActor extends Container {

    private final StreetLife streetLife;
    private final Container container;
    private DisplayObject image;
    private DisplayObject shadow;
    /**
     * -1 cannot be a 0xRRGGBB value, so marking "none" with it never clashes with white
     * (0xFFFFFF).
     */
    private int color = -1;
    private Resources resources;
    private float width;
    private float height;
    /**
     * Unlimited by default, so the street length is just the width times the scale.
     */
    private float widthLimit = Float.MAX_VALUE;
    private float heightLimit = Float.MAX_VALUE;
    private Rectangle hitRect;
    /** The street time each thing being done ends at. */
    private final List<Long> pending = new ArrayList<>();

    public SymbolActor(StreetLife streetLife, String name, float scale) {
        this.streetLife = streetLife;
        setName(name);
        setScale(scale);
        container = SymbolArt.build(name);
        addChild(container);
        image = container.getChildByName("image");
        shadow = container.getChildByName("shadow");
    }

    public StreetLife getStreetLife() {
        return streetLife;
    }

    /** The symbol's art. */
    public Container getContainer() {
        return container;
    }

    public DisplayObject getImage() {
        return image;
    }

    public DisplayObject getShadow() {
        return shadow;
    }

    /** The body colour, 0xRRGGBB, or -1 before one is chosen. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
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

    public void setWidthLimit(float widthLimit) {
        this.widthLimit = widthLimit;
    }

    public void setHeightLimit(float heightLimit) {
        this.heightLimit = heightLimit;
    }

    /** How much of the street the symbol takes: its width, at most its width limit. */
    public float getStreetLength() {
        // Example: width 300, limit 250 and scale 0.5 give 125.
        return Math.min(width, widthLimit) * getScale();
    }

    /** How tall the symbol stands: its height, at most its height limit. */
    public float getStreetHeight() {
        return Math.min(height, heightLimit) * getScale();
    }

    public Rectangle getHitRect() {
        return hitRect;
    }

    public void setHitRect(Rectangle hitRect) {
        this.hitRect = hitRect;
    }

    /** Whether the point of the symbol's own space takes a tap. */
    public boolean hits(float x, float y) {
        // Points on the edges count as hits; with no hit rectangle, nothing is hit.
        return hitRect != null && x >= hitRect.x && x <= hitRect.x + hitRect.width
                && y >= hitRect.y && y <= hitRect.y + hitRect.height;
    }

    /** The street has added the symbol: its image takes the symbol's colour. */
    public void doStageAdded() {
        // The tint is applied only here, so a colour set after the symbol is added shows only if
        // this runs again; with no image, or a colour of -1, nothing is tinted.
        if (image != null && color != -1) {
            image.setColorTransform(ColorUtils.INSTANCE.createTintTransform(color));
        }
    }

    /**
     * dispose is final, so subclasses hook in here; an override that skips super keeps its pending
     * end times.
     */
    public void doDispose() {
        pending.clear();
    }

    public final void dispose() {
        doDispose();
        if (getParent() != null) {
            // Detaches the symbol from its parent after doDispose has cleared the pending end
            // times.
            getParent().removeChild(this);
        }
    }

    /** Ends what is due by the street time; an idle that ends calls {@link #onIdle()}. */
    public void tick(long time) {
        // Iterates a copy because ends are removed inside the loop, and onIdle may start a new
        // idle.
        for (Long end : new ArrayList<>(pending)) {
            if (end <= time) {
                // The boxed Long selects remove(Object), which takes out one equal end time rather
                // than an index.
                pending.remove(end);
                // Called once for each idle that ends, so two ends due in the same tick call it
                // twice.
                onIdle();
            }
        }
    }

    /** How many things the symbol is doing. */
    public int pendingCount() {
        return pending.size();
    }

    /** Idles for two to five seconds from the street time. */
    public void startIdle(long time) {
        // Example: at street time 10000 the idle ends between 12000 and 15000.
        pending.add(time + 2000 + (long) (Math.random() * 3000));
    }

    /** An idle has ended. */
    public void onIdle() {
    }

    /** Says the phrase (its sound) at the volume. */
    public void say(String phrase, float volume) {
        // The phrase is the name of the sound to play.
        streetLife.playSound(phrase, volume);
    }

    /** The symbol's baby, if it carries one, says something. */
    public void playBabyPhrase() {
    }

    /** Answers a tap with its reaction sound. */
    public void doTap(TapEvent event) {
        playReactionSound();
    }

    /** The sound that answers a tap: the baby's phrase, for a symbol that has none of its own. */
    public void playReactionSound() {
        playBabyPhrase();
    }
}
