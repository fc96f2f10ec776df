package quanodor;

import defPackage.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the slanted layout variants for a given number of photos (two or three); other counts
 * have none and give an empty list.
 */
public class CollageGridExtraFactory {

    public static List<PuzzleLayout> createGrids(int count) {
        List<PuzzleLayout> list = new ArrayList<>();
        if (count == 2) {
            for (int i = 0; i < 4; i++) {
                list.add(new CollageGridRow(i));
            }
        } else if (count == 3) {
            for (int i = 0; i < 4; i++) {
                list.add(new CollageGridStrip(i));
            }
        }
        return list;
    }
}
