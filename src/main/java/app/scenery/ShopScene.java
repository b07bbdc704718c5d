/*
 * Builds a shop scene: a shop actor handed the scene context, plus an orange tree prop and a fruit
 * stall prop, each at 245.
 */
package app.scenery;

import app.scene.BaseScene;

import app.prop.PropActor;

public final class ShopScene extends BaseScene {

    public final ShopActor shop;

    public ShopScene() {
        super();
        shop = new ShopActor("shop", 245f);
        addPart(shop);
        shop.setSceneContext(getSceneContext());
        addPart(new PropActor("orangeTree", 245f));
        addPart(new PropActor("fruitStall", 245f));
    }
}
