package yo.lib.mp.gl.landscape.actor;

import landscape.LandscapeView;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/** Something that lives in a landscape view's world, drawn as its content. */
public class LandscapeActor extends Container {

    private final LandscapeView landscapeView;

    public LandscapeActor(LandscapeView landscapeView, DisplayObject content) {
        this.landscapeView = landscapeView;
        addChild(content);
    }

    public LandscapeView getLandscapeView() {
        return landscapeView;
    }
}
