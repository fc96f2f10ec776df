/*
 * Cuts the border into four cells for each of eight variants, all through the base class helpers;
 * each later cut names its cell by index in the reading order left by earlier cuts.
 */
package quanodor;

import defPackage.PuzzleLine;

/**
 * Layout variants for four photos, eight in all, numbered 0 to 7.
 */
public class CollageGrid4 extends CollageGridBase {

    public CollageGrid4(int theme) {
        super(theme);
        // The id reads "1-4-" plus the theme, e.g. "1-4-3" for theme 3.
        setLayoutId("1" + '-' + 4 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 8;
    }

    @Override
    public void applyLayout() {
        switch (theme) {
            case 0: {
                cutGrid(0, 1, 1);
                break;
            }
            case 1: {
                cutEqually(0, 4, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 2: {
                cutEqually(0, 4, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 3: {
                // The half cut leaves the top as cell 0 and the bottom as cell 1; the bottom
                // becomes three columns under one wide photo.
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(1, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 4: {
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            case 5: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(1, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 6: {
                addLine(0, PuzzleLine.Direction.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.Direction.HORIZONTAL);
                break;
            }
            case 7: {
                // A cut at two thirds leaves a tall top cell and a bottom third, which becomes
                // three columns.
                addLine(0, PuzzleLine.Direction.HORIZONTAL, 0.666666667f);
                cutEqually(1, 3, PuzzleLine.Direction.VERTICAL);
                break;
            }
            // Same layout as case 0.
            default: {
                cutGrid(0, 1, 1);
                break;
            }
        }
    }
}
