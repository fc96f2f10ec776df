/*
 * Builds collage layout templates. One method picks a single grid class from a category type and a
 * piece count, passing the theme unchanged to its constructor. The other gathers every template
 * for a piece count from two grid factories into one list.
 */
package com.fennomex.camera.lite.puzzle;

import defPackage.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

import quanodor.CollageGrid5;
import quanodor.CollageGridExtraFactory;
import quanodor.CollageGrid9;
import quanodor.CollageGrid8;
import quanodor.CollageGrid4;
import quanodor.CollageGridRow;
import quanodor.CollageGridSingle;
import quanodor.CollageGrid6;
import quanodor.CollageGridStrip;
import quanodor.CollageGrid1;
import quanodor.CollageGrid2;
import quanodor.CollageGrid3;
import quanodor.CollageGrid7;
import quanodor.CollageGridFactory;

public class PuzzleLayoutFactory {

    /**
     * 返回拼图模板布局
     *
     * @param type 种类
     */
    public static PuzzleLayout createPuzzleLayout(int type, int pieceCount, int theme) {
        // Type 0 picks from the single, row and strip grids. Any other type picks from the
        // wider grid set. A piece count of 0 or any unlisted count falls back to the first grid
        // of that set.
        if (type == 0) {
            // For type 0 only counts 1 to 3 have their own grids, so any count of 4 or more gets
            // the single grid.
            switch (pieceCount) {
                case 1:
                    return new CollageGridSingle(theme);
                case 2:
                    return new CollageGridRow(theme);
                case 3:
                    return new CollageGridStrip(theme);
                default:
                    return new CollageGridSingle(theme);
            }
        } else {
            // The grid number matches the piece count here, e.g. a count of 6 builds CollageGrid6.
            switch (pieceCount) {
                case 1:
                    return new CollageGrid1(theme);
                case 2:
                    return new CollageGrid2(theme);
                case 3:
                    return new CollageGrid3(theme);
                case 4:
                    return new CollageGrid4(theme);
                case 5:
                    return new CollageGrid5(theme);
                case 6:
                    return new CollageGrid6(theme);
                case 7:
                    return new CollageGrid7(theme);
                case 8:
                    return new CollageGrid8(theme);
                case 9:
                    return new CollageGrid9(theme);
                default:
                    return new CollageGrid1(theme);
            }
        }

    }

    /**
     * 返回拼图模板组集合
     */
    public static List<PuzzleLayout> getPuzzleLayouts(int pieceCount) {
        // A new list is built on each call, so callers can add to or remove from it without
        // touching the factories' own results.
        List<PuzzleLayout> layouts = new ArrayList<>();
        // CollageGridFactory templates come first and CollageGridExtraFactory templates follow, so
        // positions in the result keep that order.
        layouts.addAll(CollageGridFactory.createGrids(pieceCount));
        layouts.addAll(CollageGridExtraFactory.createGrids(pieceCount));
        return layouts;
    }

}
