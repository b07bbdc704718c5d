package textfit;

import android.graphics.Paint;

/** Finds the text size (pixels) at which a text spans the given width (pixels). */
public final class TextFitter {
    private static final float REFERENCE_SIZE = 100f;

    public String text = "";
    public float width;
    private float textSize = REFERENCE_SIZE;

    public void calculate() {
        Paint paint = new Paint();
        paint.setTextSize(REFERENCE_SIZE);
        float textWidth = paint.measureText(text);
        // Text width grows in proportion to size: 200 px at size 100 gives size 50 for a width of
        // 100; empty text keeps 100.
        textSize = textWidth > 0 ? REFERENCE_SIZE * width / textWidth : REFERENCE_SIZE;
    }

    public float getTextSize() {
        return textSize;
    }
}
