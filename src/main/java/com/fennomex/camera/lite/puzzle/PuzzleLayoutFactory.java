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
     * @param category 种类
     */
    public static PuzzleLayout createPuzzleLayout(int category, int index, int number) {
        // Category 0 picks from the single, row and strip grids. Any other category picks from the
        // wider grid set. Index is 1-based, and 0 or any unlisted index falls back to the first
        // grid of that set.
        if (category == 0) {
            switch (index) {
                case 1:
                    return new CollageGridSingle(number);
                case 2:
                    return new CollageGridRow(number);
                case 3:
                    return new CollageGridStrip(number);
                default:
                    return new CollageGridSingle(number);
            }
        } else {
            switch (index) {
                case 1:
                    return new CollageGrid1(number);
                case 2:
                    return new CollageGrid2(number);
                case 3:
                    return new CollageGrid3(number);
                case 4:
                    return new CollageGrid4(number);
                case 5:
                    return new CollageGrid5(number);
                case 6:
                    return new CollageGrid6(number);
                case 7:
                    return new CollageGrid7(number);
                case 8:
                    return new CollageGrid8(number);
                case 9:
                    return new CollageGrid9(number);
                default:
                    return new CollageGrid1(number);
            }
        }

    }

    /**
     * 返回拼图模板组集合
     */
    public static List<PuzzleLayout> getPuzzleLayouts(int category) {
        // Base grids come before extra grids, so list positions follow this order.
        List<PuzzleLayout> layouts = new ArrayList<>();
        layouts.addAll(CollageGridFactory.createGrids(category));
        layouts.addAll(CollageGridExtraFactory.createGrids(category));
        return layouts;
    }

}
