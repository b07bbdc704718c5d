/*
 * Stand-in for the loader of a texture atlas from a landscape's files: the art is not here, so it
 * reads no files and hands over the placeholder atlas (see rs.lib.mp.gl.TextureAtlas) as soon as
 * it starts.
 */
package rs.lib.mp.pixi;

import rs.core.task.Task;
import rs.lib.mp.gl.StageView;
import rs.lib.mp.gl.TextureAtlas;

public class AtlasLoader extends Task {

    private final String path;
    private TextureAtlas atlas;

    /** Loads the atlas at the path of the assets, at the texture scale given. */
    public AtlasLoader(StageView renderer, String path, int scale) {
        this.path = path;
    }

    @Override
    protected void doStart() {
        atlas = new TextureAtlas(path);
        done();
    }

    /** The atlas, once loaded. */
    public TextureAtlas getAtlas() {
        return atlas;
    }
}
