package rs.core.task;

import java.util.HashSet;
import java.util.Set;

/**
 * A task made of subtasks that {@link #doInit()} adds when the task starts. They run one after
 * another, the "successive" order that the app asks for. When a critical subtask does not succeed,
 * the composite fails and the subtasks after it do not run.
 */
public abstract class CompositeTask extends TaskList {

    private final Set<Task> critical = new HashSet<>();

    /** Adds the subtasks; runs when the task starts. */
    protected abstract void doInit();

    /**
     * order is not read; subtasks always run in the order they were added.
     */
    public void add(Task task, boolean isCritical, String order) {
        if (isCritical) {
            critical.add(task);
        }
        add(task);
    }

    @Override
    protected void doStart() {
        // Subtasks must be in place before the list starts; an empty list finishes at once.
        doInit();
        super.doStart();
    }

    @Override
    protected void onTaskFinished(Task task) {
        // A non-critical subtask that fails lets the next one run.
        if (critical.contains(task) && !task.isSuccess()) {
            fail("Subtask failed: " + task);
            return;
        }
        super.onTaskFinished(task);
    }
}
