/*
 * Describes the three-photo collage layouts, chosen by theme in applyLayout: either two single
 * cuts, or one cut of area 0 into three parts.
 */
package quanodor;

import defPackage.PuzzleLine;

public class CollageGrid3 extends CollageGridBase {

    public CollageGrid3(int theme) {
        super(theme);
        // Gives "1-3-<theme>", for example "1-3-4".
        setLayoutId("1" + '-' + 3 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        // Six themes, the same count the factory loops over for three photos.
        return 6;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0 : {
                // Here the second cut goes to area 1, and in theme 1 it goes to area 0, so these
                // two themes differ only in which piece of the first cut is halved again.
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(1, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 1 : {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                break;
            }
            case 2 : {
                // A single call splits area 0 into three parts instead of chaining two addLine
                // cuts.
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 3 : {
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 4 : {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            case 5 : {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                addLine(1, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                break;
            }
            default : {
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
        }
    }
}
