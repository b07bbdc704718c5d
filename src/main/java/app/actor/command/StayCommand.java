package app.actor.command;

import landscape.spine.ActorTrackData;

/**
 * Shows the actor looping the "stand" animation, or "walk/stay" when there is no "stand".
 * Finishes right away unless it is infinite.
 */
public final class StayCommand extends ActorCommand {
    private final boolean infinite;
    private final String description;

    public StayCommand(boolean infinite) {
        this.infinite = infinite;
        this.description = "stay(infinite=" + infinite + ")";
    }

    @Override
    public String describe() {
        return this.description;
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void execute() {
        getActor().getLandscapeActor().setVisible(true);
        // Track 0 loops "stand" when the skeleton has it, otherwise "walk/stay"; the looping flag
        // keeps it playing after start.
        getActor().getTrackQueue().setAnimation(0, new ActorTrackData(getActor().getSpineObject().getState().hasAnimation("stand") ? "stand" : "walk/stay", true));
        // An infinite stay never finishes, so commands queued after it only run once something
        // else ends it.
        if (this.infinite) {
            return;
        }
        finish();
    }
}
