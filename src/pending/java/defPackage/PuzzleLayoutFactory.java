/*
 * Builds a PuzzleLayout from a PuzzleLayoutInfo template. Type 0 produces a regular layout and any
 * other type an irregular one, each with an initLayout that replays the template's steps as cut
 * calls chosen by step code. The factory then sets the border, replays the steps, applies spacing,
 * piece count and padding, and overwrites the line end points with the template's saved
 * coordinates. The last step refreshes the pieces and then updates the lines.
 */
package defPackage;

import android.graphics.RectF;

import com.belsaren.quanodor.free.puzzle.lib.PuzzleLayoutInfo;
import com.belsaren.quanodor.free.puzzle.lib.PuzzleLayoutLineInfo;
import com.belsaren.quanodor.free.puzzle.lib.PuzzleLayoutStep;

import quanodor.IrregularPuzzleLayout;
import quanodor.RegularPuzzleLayout;

/**
 * Make a puzzle layout by the templates
 */
public class PuzzleLayoutFactory {
    ///生成拼图布局
    public static PuzzleLayout fromLayoutInfo(PuzzleLayoutInfo info) {
        PuzzleLayout layout;
        // Only the value 0 selects the regular layout; every other value falls through to the
        // irregular one.
        if (info.type == 0) {
            layout = new RegularPuzzleLayout() {
                @Override
                public void initLayout() {
                    int size = info.steps.size();
                    for (int i = 0; i < size; i++) {
                        PuzzleLayoutStep puzzleLayoutStep = info.steps.get(i);
                        // Codes 0 to 4 map to different cuts, and any other code is skipped
                        // without error. The same step list is replayed each time initLayout is
                        // called.
                        switch (puzzleLayoutStep.index) {
                            case 0:
                                cutAt(puzzleLayoutStep.startX, puzzleLayoutStep.getOrientation(), 0.5f);
                                break;
                            case 4:
                                cutPoint(puzzleLayoutStep.startX);
                                break;
                            case 1:
                                cutAt(puzzleLayoutStep.startX, 0.5f);
                                break;
                            case 3:
                                cutFrom(puzzleLayoutStep.startX, puzzleLayoutStep.startY, puzzleLayoutStep.getOrientation());
                                break;
                            case 2:
                                cutBetween(puzzleLayoutStep.startX, puzzleLayoutStep.endX, puzzleLayoutStep.endY);
                                break;
                        }
                    }
                }
            };
        } else {
            layout = new IrregularPuzzleLayout() {
                @Override
                public void initLayout() {
                    int size = info.steps.size();
                    for (int i = 0; i < size; i++) {
                        PuzzleLayoutStep puzzleLayoutStep = info.steps.get(i);
                        // The irregular layout knows only codes 0, 1 and 2, so steps with codes 3
                        // or 4 add no cut here.
                        switch (puzzleLayoutStep.index) {
                            case 0:
                                cutAt(puzzleLayoutStep.startX, puzzleLayoutStep.getOrientation(), 0.5f);
                                break;
                            case 1:
                                cutCross(puzzleLayoutStep.startX, 0.5f, 0.5f, 0.5f, 0.5f);
                                break;
                            case 2:
                                cutBetween(puzzleLayoutStep.startX, puzzleLayoutStep.endX, puzzleLayoutStep.endY);
                                break;
                        }
                    }
                }
            };
        }
        // The border is set before the steps are replayed, and line coordinates are written only
        // after initLayout has created the lines.
        layout.setBorder(new RectF(info.left, info.top, info.right, info.bottom));
        layout.initLayout();
        layout.setSpacing(info.spacing);
        layout.setPieceCount(info.pieceCount);
        layout.setPadding(info.padding);
        int size = info.lineInfos.size();
        // The i-th line info sets the i-th line's end points by writing into the PointF objects
        // returned by the getters. More line infos than lines would throw an
        // IndexOutOfBoundsException.
        for (int i = 0; i < size; i++) {
            PuzzleLayoutLineInfo puzzleLayoutLineInfo = info.lineInfos.get(i);
            PuzzleLine puzzleLine = layout.getLineList().get(i);
            puzzleLine.getStartPoint().x = puzzleLayoutLineInfo.startX;
            puzzleLine.getStartPoint().y = puzzleLayoutLineInfo.startY;
            puzzleLine.getEndPoint().x = puzzleLayoutLineInfo.endX;
            puzzleLine.getEndPoint().y = puzzleLayoutLineInfo.endY;
        }
        // After the lines have moved, the pieces are refreshed and then the lines are updated.
        layout.refreshPieces();
        layout.updateLines();
        return layout;
    }

}
