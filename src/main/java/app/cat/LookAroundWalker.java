/*
 * A repeating cat script that hands the scheduler four weighted follow-ups each time its behavior
 * starts. Two of them push another script, TailWalker or SniffWalker, and two play a look track on
 * the current actor. The threshold set in the constructor is the only tuning it applies.
 */
package app.cat;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import v4.AnimationScheduler;

import kotlin.jvm.functions.Function0;

import village.RandomRepeatScript;
import village.ScriptSpineActor;

public final class LookAroundWalker extends RandomRepeatScript {

    public LookAroundWalker() {
        // Sets the repeat threshold to 0.8, lower than SniffWalker's 0.99 and TailWalker's 0.9.
        setThreshold(0.8f);
    }

    @Override
    protected void onSetup() {}

    @Override
    protected void startBehavior() {
        // Each follow-up has the same weight
        AnimationScheduler.INSTANCE.schedule(new Pair[]{
                TuplesKt.to(0.2f, (Function0<Unit>) () -> switchToTail(this)),
                TuplesKt.to(0.2f, (Function0<Unit>) () -> lookAtFace(this)),
                TuplesKt.to(0.2f, (Function0<Unit>) () -> lookAround(this)),
                TuplesKt.to(0.2f, (Function0<Unit>) () -> switchToSniff(this))});
    }

    /**
     * Each helper is static, takes the walker as an argument and returns Unit.INSTANCE, so the
     * lambdas above satisfy Function0<Unit> for the scheduler.
     */
    private static Unit switchToSniff(LookAroundWalker walker) {
        walker.addScript(new SniffWalker());
        return Unit.INSTANCE;
    }

    private static Unit lookAround(LookAroundWalker walker) {
        walker.playTrack("walk/tracks/look_around");
        return Unit.INSTANCE;
    }

    private static Unit lookAtFace(LookAroundWalker walker) {
        walker.playTrack("walk/tracks/look_face");
        return Unit.INSTANCE;
    }

    private static Unit switchToTail(LookAroundWalker walker) {
        walker.addScript(new TailWalker());
        return Unit.INSTANCE;
    }


}
