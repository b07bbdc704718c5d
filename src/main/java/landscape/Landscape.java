package landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import projection.Projector;
import rs.core.event.DeltaEvent;
import rs.core.event.EventDispatcher;
import rs.core.task.TaskList;
import rs.lib.mp.gl.StageView;
import rs.lib.mp.gl.TextureAtlas;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.UiLayer;
import scene.BaseLandscape;
import scene.SkyLandscape;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoDelta;
import yo.lib.mp.model.landscape.ui.LandscapeAction;

/**
 * A landscape that a {@link LandscapeView} shows. Loading runs the tasks the landscape asks for
 * ({@link #createTasks}), then {@link #doInit()}, where the landscape builds its sky and parts,
 * then {@link #createProjector()}. After that the view ticks it every frame, tells it when it is
 * paused or played ({@link #doPlayChange}) and finally disposes it ({@link #doDispose()}).
 */
public abstract class Landscape {

    /** Dispatched when the landscape's list of actions ({@link #getActions()}) changes. */
    public final EventDispatcher availableActionsChange = new EventDispatcher();

    private final Container displayObject = new Container();
    private final Container skyLayer = new Container();
    private final Container layers = new Container();
    /**
     * Kept in a field so that dispose removes the same listener that init added.
     */
    private final Function1<DeltaEvent, Unit> infoListener = event -> {
        onLandscapeChanged((LandscapeInfoDelta) event.getDelta());
        return Unit.INSTANCE;
    };
    private LandscapeView view;
    private LandscapeInfo info;
    private String assetPath;
    private SkyLandscape sky;
    private boolean play = true;
    private boolean initialized;
    private boolean disposed;
    private TextureAtlas actionAtlas;

    protected Landscape() {
        // The sky layer is added before the layers, which addLayer shows above it.
        displayObject.setName("landscape");
        displayObject.addChild(skyLayer);
        displayObject.addChild(layers);
    }

    final void load(LandscapeView view, LandscapeInfo info, String assetPath) {
        this.view = view;
        this.info = info;
        this.assetPath = assetPath;
        TaskList tasks = new TaskList();
        createTasks(tasks);
        // addOnce: init runs once, when the tasks finish.
        tasks.onFinishSignal.addOnce(event -> {
            init();
            return Unit.INSTANCE;
        });
        tasks.start();
    }

    private void init() {
        // A landscape disposed while loading never gets doInit.
        if (disposed) {
            return;
        }
        // doInit adds the sky, which createProjector and the attaching below need.
        doInit();
        createProjector();
        if (sky != null) {
            sky.attachTo((BaseLandscape) this, skyLayer);
        }
        // Added only here; dispose removes it only when initialized, so the two stay paired.
        info.onChange.add(infoListener);
        initialized = true;
        // A zero tick right away, so the first frame shows the landscape's state.
        tick(0);
    }

    final void tick(long deltaMs) {
        // Ticks before init or after dispose do nothing.
        if (!initialized || disposed) {
            return;
        }
        getContext().onTick.dispatch(deltaMs);
        if (sky != null) {
            sky.tick();
        }
    }

    public final void dispose() {
        if (disposed) {
            return;
        }
        // Set first, so a second dispose returns and an init still pending is skipped.
        disposed = true;
        // doDispose runs only when doInit did.
        if (initialized) {
            info.onChange.remove(infoListener);
            doDispose();
            if (sky != null) {
                sky.dispose();
            }
        }
    }

    public LandscapeView getView() {
        return view;
    }

    public rs.lib.mp.pixi.Stage requireStage() {
        return view.getStage();
    }

    public Projector getProjector() {
        return sky.getProjector();
    }

    public LandscapeContext getContext() {
        return view.getContext();
    }

    private final LandscapeModel model = new LandscapeModel();
    private final CameraController cameraController = new CameraController();
    private final TreesController treesController = new TreesController();
    private final GroundController groundController = new GroundController();

    public LandscapeModel getModel() {
        return model;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public TreesController getTreesController() {
        return treesController;
    }

    public GroundController getGroundController() {
        return groundController;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    public StageView getRenderer() {
        return view.getStage().getRenderer();
    }

    /** The app's assets, where the landscape's files are. */
    public android.content.res.AssetManager getAssetManager() {
        return getRenderer().getContext().getAssets();
    }

    public String getAssetPath() {
        return assetPath;
    }

    public SkyLandscape getSky() {
        return sky;
    }

    /** The landscape's measures. */
    public Metrics getMetrics() {
        // Scale 1 while there is no sky.
        return new Metrics(sky == null ? 1f : sky.scale);
    }

    /** The landscape's measures: the scale of its world to its frame. */
    public static final class Metrics {
        public final float scale;

        Metrics(float scale) {
            this.scale = scale;
        }
    }

    public Container getDisplayObject() {
        return displayObject;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        // Before init the flag is only stored; init does not call doPlayChange for it.
        if (this.play == play) {
            return;
        }
        this.play = play;
        if (initialized && !disposed) {
            doPlayChange(play);
        }
    }

    /**
     * Only stored; init attaches it, so it has to be added by the end of doInit.
     */
    protected void addSky(SkyLandscape sky) {
        this.sky = sky;
    }

    /** Shows a layer above the sky and its parts. */
    protected void addLayer(UiLayer layer) {
        layers.addChild(layer.getContainer());
    }

    public LandscapeAction[] getActions() {
        // A new empty array on each call.
        return new LandscapeAction[0];
    }

    /** Runs the action of the given id, one of {@link #getActions()}; a landscape that has actions says what each does. */
    public void runAction(String id) {
    }

    /** The icons of the landscape's actions, in its "actions" folder; null when its manifest lists no actions. */
    public TextureAtlas getActionAtlas() {
        // The atlas is made on first call and kept.
        if (info == null || info.getManifest().getActions() == null) {
            return null;
        }
        if (actionAtlas == null) {
            actionAtlas = new TextureAtlas(assetPath + "/actions");
        }
        return actionAtlas;
    }

    /** Plays a still shot (a posed scene for pictures) and calls back. */
    public void takeShot(String shotId, Function0<Unit> callback) {
        // Calls back at once.
        callback.invoke();
    }

    public void stopTrack(String trackId) {
    }

    protected void createTasks(TaskList parent) {
    }

    protected void doInit() {
    }

    /** Gives the sky a projector with its horizon across the middle of the frame. */
    protected void createProjector() {
        if (sky != null) {
            Projector projector = new Projector();
            // A 600-high sky gets its horizon at 300.
            projector.originY = sky.height / 2f;
            sky.setProjector(projector);
        }
    }

    protected void doPlayChange(boolean isPlaying) {
    }

    protected void onLandscapeChanged(LandscapeInfoDelta delta) {
    }

    protected void doDispose() {
    }
}
