/*
 * Cuts the border into eight cells for each of eleven variants, each step naming its cell by index
 * in the reading order left by the previous cut.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Layout variants for eight photos, eleven in all, numbered 0 to 10.
 */
public class CollageGrid8 extends CollageGridBase {

    public CollageGrid8(int theme) {
        super(theme);
        // The id reads "1-8-" plus the theme.
        setLayoutId("1" + '-' + 8 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 11;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0: {
                // cutGrid takes counts of cut lines, not of cells: one horizontal and three
                // vertical cuts make two rows of four.
                cutGrid(0, 1, 3);
                break;
            }
            case 1: {
                cutGrid(0, 3, 1);
                break;
            }
            case 2: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                cutEqually(3, 5, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 3: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 5, PuzzleLine.Direction.VERTICAL);
                cutEqually(5, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 4: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 4, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 4, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 5: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                // These two cuts make three equal rows, split 3, 2 and 3; once a row is cut, the
                // next row's index is the count of cells above it.
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                cutEqually(3, 2, PuzzleLine.Direction.VERTICAL);
                cutEqually(5, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 6: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                // The short bottom third is cut first so the tall top stays index 0: four tall
                // photos over four short.
                cutEqually(1, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 7: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.333333333f);
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                cutEqually(4, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 8: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 5, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 9: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 5, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 10: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.333333333f);
                // The cuts at 1/3 and at half the rest make three equal columns. Splitting the
                // left one into three rows moves the middle and right columns to indexes 1 and 2;
                // after the middle becomes two rows, the right column is still index 2, as its top
                // edge is 0, giving columns of 3, 2 and 3.
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(1, 2, PuzzleLine.Direction.HORIZONTAL);
                cutEqually(2, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            // Same layout as case 0.
            default: {
                cutGrid(0, 1, 3);
                break;
            }
        }
    }
}
