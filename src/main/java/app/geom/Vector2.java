package app.geom;

/** The vector under the name the arena imports; it is {@link geom.Vector2}. */
public class Vector2 extends geom.Vector2 {

    public Vector2(float x, float y) {
        // Adds nothing; the coordinates go straight to geom.Vector2's constructor.
        super(x, y);
    }
}
