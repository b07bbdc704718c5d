/*
 * Defines an abstract scene named "arena" whose update pass can lay a debug grid of lines over the
 * scene container. Each grid line is built from world x and z values and mapped to screen space
 * through the view's projector. It is then wrapped in a LandscapeActor and added as a child of the
 * container. The base update always runs before any grid is added.
 */
package app.arena;

import app.geom.Vector2;
import app.scene.BaseScene;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.LineShape;

import yo.lib.mp.gl.landscape.actor.LandscapeActor;

public abstract class ArenaScene extends BaseScene {

    public ArenaScene() {
        super("arena");

        name = "arena";
    }

    // Adds a 100 x 100 grid of lines: one along z and one along x per step
    private final void addDebugGrid(Container container) {
        for (int i = 0; i < 100; i++) {
            // fraction runs from 0 to 0.99 in hundredths, so the last line stops one step short of
            // the far edge.
            float fraction = (float) i / 100;
            // Maps fraction onto x from -2500 up to 2450; for i = 50, ix = 2500 - 2500 = 0.
            float ix = 5000.0f * fraction + -2500.0f;
            var v1 = new Vector2(ix, 50f);
            var v2 = new Vector2(ix, 5050f);
            LineShape valueLine = new LineShape();
            valueLine.setColor(0xFF8888);
            valueLine.setAlpha(0.8f);
            var projector = getView().getProjector();
            // Each endpoint is projected on its own: x from the point's x and z, and y from a
            // fixed 0 and the point's z.
            valueLine.setStart(new Vector2(projector.projectX(v1.toArray()[0], v1.toArray()[1]), projector.projectY(0.0f, v1.toArray()[1])));
            valueLine.setEnd(new Vector2(projector.projectX(v2.toArray()[0], v2.toArray()[1]), projector.projectY(0.0f, v2.toArray()[1])));
            valueLine.setThickness(0.25f);
            var actor = new LandscapeActor(getLandscapeView(), valueLine);
            actor.setName("debug_gride");
            container.addChild(actor);

            // iy runs from 50 to 4950; for i = 50 it is 2550, inside the 50 to 5050 z span of the
            // first line.
            float iy = 50f + 5000f * fraction;
            var v3 = new Vector2(-2500f, iy);
            var v4 = new Vector2(2500f, iy);
            LineShape crossLine = new LineShape();
            crossLine.setColor(0xFF0000);
            crossLine.setAlpha(0.8f);
            crossLine.setStart(new Vector2(projector.projectX(v3.toArray()[0], v3.toArray()[1]), projector.projectY(0.0f, v3.toArray()[1])));
            crossLine.setEnd(new Vector2(projector.projectX(v4.toArray()[0], v4.toArray()[1]), projector.projectY(0.0f, v4.toArray()[1])));
            crossLine.setThickness(0.25f);
            var crossActor = new LandscapeActor(getLandscapeView(), crossLine);
            crossActor.setName("debug_gride");
            container.addChild(crossActor);
        }
    }

    @Override
    public void update() {
        super.update();
        // Every update call with debugEnabled set adds another 200 line actors to the container.
        if (debugEnabled) {
            addDebugGrid(getContainer());
        }
    }

    private boolean debugEnabled;

}
