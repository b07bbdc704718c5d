/*
 * Builds the scene for house 4: its actor, which also receives the scene context, plus a sale sign
 * and two fence props, all at 245.
 */
package app.scenery;

import app.scene.BaseScene;

import app.prop.PropActor;

public final class House4Scene extends BaseScene {

    public House4Actor house;

    public House4Scene() {
        super();
        house = new House4Actor("first_line_house_4", 245.0f);
        addPart(house);
        house.setSceneContext(getSceneContext());
        addPart(new PropActor("signForSale", 245f));
        addPart(new PropActor("fence10", 245f));
        addPart(new PropActor("fence11", 245f));
    }
}
