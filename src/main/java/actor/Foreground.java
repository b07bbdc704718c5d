package actor;

import app.prop.PropActor;

/** Plants in front of everything, at the bottom of the frame between minX and maxX. */
public class Foreground extends PropActor {

    public String textureName;
    public float minX;
    public float minY;
    public float maxX;

    public Foreground(String name) {
        super(name, 0f);
    }

    @Override
    protected String getTextureName() {
        return textureName;
    }

    @Override
    public void update() {
        // Centres the plants between minX and maxX before the base class lays them out with that
        // offset.
        offsetX = (minX + maxX) / 2f;
        super.update();
    }
}
