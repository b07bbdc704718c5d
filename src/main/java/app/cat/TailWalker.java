/*
 * Repeating cat script with threshold 0.9 whose behavior only plays the tail walk track.
 */
package app.cat;

import village.RandomRepeatScript;
import village.ScriptSpineActor;

public final class TailWalker extends RandomRepeatScript {

    public TailWalker() {
        setThreshold(0.9f);
    }

    @Override
    protected void onSetup() {
    }

    @Override
    protected void startBehavior() {
        playTrack("walk/tracks/tail");
    }
}
