/*
 * Keeps the cat still: setup enables debug, switches off inertia and stops motion, while update
 * and behavior do nothing.
 */
package app.cat;

import landscape.spine.SpineActor;

public final class StillWalker extends CatScript {

    @Override
    protected void onUpdate() {}

    @Override
    protected void startBehavior() {}

    @Override
    protected void onSetup() {
        setDebugEnabled(true);
        getMotionState().setInertiaMode(SpineActor.InertiaMode.NO_INERTIA);
        stopActorMotion();
    }

}
