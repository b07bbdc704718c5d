package app.actor.command;

import village.CommandQueue;

/**
 * Clears the command queue and removes the actor when it is removable.
 */
public class FinishCommand extends ActorCommand {
    private final String description = "finish";

    @Override
    public String describe() {
        return description;
    }

    @Override
    public void doUpdate(float dt) {
        // do not update in this command
    }

    @Override
    public void doStart() {
        // Clears pending commands first so nothing queued after finish runs; the command itself
        // never calls finish.
        CommandQueue.clearDefault(getActor().getCommandQueue(), null, 1, null);
        if (getActor().removable) {
            getActor().removeActor();
        }
    }
}
