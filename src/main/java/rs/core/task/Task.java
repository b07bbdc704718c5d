package rs.core.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.core.event.Signal;

/**
 * A unit of work that starts once and finishes once, with success, with an error or cancelled.
 * This base finishes as soon as it starts; subclasses do their work in {@link #doStart()} and
 * call {@link #done()} or {@link #fail(String)} when it is over.
 */
public class Task {

    public final Signal<TaskEvent> onFinishSignal = new Signal<>();

    private Function1<? super TaskEvent, Unit> onFinishCallbackFun;
    private TaskEvent.Callback onFinishCallback;
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private String error;

    public final void start() {
        // A second start does nothing; doStart runs at most once.
        if (started) {
            return;
        }
        started = true;
        doStart();
    }

    protected void doStart() {
        done();
    }

    protected final void done() {
        finish();
    }

    protected final void fail(String message) {
        error = message;
        finish();
    }

    public final void cancel() {
        // Cancelling a finished task leaves its outcome as it was.
        if (finished) {
            return;
        }
        // A cancelled task is never a success, whether or not it has an error.
        cancelled = true;
        finish();
    }

    private void finish() {
        if (finished) {
            return;
        }
        // Set before the listeners run, so a finish called from a listener returns at once and
        // they are told only once.
        finished = true;
        TaskEvent event = new TaskEvent();
        // Listeners are told in this order: the function callback, the interface callback, then
        // the signal.
        if (onFinishCallbackFun != null) {
            onFinishCallbackFun.invoke(event);
        }
        if (onFinishCallback != null) {
            onFinishCallback.onEvent(event);
        }
        onFinishSignal.dispatch(event);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        // A task that has not finished, was cancelled, or has an error is not a success.
        return finished && !cancelled && error == null;
    }

    public Function1<? super TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> callback) {
        onFinishCallbackFun = callback;
    }

    public TaskEvent.Callback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(TaskEvent.Callback callback) {
        onFinishCallback = callback;
    }
}
