package app.actor.command;

import village.CommandQueue;

/**
 * Clears the command queue, removes the actor when it is removable and ends the script.
 */
public class FinishCommand extends ActorCommand {
    private final String description = "finish";

    @Override
    public String describe() {
        return description;
    }

    @Override
    public void update(float dt) {
        // do not update in this command
    }

    @Override
    public void execute() {
        // Clears pending commands first so nothing queued after finish runs; the command itself
        // never calls finish.
        getActor().getCommandQueue().clear();
        if (getActor().removable) {
            getActor().removeActor();
        }
        // The script ends with its queue: what ran it goes on.
        getActor().finish();
    }
}
