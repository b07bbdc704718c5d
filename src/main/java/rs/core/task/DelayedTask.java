package rs.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits the given milliseconds on the starting thread's looper, then runs its task, and finishes
 * when that task has.
 */
public class DelayedTask extends Task {

    private final long delayMs;
    private final Task task;

    public DelayedTask(long delayMs, Task task) {
        this.delayMs = delayMs;
        this.task = task;
    }

    /** Only waits: finishes the given milliseconds after it starts. */
    public DelayedTask(long delayMs) {
        this(delayMs, new Task());
    }

    @Override
    protected void doStart() {
        // Listens before the wait begins, so the inner task's finish is heard.
        task.onFinishSignal.addOnce(event -> {
            if (task.isSuccess()) {
                done();
            } else {
                // A cancelled inner task also counts as a failure here.
                fail("Delayed task failed: " + task);
            }
            return kotlin.Unit.INSTANCE;
        });
        // The starting thread must have a looper; the delay counts from doStart.
        new Handler(Looper.myLooper()).postDelayed(task::start, delayMs);
    }
}
