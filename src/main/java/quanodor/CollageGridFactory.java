/*
 * Builds the list of collage layouts offered for a given photo count, with one layout instance per
 * theme number.
 */
package quanodor;

import defPackage.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

public class CollageGridFactory {

    /**
     * Returns a new mutable list on every call. For a count of 6 it holds CollageGrid6 with themes
     * 0 to 11, twelve entries. Each loop bound sets how many themes are offered for that count.
     */
    public static List<PuzzleLayout> createGrids(int count) {
        List<PuzzleLayout> list = new ArrayList<>();

        // A count outside 1 to 9 matches no case, so the method returns an empty list rather than
        // null.
        switch (count) {
            case 1: {
                for (int i = 0; i < 6; i++) {
                    list.add(new CollageGrid1(i));
                }
                break;
            }

            case 2: {
                for (int i = 0; i < 6; i++) {
                    list.add(new CollageGrid2(i));
                }
                break;
            }

            case 3: {
                for (int i = 0; i < 6; i++) {
                    list.add(new CollageGrid3(i));
                }
                break;
            }

            case 4: {
                for (int i = 0; i < 8; i++) {
                    list.add(new CollageGrid4(i));
                }
                break;
            }

            case 5: {
                // Five photos get the most variants, seventeen.
                for (int i = 0; i < 17; i++) {
                    list.add(new CollageGrid5(i));
                }
                break;
            }

            case 6: {
                for (int i = 0; i < 12; i++) {
                    list.add(new CollageGrid6(i));
                }
                break;
            }

            case 7: {
                for (int i = 0; i < 9; i++) {
                    list.add(new CollageGrid7(i));
                }
                break;
            }

            case 8: {
                for (int i = 0; i < 11; i++) {
                    list.add(new CollageGrid8(i));
                }
                break;
            }

            case 9: {
                for (int i = 0; i < 8; i++) {
                    list.add(new CollageGrid9(i));
                }
                break;
            }
        }

        return list;
    }
}
