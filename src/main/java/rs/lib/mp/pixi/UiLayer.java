package rs.lib.mp.pixi;

import rs.core.task.Task;
import rs.lib.mp.gl.StageView;

/**
 * The layer on top of a landscape for its on-screen controls, loaded from the landscape's "ui"
 * folder. Loading it is a task; the landscape shows its container once it is added. The controls
 * have no files here, so the layer is empty.
 */
public class UiLayer extends Task {

    private final Container container = new Container();

    /**
     * Only the container's name is set here; the layer adds no controls to it.
     */
    public UiLayer(StageView renderer, String path, int scale) {
        container.setName("ui");
    }

    public Container getContainer() {
        return container;
    }
}
