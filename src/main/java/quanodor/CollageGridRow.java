/*
 * Each instance draws one theme of the two-photo slanted grid. The theme is stored by the base
 * class, the constructor stamps a layout id, and applyLayout turns that theme into one
 * addSlantLine call with index 0.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Slanted layouts for two photos: one slanted cut, four variants numbered 0 to 3.
 */
public class CollageGridRow extends CollageGridWithCount {

    public CollageGridRow(int theme) {
        super(theme);
        // The char and int values are appended to the leading string, so theme 2 gives "0-2-2". An
        // out-of-range theme keeps its own number here, such as "0-2-7", while applyLayout draws
        // case 0.
        setLayoutId("0" + '-' + 2 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 4;
    }

    @Override
    public void applyLayout() {
        // Cases 1 and 3 pass the ratios of cases 0 and 2 in the opposite order.
        switch (theme) {
            case 0: {
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.4f, 0.6f);
                break;
            }
            case 1: {
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.6f, 0.4f);
                break;
            }
            case 2: {
                addSlantLine(0, PuzzleLine.Direction.VERTICAL, 0.4f, 0.6f);
                break;
            }
            case 3: {
                addSlantLine(0, PuzzleLine.Direction.VERTICAL, 0.6f, 0.4f);
                break;
            }
            // Same layout as case 0.
            default: {
                addSlantLine(0, PuzzleLine.Direction.HORIZONTAL, 0.4f, 0.6f);
                break;
            }
        }
    }
}
