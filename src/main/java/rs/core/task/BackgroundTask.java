package rs.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@link #doRun()} on the given background thread and finishes on the thread that started
 * it, with an error when doRun threw.
 */
public abstract class BackgroundTask extends Task {

    private final Handler thread;

    protected BackgroundTask(Handler thread) {
        this.thread = thread;
    }

    /** The work, run on the background thread. */
    protected abstract void doRun();

    @Override
    protected void doStart() {
        // Made on the starting thread, which must have a looper.
        Handler starter = new Handler(Looper.myLooper());
        thread.post(() -> {
            try {
                doRun();
                starter.post(this::done);
            } catch (RuntimeException e) {
                // Only runtime exceptions become a failure.
                starter.post(() -> fail(e.toString()));
            }
        });
    }
}
