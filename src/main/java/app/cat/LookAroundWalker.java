package app.cat;

import app.lang.Action;
import app.lang.ActionFactory;
import app.lang.Unit;

import app.random.AnimationScheduler;

import app.function.Callback;

import village.RandomRepeatScript;
import village.ScriptSpineActor;

public final class LookAroundWalker extends RandomRepeatScript {

    public LookAroundWalker() {
        setThreshold(0.8f);
    }

    @Override
    protected void onSetup() {}

    @Override
    protected void startBehavior() {
        // Each follow-up has the same weight
        AnimationScheduler.instance.runWeighted(new Action[]{
                ActionFactory.create(0.2f, (Callback) () -> switchToTail(this)),
                ActionFactory.create(0.2f, (Callback) () -> lookAtFace(this)),
                ActionFactory.create(0.2f, (Callback) () -> lookAround(this)),
                ActionFactory.create(0.2f, (Callback) () -> switchToSniff(this))});
    }

    private static Unit switchToSniff(LookAroundWalker walker) {
        // Hands control to a new script instead of only playing a track.
        ScriptSpineActor.startScript(walker, new SniffWalker(), null, 2, null);
        return Unit.INSTANCE;
    }

    private static Unit lookAround(LookAroundWalker walker) {
        ScriptSpineActor.playTrack(walker, "walk/tracks/look_around", false, false, 6, null);
        return Unit.INSTANCE;
    }

    private static Unit lookAtFace(LookAroundWalker walker) {
        ScriptSpineActor.playTrack(walker, "walk/tracks/look_face", false, false, 6, null);
        return Unit.INSTANCE;
    }

    private static Unit switchToTail(LookAroundWalker walker) {
        ScriptSpineActor.startScript(walker, new TailWalker(), null, 2, null);
        return Unit.INSTANCE;
    }


}
