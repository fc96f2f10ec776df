/*
 * Each instance draws one theme of the three-photo slanted grid; CollageGridExtraFactory builds
 * themes 0 to 3. The constructor records the theme and a layout id, and applyLayout later issues
 * exactly two addSlantLine calls for that theme.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Slanted layouts for three photos: two slanted cuts, four variants numbered 0 to 3.
 */
public class CollageGridStrip extends CollageGridWithCount {

    public CollageGridStrip(int theme) {
        super(theme);
        // Theme 3 gives "0-3-3". A theme outside 0 to 3 keeps its own number in the id but draws
        // the same cuts as case 0.
        setLayoutId("0" + '-' + 3 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 4;
    }

    @Override
    public void applyLayout() {
        // Cases 0 and 1 add two cuts of the same direction, with indices 0 and then 1. Cases 2 and
        // 3 each add one horizontal and one vertical cut, both with index 0, in opposite order.
        switch (theme) {
            case 0: {
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.25f, 0.4f);
                addSlantLine(1, PuzzleLine.Direction.HORIZONTAL, 0.55f, 0.45f);
                break;
            }
            case 1: {
                addSlantLine(0, PuzzleLine.Direction.VERTICAL, 0.25f, 0.4f);
                addSlantLine(1, PuzzleLine.Direction.VERTICAL, 0.55f, 0.45f);
                break;
            }
            case 2: {
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f, 0.6f);
                addSlantLine(0, PuzzleLine.Direction.VERTICAL, 0.4f, 0.6f);
                break;
            }
            case 3: {
                addSlantLine(0, PuzzleLine.Direction.VERTICAL, 0.5f, 0.6f);
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.4f, 0.6f);
                break;
            }
            // Same layout as case 0.
            default: {
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.25f, 0.4f);
                addSlantLine(1, PuzzleLine.Direction.HORIZONTAL, 0.55f, 0.45f);
                break;
            }
        }
    }
}
