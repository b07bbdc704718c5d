package app.actor.command;

/**
 * Extracts the actor from AI control, then finishes.
 */
public final class ExtractAiCommand extends ActorCommand {
    private final String description = "extractAI";

    @Override
    public String describe() {
        return this.description;
    }

    @Override
    public void execute() {
        // Finishes in the same call, since extraction needs no waiting.
        getActor().extractAI();
        finish();
    }
}
