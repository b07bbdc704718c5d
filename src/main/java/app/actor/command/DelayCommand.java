/*
 * Counts the delay down from frame updates, not from a clock, and finishes once it reaches zero or
 * is forced. Execute starts nothing, so only update or force can end it.
 */
package app.actor.command;

/**
 * Waits for the given number of milliseconds, scaled by the actor's unit scale.
 */
public final class DelayCommand extends ActorCommand {

    private long remainingMillis;
    private final String description;

    public DelayCommand(long millis) {
        remainingMillis = millis;
        description = "delay(" + millis + "ms)";
    }

    @Override
    public String describe() {
        return description;
    }

    @Override
    public void update(float dt) {
        int deltaMs = (int) (dt * getActor().getUnitScale() * 1000f);
        // Each frame takes off at most 50 ms, so a long frame stretches the delay. For example, dt
        // 0.2 s at scale 1 gives 200 ms, and only 50 is subtracted.
        remainingMillis -= Math.min(50, deltaMs);
        if (remainingMillis <= 0) {
            finish();
        }
    }

    @Override
    public void force() {
        super.force();
        remainingMillis = 0;
        finish();
    }

    @Override
    public void execute() {
    }
}
