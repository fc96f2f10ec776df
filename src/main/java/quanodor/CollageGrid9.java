/*
 * Cuts the border into nine cells for each of eight variants, each step naming its cell by index
 * in the reading order left by the previous cut.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Layout variants for nine photos, eight in all, numbered 0 to 7.
 */
public class CollageGrid9 extends CollageGridBase {

    public CollageGrid9(int theme) {
        super(theme);
        // The id reads "1-9-" plus the theme.
        setLayoutId("1" + '-' + 9 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 8;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0: {
                // Two horizontal and two vertical cuts: a three by three grid.
                cutGrid(0, 2, 2);
                break;
            }
            case 1: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(4, 5, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 2: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 5, PuzzleLine.Direction.VERTICAL);
                cutEqually(5, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 3: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 4, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 5, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 4: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 5, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 4, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 5: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                // These two cuts make three equal rows, split 2, 4 and 3; the bottom row is index
                // 6 once the rows above hold six cells.
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.Direction.VERTICAL);
                cutEqually(2, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(6, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 6: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.25f);
                // This ratio applies to the lower cell: 0.25 + 0.75 × 2/3 = 0.75, giving rows of a
                // quarter, a half and a quarter; the top and bottom rows get four cells each, and
                // the middle stays one.
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(5, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 7: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                // The middle row stays whole: three photos above it and five below.
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                cutEqually(4, 5, PuzzleLine.Direction.VERTICAL);
                break;
            }
            // Same layout as case 0.
            default: {
                cutGrid(0, 2, 2);
                break;
            }
        }
    }
}
