package rs.lib.mp.pixi;

/** A rectangle of one colour that holds other objects, drawn over it. */
public class ColorRect extends Container {
    private final RectShape face = new RectShape();

    public ColorRect() {
        // The face is the first child, so children added later draw over it.
        addChild(face);
    }

    /**
     * Size and colour are the face's own, read and set through it.
     */
    public float getWidth() {
        return face.getWidth();
    }

    public void setWidth(float width) {
        face.setWidth(width);
    }

    public float getHeight() {
        return face.getHeight();
    }

    public void setHeight(float height) {
        face.setHeight(height);
    }

    /** 0xRRGGBB. */
    public int getColor() {
        return face.getColor();
    }

    public void setColor(int color) {
        face.setColor(color);
    }
}
