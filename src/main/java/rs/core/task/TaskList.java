package rs.core.task;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Runs its tasks one after another and finishes when the last one has. Tasks added while the
 * list runs (by an earlier task's finish callback, say) run after the ones already there.
 */
public class TaskList extends Task {

    private final List<Task> tasks = new ArrayList<>();
    private int next;

    public void add(Task task) {
        tasks.add(task);
    }

    @Override
    protected void doStart() {
        runNext();
    }

    private void runNext() {
        // An empty list finishes as soon as it starts.
        if (next == tasks.size()) {
            done();
            return;
        }
        // next moves on before the task starts, so a task that finishes at once starts the next
        // one within this call.
        Task task = tasks.get(next++);
        // Listens before start, so a task that finishes synchronously is still heard.
        task.onFinishSignal.addOnce(event -> {
            onTaskFinished(task);
            return Unit.INSTANCE;
        });
        task.start();
    }

    /** Called when a task of the list finishes; runs the next one. */
    protected void onTaskFinished(Task task) {
        runNext();
    }
}
