package rs.core.task;

import rs.core.event.Event;

/** Tells a task's listeners that the task has finished. */
public class TaskEvent extends Event {

    public static final String FINISH = "finish";

    public TaskEvent() {
        // The event carries no data; read the outcome from the task itself.
        super(FINISH);
    }

    /** Called with a task's finish event. */
    public interface Callback {
        void onEvent(TaskEvent event);
    }
}
