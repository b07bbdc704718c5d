/*
 * Waits for the landscape door, polling it on every update and finishing on the first frame it
 * reports ready.
 */
package app.actor.command;

/**
 * Finishes once the landscape door is ready.
 */
public final class WaitDoorCommand extends ActorCommand {
    private final String description = "waitDoor";

    @Override
    public String describe() {
        return this.description;
    }

    @Override
    public void update(float dt) {
        if (getActor().getLandscapeContext().getDoor().isReady()) {
            finish();
        }
    }

    @Override
    public void execute() {
    }
}
