/*
 * Builds the chosen layout from cuts on area 0 and on the areas that earlier cuts create. Order
 * matters inside each case: later calls name areas by index, so each index must already exist when
 * its call runs. Most themes start with a cross or a spiral and then halve two of its areas; the
 * rest use a grid, a strip of five or five single lines.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Layout variants for six photos. Each variant is picked by theme in applyLayout. The factory
 * builds twelve instances (0 to 11), matching getThemeCount.
 */
public class CollageGrid6 extends CollageGridBase {

    public CollageGrid6(int theme) {
        super(theme);
        // The left operand is a String, so the char and ints are appended as text rather than
        // summed: theme 3 gives "1-6-3".
        setLayoutId("1" + '-' + 6 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 12;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0 : {
                // This call and cutGrid(0, 2, 1) in the next case build the same grid with its two
                // counts swapped.
                cutGrid(0, 1, 2);
                break;
            }
            case 1 : {
                cutGrid(0, 2, 1);
                break;
            }
            case 2 : {
                // Halving areas 3 and 2 adds two areas to those the cross leaves, giving six.
                // Cases 3, 4, 5, 9 and 11 follow the same pattern with other ratios and targets.
                addCross(0, 0.666666667f, 0.5f);
                addLine(3, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(2, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 3 : {
                addCross(0, 0.5f, 0.666666667f);
                addLine(3, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 4 : {
                // 0.33333334f and 0.333333333f round to the same float, the one nearest one third.
                // Likewise 0.666666667f and 0.6666667f name the same float nearest two thirds.
                addCross(0, 0.5f, 0.33333334f);
                addLine(2, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 5 : {
                addCross(0, 0.33333334f, 0.5f);
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 6 : {
                // The 0.8 cut leaves areas 0 and 1, and cutEqually turns area 1 into five parts,
                // so 2 - 1 + 5 gives six areas.
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.8f);
                cutEqually(1, 5, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 7 : {
                // Each of these five addLine calls adds one area to the starting one, giving six.
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.25f);
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.25f);
                addLine(2, PuzzleLine.Direction.VERTICAL, 0.666666667f);
                addLine(4, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 8 : {
                // The two halvings after the spiral each add one area, so the spiral accounts for
                // four of the six.
                addSpiral(0, 0.33333334f);
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(4, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 9 : {
                addCross(0, 0.6666667f, 0.33333334f);
                addLine(3, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 10 : {
                addSpiral(0, 0.6666667f);
                addLine(2, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 11 : {
                addCross(0, 0.33333334f, 0.6666667f);
                addLine(3, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 12 : {
                addSpiral(0, 0.33333334f);
                addLine(2, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            default : {
                // Unknown themes reuse the layout of case 2.
                addCross(0, 0.666666667f, 0.5f);
                addLine(3, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(2, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
        }
    }

}
