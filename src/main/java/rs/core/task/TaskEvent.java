package rs.core.task;

import rs.core.event.Event;

/** Tells a task's listeners that the task has finished. */
public class TaskEvent extends Event {

    public static final String FINISH = "finish";

    private final Task task;

    public TaskEvent(Task task) {
        super(FINISH);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
