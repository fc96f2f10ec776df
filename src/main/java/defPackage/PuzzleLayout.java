package defPackage;

import android.graphics.RectF;

import java.util.List;

/**
 * A set of pieces split by lines inside a border. The factory sets the border before initLayout.
 */
public interface PuzzleLayout {

    /**
     * Initialize the position of line and pieces
     */
    void initLayout();

    ///刷新布局
    void updateLayout();

    void refreshPieces();

    void updateLines();

    PuzzleArea getPiece(int index);

    /**
     * The cutLineList of the puzzle layout
     */
    List<PuzzleLine> getLineList();

    List<PuzzleLine> getLines();

    int getPieceCount();

    void setPieceCount(int pieceCount);

    /**
     * Set the padding of the area.
     */
    void setPadding(float padding);

    void setSpacing(float spacing);

    void setBorder(RectF rectF);

    String getName();
}
