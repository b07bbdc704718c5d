package part;

import java.util.ArrayList;
import java.util.List;

import landscape.LandscapeView;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Filter;
import scene.BaseLandscape;

/**
 * A part of a landscape's scenery: a node of the landscape's part tree with its own display
 * container. A part added to a part that is already on a landscape is attached at once; the
 * others are attached with their parent. On attaching, {@link #onInit()} runs; after that,
 * {@link #update()} runs every frame, the parent's before its children's.
 * <p>
 * A part with water builds its sheets in {@link #createSheets()}; every frame the main sheet is
 * updated with {@link #updateMainSheet()} and the others with {@link #updateSheet(MSheet)}.
 */
public class LandscapePart {

    /** The season a part's art is made for; a WINTER part freezes when the landscape's season is winter. */
    public enum Season {
        /**
         * The id is compared with the model's season id in isFrozen.
         */
        SPRING("spring"), SUMMER("summer"), AUTUMN("autumn"), NAKED("naked"), WINTER("winter");

        public final String id;

        Season(String id) {
            this.id = id;
        }
    }

    protected String name;
    /** The name of the layer the part's objects belong to, or null for its parent's. */
    protected final String parentName;
    /** How far from the viewer the part stands, in world units. */
    public float distance;
    /** The width of the landscape frame the part spans. */
    public float frameWidth = 1200f;
    public float scale = 1f;
    public Season season;
    public String tag;
    public Filter filter;
    protected boolean reflectionEnabled = true;

    private final Container displayObject = new Container();
    /**
     * Only add(part) attaches; add(index, part), addAll and removals go straight to ArrayList.
     */
    private final List<LandscapePart> children = new Parts();
    private BaseLandscape landscape;
    private boolean attached;
    private boolean disposed;
    private SheetsContainer sheetsContainer;
    private float layoutFar;
    /**
     * NaN means setTopY was never called, so update leaves the top reflection where it is.
     */
    private float topY = Float.NaN;

    public LandscapePart(String name, String parentName) {
        this.name = name;
        this.parentName = parentName;
    }

    public BaseLandscape getLandscape() {
        return landscape;
    }

    public LandscapeView getView() {
        return landscape.getView();
    }

    public Container getDisplayObject() {
        return displayObject;
    }

    /** The parts in this part; adding one attaches it when this part is attached. */
    public List<LandscapePart> getChildren() {
        return children;
    }

    public boolean isVisible() {
        return displayObject.isVisible();
    }

    public void setVisible(boolean visible) {
        displayObject.setVisible(visible);
    }

    /** How the part is drawn; the placeholder drawing has one way for all parts. */
    public void setPartType(PartType partType) {
    }

    protected void bind(BaseLandscape landscape) {
        this.landscape = landscape;
    }

    /** Puts this part on the landscape, its display objects into the given container. */
    public final void attachTo(BaseLandscape landscape, Container container) {
        // Set here, so a part never attached has a null landscape and getView, groundY and
        // getTexture fail.
        this.landscape = landscape;
        displayObject.setName(name);
        container.addChild(displayObject);
        // Set before onInit, so parts added from then on are attached by Parts.add.
        attached = true;
        onInit();
        // Iterates a copy, so a child's onInit adding parts does not break the loop with
        // ConcurrentModificationException.
        for (LandscapePart child : new ArrayList<>(children)) {
            child.attachTo(landscape, displayObject);
        }
    }

    /** Runs this part's frame, then its children's. */
    public final void tick() {
        update();
        // Iterates a copy, so update may add parts without breaking the loop.
        for (LandscapePart child : new ArrayList<>(children)) {
            child.tick();
        }
    }

    public void dispose() {
        // Children are disposed but stay in the list.
        for (LandscapePart child : children) {
            child.dispose();
        }
        // A part that was never attached has no parent; then only the flags change.
        if (displayObject.getParent() != null) {
            displayObject.getParent().removeChild(displayObject);
        }
        // Cleared so that parts added after disposal are no longer attached.
        attached = false;
        disposed = true;
    }

    /** Whether the part has been disposed: it is off its landscape for good. */
    public boolean isDisposed() {
        return disposed;
    }

    protected void onInit() {
        // A subclass that overrides onInit without calling super gets no sheets.
        createSheets();
    }

    public void update() {
        // A part that never called getSheetsContainer has nothing to do per frame.
        if (sheetsContainer == null) {
            return;
        }
        // layoutFar is 0 until setLayout, so the sheets then sit at the ground line of distance 0.
        sheetsContainer.setY(groundY(layoutFar));
        if (sheetsContainer.topReflection != null && !Float.isNaN(topY)) {
            sheetsContainer.topReflection.setY(groundY(topY));
        }
        for (MSheet sheet : sheetsContainer.getSheets()) {
            // Compared by identity: only the first sheet from addSheet gets updateMainSheet.
            if (sheet == sheetsContainer.getMainSheet()) {
                updateMainSheet();
            } else {
                updateSheet(sheet);
            }
        }
    }

    /** The frame y of the ground at the given distance. */
    protected float groundY(float distance) {
        // Needs the landscape, so only after attachTo or bind.
        return landscape.getSky().getProjector().projectY(0f, distance);
    }

    protected Texture getTexture(String name) {
        return getView().getStage().getAssets().getTexture(name);
    }

    public boolean isFrozen() {
        // A part not yet on a landscape is never frozen.
        return season == Season.WINTER && landscape != null
                && Season.WINTER.id.equals(landscape.getContext().getModel().getSeasonState().getSeasonId());
    }

    public SheetsContainer getSheetsContainer() {
        // Created on the first call and added over the part's other display objects; later calls
        // return the same one.
        if (sheetsContainer == null) {
            sheetsContainer = new SheetsContainer();
            sheetsContainer.setName("sheets");
            displayObject.addChild(sheetsContainer);
        }
        return sheetsContainer;
    }

    protected void createSheets() {
    }

    protected void updateMainSheet() {
    }

    protected void updateSheet(MSheet sheet) {
    }

    /** The water lies between the distances near and far; the sheets start at far. */
    protected void setLayout(float near, float far) {
        layoutFar = far;
    }

    /** Puts the top reflection at the ground line of the given distance. */
    protected void setTopY(float distance) {
        topY = distance;
    }

    protected MSheet cloneSheet(MSheet sheet) {
        // Width and height are not copied; addSheet and addSheetAtBack fit the clone to the
        // bounds.
        MSheet clone = new MSheet(sheet.getTexture());
        clone.setX(sheet.getX());
        clone.setY(sheet.getY());
        clone.setAlpha(sheet.getAlpha());
        clone.offset = sheet.offset;
        clone.offsetY = sheet.offsetY;
        clone.period = sheet.period;
        clone.amplitude = sheet.amplitude;
        clone.waveHeight = sheet.waveHeight;
        clone.waveLength = sheet.waveLength;
        clone.shiftY = sheet.shiftY;
        clone.depth = sheet.depth;
        clone.span = sheet.span;
        return clone;
    }

    private class Parts extends ArrayList<LandscapePart> {
        @Override
        public boolean add(LandscapePart part) {
            // Always true, as ArrayList.add is.
            super.add(part);
            // A part added before this one is attached gets attached by attachTo with the other
            // children.
            if (attached) {
                part.attachTo(landscape, displayObject);
            }
            return true;
        }
    }
}
