/*
 * Cuts the border into five cells for each of seventeen variants. Each cut helper removes the cell
 * it names and re-sorts all cells by top edge, then left edge, so the index given to a later step
 * counts cells in that new order.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Layout variants for five photos, seventeen in all, numbered 0 to 16.
 */
public class CollageGrid5 extends CollageGridBase {

    public CollageGrid5(int theme) {
        super(theme);
        // The id reads "1-5-" plus the theme.
        setLayoutId("1" + '-' + 5 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 17;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.Direction.VERTICAL);
                // After the half cut and the split of the top, the cells are top-left, top-right
                // and bottom, so the bottom is index 2: two photos over three.
                cutEqually(2, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 1: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                cutEqually(3, 2, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 2: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.Direction.HORIZONTAL);
                // After the left column is split, the right column is index 1, since its top edge
                // matches the top-left cell's: two photos beside three.
                cutEqually(1, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 3: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 2, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 4: {
                cutEqually(0, 5, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 5: {
                cutEqually(0, 5, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 6: {
                addCross(0, 0.5f, 0.5f);
                // The cross leaves four quarters with bottom right at index 3, which is halved
                // into two columns.
                addLine(3, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 7: {
                addCross(0, 0.5f, 0.5f);
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 8: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                cutEqually(1, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 9: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 10: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.666666667f);
                cutEqually(1, 4, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 11: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.333333333f);
                cutEqually(0, 4, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 12: {
                addSpiral(0, 0.333333333f);
                // With ratio 1/3 the spiral gives a top strip, a middle cell, a right strip and a
                // bottom strip, in that index order; the middle, index 1, is halved into two
                // columns.
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 13: {
                addSpiral(0, 0.666666667f);
                // Ratio 2/3 turns the other way with thickness 1/3: top strip, left strip, middle,
                // bottom; the middle, index 2, is halved into two rows.
                addLine(2, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 14: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(2, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 15: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 16: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.25f);
                // This ratio applies to the lower cell's own height: 0.25 + 0.75 × 2/3 = 0.75 of
                // the border, leaving rows of a quarter, a half and a quarter; the half row, index
                // 1, becomes three columns.
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                cutEqually(1, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            // Same layout as case 0.
            default: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.Direction.VERTICAL);
                cutEqually(2, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
        }
    }
}
