/*
 * Builds a cafe scene from a cafe actor plus chair and table props, each created with 245.
 */
package app.scenery;

import app.scene.BaseScene;

import app.prop.PropActor;

public final class CafeScene extends BaseScene {

    public CafeActor cafe;

    public CafeScene() {
        super();
        cafe = new CafeActor("cafe", 245.0f);
        addPart(cafe);
        // Only the cafe actor is handed the scene context here; the props are added with the name
        // and 245 value alone.
        cafe.setSceneContext(getSceneContext());
        addPart(new PropActor("cafeChair1", 245f));
        addPart(new PropActor("cafeChair2", 245f));
        addPart(new PropActor("cafeTable1", 245f));
        addPart(new PropActor("cafeChair3", 245f));
        addPart(new PropActor("cafeChair4", 245f));
        addPart(new PropActor("cafeTable2", 245f));
    }
}
