package rs.core.task;

import landscape.LoadResult;

/**
 * Loads a landscape's user interface once the landscape itself has loaded. The UI here has no
 * files of its own, so the task finishes at once: with success when the landscape loaded, with
 * the landscape's error when it did not.
 */
public class LoadUiTask extends Task {

    private final LoadResult result;

    public LoadUiTask(LoadResult result) {
        this.result = result;
    }

    @Override
    protected void doStart() {
        // Finishes within start, so a listener added after start hears nothing.
        if (result.isSuccess()) {
            done();
        } else {
            fail(result.getError());
        }
    }
}
