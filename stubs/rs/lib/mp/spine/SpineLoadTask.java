package rs.lib.mp.spine;

import android.content.res.AssetManager;
import rs.core.task.Task;
import rs.lib.mp.gl.StageView;

/**
 * Stand-in for the skeletal-animation runtime's loader of skeleton files from an archive: it knows
 * no skeleton files, so it makes the stand-in's skeleton (a {@link SpineObject}) of the first file
 * at once and finishes with it.
 */
public class SpineLoadTask extends Task {
    private final String[] skeletons;
    private SpineObject obj;

    public SpineLoadTask(StageView renderer, AssetManager assets, String archivePath, String atlasName, String[] skeletons) {
        this.skeletons = skeletons;
    }

    @Override
    protected void doStart() {
        obj = new SpineObject();
        obj.setSkeleton(skeletons[0]);
        done();
    }

    /** The loaded skeleton, once the task has finished well. */
    public SpineObject getObj() {
        return obj;
    }
}
