/*
 * Repeating cat script with threshold 0.99 that only plays the sniff walk track when its behavior
 * starts.
 */
package app.cat;

import village.RandomRepeatScript;
import village.ScriptSpineActor;

public final class SniffWalker extends RandomRepeatScript {

    public SniffWalker() {
        setThreshold(0.99f);
    }

    @Override
    protected void onSetup() {
    }

    @Override
    protected void startBehavior() {
        playTrack("walk/tracks/sniff");
    }
}
