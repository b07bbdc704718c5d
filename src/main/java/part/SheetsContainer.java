package part;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;

/**
 * The water sheets of a part. The first sheet added with {@link #addSheet} is the main one; each
 * sheet covers the container's bounds.
 */
public class SheetsContainer extends Container {

    /**
     * Read only when a sheet is added: changing it later does not resize the sheets already in.
     */
    public Rectangle bounds = new Rectangle();
    /** The reflection drawn on top of the water, if the part has one. */
    public DisplayObject topReflection;

    private final List<MSheet> sheets = new ArrayList<>();
    private MSheet mainSheet;

    public void addSheet(MSheet sheet) {
        fit(sheet);
        sheets.add(sheet);
        addChild(sheet);
        // addSheetAtBack never sets the main sheet, so a container holding only back sheets has
        // none.
        if (mainSheet == null) {
            mainSheet = sheet;
        }
    }

    public void addSheetAtBack(MSheet sheet) {
        fit(sheet);
        sheets.add(sheet);
        // Index 0 draws it behind the others, but in getSheets it still comes after them, so it is
        // updated after them.
        addChildAt(sheet, 0);
    }

    private void fit(MSheet sheet) {
        sheet.setWidth(bounds.width);
        sheet.setHeight(bounds.height);
    }

    public MSheet getMainSheet() {
        return mainSheet;
    }

    public List<MSheet> getSheets() {
        return Collections.unmodifiableList(sheets);
    }
}
