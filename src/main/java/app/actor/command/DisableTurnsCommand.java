/*
 * Copies one boolean into the actor's interrupted flag and completes in the same step it runs.
 */
package app.actor.command;

/**
 * Sets whether the actor's automatic turns are disabled, then finishes.
 */
public final class DisableTurnsCommand extends ActorCommand {
    private final boolean disabled;
    private final String description;

    public DisableTurnsCommand(boolean disabled) {
        this.disabled = disabled;
        this.description = "disableTurns(" + disabled + ")";
    }

    @Override
    public String describe() {
        return this.description;
    }

    @Override
    public void execute() {
        // Calling finish right here means the command never waits for an update.
        getActor().setInterrupted(this.disabled);
        finish();
    }
}
