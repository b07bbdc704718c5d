/*
 * Assembles the first line house scene: a house actor that is given the scene's context, followed
 * by bush, fence and thuya props, each created with 245.
 */
package app.scenery;

import app.scene.BaseScene;

import app.prop.PropActor;

public final class FirstLineScene extends BaseScene {

    public final FirstLineHouse house;

    public FirstLineScene() {
        super();
        house = new FirstLineHouse("first_line_house_1", 245f);
        addPart(house);
        // setSceneContext runs after addPart, so the house is already part of the scene when it
        // receives the context.
        house.setSceneContext(getSceneContext());
        addPart(new PropActor("bush1", 245f));
        addPart(new PropActor("bush3", 245f));
        addPart(new PropActor("fence1", 245f));
        addPart(new PropActor("thuya1", 245f));
        addPart(new PropActor("thuya2", 245f));
        addPart(new PropActor("thuya3", 245f));
        addPart(new PropActor("thuya7", 245f));
        addPart(new PropActor("thuya8", 245f));
        addPart(new PropActor("thuya9", 245f));
    }
}
