/*
 * Describes the two-photo collage layouts. Each instance carries one theme number, and applyLayout
 * turns it into a single cut of area 0, horizontal or vertical, at one half, one third or two
 * thirds.
 */
package quanodor;

import defPackage.PuzzleLine;

public class CollageGrid2 extends CollageGridBase {

    public CollageGrid2(int theme) {
        super(theme);
        // The String on the left makes every + a concatenation rather than a sum, so theme 4 gives
        // the id "1-2-4".
        setLayoutId("1" + '-' + 2 + '-' + theme);
    }

    /**
     * Field initializers run only after super(theme) returns, so this reads 0 during the super
     * constructor.
     */
    private float defaultRatio = 0.5f;

    @Override
    public int getThemeCount() {
        // Six themes, matching cases 0 to 5 below and the six instances the factory builds for two
        // photos.
        return 6;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, defaultRatio);
                break;
            }
            case 1: {
                addLine(0, PuzzleLine.Direction.VERTICAL, defaultRatio);
                break;
            }
            case 2: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                break;
            }
            case 3: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                break;
            }
            case 4: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.333333333f);
                break;
            }
            case 5: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.666666667f);
                break;
            }
            // Any other theme falls back to the same horizontal half split as theme 0.
            default: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, defaultRatio);
                break;
            }
        }
    }
}
