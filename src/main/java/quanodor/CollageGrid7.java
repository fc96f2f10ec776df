/*
 * Cuts the border into seven cells for each of nine variants, each step naming its cell by index
 * in the reading order left by the previous cut.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Layout variants for seven photos, nine in all, numbered 0 to 8.
 */
public class CollageGrid7 extends CollageGridBase {

    public CollageGrid7(int theme) {
        super(theme);
        // The id reads "1-7-" plus the theme.
        setLayoutId("1" + '-' + 7 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 9;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                // After three columns on top, the bottom half is index 3 and is cut into four.
                cutEqually(3, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 1: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(4, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 2: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 4, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 3: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 4, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 4: {
                addCross(0, 0.5f, 0.5f);
                // The cross gives quarters 0 to 3. Halving the top-left quarter moves the others
                // up one, so bottom right is then index 4, and once it is halved bottom left is
                // still index 3; only the top-right quarter stays whole.
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(4, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(3, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 5: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                // The second cut takes half of the lower two thirds, so the border ends in three
                // equal rows, split 2, 3 and 2.
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.Direction.VERTICAL);
                cutEqually(2, 3, PuzzleLine.Direction.VERTICAL);
                cutEqually(5, 2, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 6: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                // The bottom third is cut while it is still index 1; cutting the top first would
                // renumber it.
                cutEqually(1, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 7: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.666666667f);
                cutEqually(1, 4, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 8: {
                // One horizontal and two vertical cuts give two rows of three, then the top-left
                // cell is halved.
                cutGrid(0, 1, 2);
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            // Same layout as case 0.
            default: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                cutEqually(3, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
        }
    }
}
