package app.actor.command;

import events.EventBus;

import rs.core.MpLoggerKt;

import village.CommandQueue;

/**
 * Announces "disappear", clears the command queue, removes the actor when it is removable
 * and marks the landscape actor as exited.
 */
public final class GoneCommand extends ActorCommand {
    private final String description = "gone";
    private boolean removeOnExit = true;

    @Override
    public String describe() {
        return this.description;
    }

    @Override
    public void execute() {
        // Logged by spine actor name for tracing when actors leave.
        MpLoggerKt.p("CommandGone for " + getActor().getSpineActor().getName());
        // Listeners hear "disappear" before the queue is cleared and the actor removed, while the
        // actor is still intact.
        getActor().getActivityController().dispatch(new EventBus.Event("disappear", getActor()));
        // Clearing drops any commands queued after this one, so nothing runs once the actor is
        // gone.
        getActor().getCommandQueue().clear();
        if (this.removeOnExit && getActor().removable) {
            getActor().removeActor();
        }
        // Marked exited even when the actor is kept because it is not removable.
        getActor().getLandscapeActor().exited();
    }
}
