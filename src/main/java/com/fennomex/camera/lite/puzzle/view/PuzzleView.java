/*
 * Lays out and paints an editable photo collage on a square view. setPuzzleLayout hands in the
 * layout and empties the pieces, and addPiece then fills the cells in order, giving each piece the
 * cell of its index and a matrix that fits its drawable to that cell. Size and canvasScale changes
 * go through relayout, which cuts the layout again and refits every piece. Padding and radian
 * changes go through refreshCells, which keeps the cells. handlingPiece is the one selection
 * shared by touch handling, drawing and the replace, flip, mirror and rotate calls.
 */
package com.fennomex.camera.lite.puzzle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import defPackage.MatrixUtils;
import defPackage.PuzzleArea;
import defPackage.PuzzleLayout;
import defPackage.PuzzleLine;
import defPackage.StickerTransformer;
import quanodor.CollageGridBase;

/**
 * Draws a collage on a Canvas: the background (a colour or a picture), then one photo per cell of
 * the layout, each clipped to its cell. The outer border (canvas scale) is kept free around the
 * cells; the piece padding and radian inset and round every cell. A tap selects the photo under
 * it, and a drag moves the selected photo inside its cell. The view is square.
 */
public class PuzzleView extends View {

    /**
     * Taps and setSelected call onPieceSelected with the piece and its index in getPieces; a tap
     * on empty space or prepareForDraw calls onNothingSelected, while setPuzzleLayout clears the
     * selection without any call.
     */
    public interface OnPieceSelectedListener {
        void onPieceSelected(StickerTransformer piece, int position);

        void onNothingSelected();
    }

