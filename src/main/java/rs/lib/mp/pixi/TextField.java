/*
 * Keeps a line of text with a paint that holds its typeface and size; the width is measured from
 * the current text each time.
 */
package rs.lib.mp.pixi;

import android.graphics.Paint;
import android.graphics.Typeface;

/** A line of text; the node's position is the text's top-left corner. */
public class TextField extends DisplayObject {

    /**
     * The paint holds the size and typeface, so the getters read them back from it. The colour is
     * kept in its own field and is not given to the paint here.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int color;

    public TextField(Typeface typeface, float size) {
        paint.setTypeface(typeface);
        paint.setTextSize(size);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return paint.getTextSize();
    }

    public void setSize(float size) {
        paint.setTextSize(size);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    /**
     * Measured on each call, so it follows changes to both the text and the size.
     */
    public float getWidth() {
        return paint.measureText(text);
    }

    /**
     * The text size, not the measured height of the glyphs.
     */
    public float getHeight() {
        return paint.getTextSize();
    }
}