    private PuzzleLayout puzzleLayout;
    /**
     * Pieces in cell order: piece i sits in puzzleLayout.getPiece(i), and addPiece keeps the count
     * at most the layout's piece count.
     */
    private final List<StickerTransformer> pieces = new ArrayList<>();
    /**
     * The selected piece or null; it is only taken from pieces and is nulled whenever that list is
     * cleared, so it is always one of them.
     */
    private StickerTransformer handlingPiece;
    private OnPieceSelectedListener onPieceSelectedListener;
    private float piecePadding;
    private float pieceRadian;
    /**
     * Added to each side's view padding when relayout builds border.
     */
    private float canvasScale;
    private int backgroundNewColor = Color.WHITE;
    private Bitmap backgroundNewBitmap;
    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    /**
     * Handed to each piece's setDuration, both to new pieces in addPiece and to existing ones in
     * setAnimateDuration.
     */
    private int animateDuration = 300;
    private final RectF border = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Where the current gesture went down; each move is measured from here, not from the previous
     * event.
     */
    private float downX;
    private float downY;
    private boolean moved;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inner lines and the outer rectangle share the 3 px linePaint; the selection frame is a
     * thicker 6 px stroke in its own colour.
     */
    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3f);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(0xFFFF4081);
        selectedPaint.setStrokeWidth(6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a known height the side is the smaller extent, so 1080 wide by 900 high gives 900 x
        // 900; an UNSPECIFIED or zero height falls back to the width.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0 ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change rebuilds the cells from the new border.
        relayout();
    }

    /** Cuts the layout again inside the border and fits every photo to its new cell. */
    private void relayout() {
        // The view less its padding less canvasScale on each side: a 1080 px view with no padding
        // and canvasScale 40 gives 40 to 1040 on both axes, 1000 px across.
        border.set(getPaddingLeft() + canvasScale, getPaddingTop() + canvasScale,
                getWidth() - getPaddingRight() - canvasScale, getHeight() - getPaddingBottom() - canvasScale);
        // A canvasScale of half the side or more leaves an empty border, and the layout is then
        // left as it was; before any layout is set this call only stores the border.
        if (puzzleLayout == null || border.width() <= 0 || border.height() <= 0) {
            return;
        }
        puzzleLayout.setBorder(border);
        // initLayout runs after setBorder so the cells are cut for the new border; padding and
        // radian are then applied to those fresh cells.
        puzzleLayout.initLayout();
        puzzleLayout.setPadding(piecePadding);
        if (puzzleLayout instanceof CollageGridBase) {
            ((CollageGridBase) puzzleLayout).setRadian(pieceRadian);
        }
        // Each piece takes the cell of its own index again, and its matrix is replaced by a fresh
        // fit to that cell.
        for (int i = 0; i < pieces.size(); i++) {
            StickerTransformer piece = pieces.get(i);
            PuzzleArea area = puzzleLayout.getPiece(i);
            piece.setBounds(area);
            piece.setMatrix(MatrixUtils.createFitMatrix(area, piece.getDrawable(), 0f));
        }
        invalidate();
    }

    /** Takes the layout and drops the photos: they are added again for its cells. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        // Pieces and the selection are cleared before relayout, so the refit loop never pairs old
        // pieces with the new layout's cells.
        pieces.clear();
        handlingPiece = null;
        relayout();
    }

    public PuzzleLayout getPuzzleLayout() {
        return puzzleLayout;
    }

    /** Puts the photo into the next empty cell; with every cell filled it is left out. */
    public void addPiece(Bitmap bitmap) {
        // The next cell is the piece count: with a four-cell layout holding three pieces the
        // bitmap goes to cell 3, and a fifth call is dropped, as is a null bitmap or a call before
        // any layout.
        if (bitmap == null || puzzleLayout == null || pieces.size() >= puzzleLayout.getPieceCount()) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        PuzzleArea area = puzzleLayout.getPiece(pieces.size());
        Matrix matrix = MatrixUtils.createFitMatrix(area, drawable, 0f);
        StickerTransformer piece = new StickerTransformer(drawable, area, matrix);
        piece.setDuration(animateDuration);
        pieces.add(piece);
        invalidate();
    }

    /**
     * Each bitmap goes through addPiece, so null entries and those beyond the cell count are
     * skipped.
     */
    public void addPieces(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /** The collage entry's layout list names addPiece so. */
    public void addBitmap(Bitmap bitmap) {
        addPiece(bitmap);
    }

    /** The photos in cell order (the layout's setPuzzleLayout has emptied the cells). */
    public void setBitmaps(List<Bitmap> bitmaps) {
        addPieces(bitmaps);
    }

    public List<StickerTransformer> getPieces() {
        return pieces;
    }

    /** Selects the photo at position and tells the listener. */
    public void setSelected(int position) {
        // Out-of-range positions are ignored, leaving the selection and the listener untouched.
        if (position < 0 || position >= pieces.size()) {
            return;
        }
        handlingPiece = pieces.get(position);
        if (onPieceSelectedListener != null) {
            onPieceSelectedListener.onPieceSelected(handlingPiece, position);
        }
        invalidate();
    }

    /** The position of the selected photo, -1 with none. */
    public int getHandlingPiecePosition() {
        return handlingPiece == null ? -1 : pieces.indexOf(handlingPiece);
    }

    /** Puts the photo into the selected cell in place of the one there. */
    public void replacePiece(Bitmap bitmap, String tag) {
        // Needs a selection; the piece keeps its cell (getBounds) and the new drawable is fitted
        // to it afresh.
        if (handlingPiece == null || bitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        handlingPiece.setDrawable(drawable);
        handlingPiece.setMatrix(MatrixUtils.createFitMatrix(handlingPiece.getBounds(), drawable, 0f));
        handlingPiece.setTag(tag);
        invalidate();
    }

    /** Turns the selected photo upside down. */
    public void flipPiece() {
        if (handlingPiece != null) {
            handlingPiece.flipVertical();
            invalidate();
        }
    }

    /** Mirrors the selected photo left to right. */
    public void mirrorPiece() {
        if (handlingPiece != null) {
            handlingPiece.flipHorizontal();
            invalidate();
        }
    }

    public void rotatePiece(float degrees) {
        if (handlingPiece != null) {
            handlingPiece.rotate(degrees);
            invalidate();
        }
    }

    /** Clears the selection so that a capture shows no selection frame. */
    public void prepareForDraw() {
        // The listener is told only when there was a selection to clear; nothing is invalidated
        // here, so the frame disappears on the next draw.
        if (handlingPiece != null) {
            handlingPiece = null;
            if (onPieceSelectedListener != null) {
                onPieceSelectedListener.onNothingSelected();
            }
        }
    }

    public void setPiecePadding(float padding) {
        piecePadding = padding;
        refreshCells();
    }

    public float getPiecePadding() {
        return piecePadding;
    }

    public void setPieceRadian(float radian) {
        pieceRadian = radian;
        refreshCells();
    }

    /** New padding or radian on the same cells; a photo that no longer covers its cell is fitted again. */
    private void refreshCells() {
        if (puzzleLayout == null) {
            return;
        }
        // Unlike relayout, initLayout is not called, and only pieces failing isWithinBounds get a
        // new fit; the rest keep their matrices.
        puzzleLayout.setPadding(piecePadding);
        if (puzzleLayout instanceof CollageGridBase) {
            ((CollageGridBase) puzzleLayout).setRadian(pieceRadian);
        }
        for (StickerTransformer piece : pieces) {
            if (!piece.isWithinBounds()) {
                piece.setMatrix(MatrixUtils.createFitMatrix(piece.getBounds(), piece.getDrawable(), 0f));
            }
        }
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    /** The outer border, in pixels, between the view's edge and the cells. */
    public void setCanvasScale(float scale) {
        canvasScale = scale;
        relayout();
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public void setBackgroundNewColor(int color) {
        backgroundNewColor = color;
        invalidate();
    }

    public int getBackgroundNewColor() {
        return backgroundNewColor;
    }

    /** A picture background; null goes back to the colour. */
    public void setBackgroundNewBitmap(Bitmap bitmap) {
        backgroundNewBitmap = bitmap;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setAnimateDuration(int duration) {
        animateDuration = duration;
        // Existing pieces are updated here; later ones take the field in addPiece.
        for (StickerTransformer piece : pieces) {
            piece.setDuration(duration);
        }
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundNewBitmap != null) {
            // Centre-crop: the larger ratio makes the bitmap cover the whole view and the
            // translate centres the overflow. A 2000 x 1000 bitmap on a 1080 px view gets scale
            // max(0.54, 1.08) = 1.08, becomes 2160 x 1080, and shifts by (1080 - 2160) / 2 = -540
            // in x and 0 in y.
            float scale = Math.max((float) getWidth() / backgroundNewBitmap.getWidth(), (float) getHeight() / backgroundNewBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - backgroundNewBitmap.getWidth() * scale) / 2f, (getHeight() - backgroundNewBitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(backgroundNewBitmap, matrix, backgroundPaint);
        } else {
            canvas.drawColor(backgroundNewColor);
        }
        // Without a layout only the background is drawn.
        if (puzzleLayout == null) {
            return;
        }
        // Pieces, then inner lines, then the outer rectangle, then the selection frame, each over
        // the ones before; the frame shows only while touch is enabled.
        for (StickerTransformer piece : pieces) {
            piece.draw(canvas, false);
        }
        if (needDrawLine) {
            for (PuzzleLine line : puzzleLayout.getLineList()) {
                canvas.drawLine(line.getStartPoint().x, line.getStartPoint().y, line.getEndPoint().x, line.getEndPoint().y, linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(border, linePaint);
        }
        if (handlingPiece != null && touchEnable) {
            canvas.drawPath(handlingPiece.getBounds().getBorderPath(), selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, events go to the plain View handling and the selection stays as it is.
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // A drag only moves the piece already selected by an earlier tap, and only then is
                // its matrix saved for the moveFromSaved calls that follow.
                StickerTransformer touched = findPiece(downX, downY);
                if (touched != null && touched == handlingPiece) {
                    touched.saveMatrix();
                }
                // Returning true claims the gesture, so MOVE and UP arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A 10 px slop separates a tap from a drag; once passed, moved stays true for the
                // rest of the gesture even if the finger comes back.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > 10) {
                    moved = true;
                }
                if (moved && handlingPiece != null && handlingPiece.containsPoint(downX, downY)) {
                    // The offset is the total from the down point: down at (100, 100) and now at
                    // (130, 90) gives (30, -10).
                    handlingPiece.moveFromSaved(event.getX() - downX, event.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // After a drag the selected piece gets animateFit with this view. A tap selects
                // the piece under the finger, or, outside every piece, clears the selection and
                // tells the listener. A drag with nothing selected does nothing.
                if (moved && handlingPiece != null) {
                    handlingPiece.animateFit(this, false);
                } else if (!moved) {
                    StickerTransformer piece = findPiece(event.getX(), event.getY());
                    if (piece == null) {
                        handlingPiece = null;
                        if (onPieceSelectedListener != null) {
                            onPieceSelectedListener.onNothingSelected();
                        }
                        invalidate();
                    } else {
                        setSelected(pieces.indexOf(piece));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Returns the first piece in cell order whose containsPoint accepts the point, or null.
     */
    private StickerTransformer findPiece(float x, float y) {
        for (StickerTransformer piece : pieces) {
            if (piece.containsPoint(x, y)) {
                return piece;
            }
        }
        return null;
    }
}
