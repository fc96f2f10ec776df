package quanodor;

import android.graphics.PointF;

import defPackage.PuzzleLine;

/**
 * A cut line of a collage grid: the segment where a cut crossed its cell, in view coordinates.
 * Lines nearer to horizontal than vertical report HORIZONTAL.
 */
public class CollageLine implements PuzzleLine {
    private final PointF start;
    private final PointF end;
    private PuzzleLine prev;
    private PuzzleLine next;

    public CollageLine(PointF start, PointF end) {
        this.start = new PointF(start.x, start.y);
        this.end = new PointF(end.x, end.y);
    }

    @Override
    public float getX() {
        return start.x;
    }

    @Override
    public float getY() {
        return start.y;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return isNearPoint(x, y, 20f);
    }

    /** True when the point lies within threshold of the segment. */
    @Override
    public boolean isNearPoint(float x, float y, float threshold) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float lengthSq = dx * dx + dy * dy;
        float t = lengthSq == 0f ? 0f : ((x - start.x) * dx + (y - start.y) * dy) / lengthSq;
        t = Math.max(0f, Math.min(1f, t));
        float px = start.x + t * dx - x;
        float py = start.y + t * dy - y;
        return px * px + py * py <= threshold * threshold;
    }

    /** Moves the line across its direction: a horizontal line to y, a vertical one to x. */
    @Override
    public void moveTo(float x, float y) {
        if (getDirection() == Direction.HORIZONTAL) {
            float dy = y - start.y;
            start.y += dy;
            end.y += dy;
        } else {
            float dx = x - start.x;
            start.x += dx;
            end.x += dx;
        }
    }

    @Override
    public float getLength() {
        return (float) Math.hypot(end.x - start.x, end.y - start.y);
    }

    @Override
    public float getAngle() {
        return (float) Math.toDegrees(Math.atan2(end.y - start.y, end.x - start.x));
    }

    @Override
    public PointF getStartPoint() {
        return start;
    }

    @Override
    public PointF getEndPoint() {
        return end;
    }

    @Override
    public void reverse() {
        float x = start.x;
        float y = start.y;
        start.set(end.x, end.y);
        end.set(x, y);
    }

    @Override
    public Direction getDirection() {
        return Math.abs(end.x - start.x) >= Math.abs(end.y - start.y) ? Direction.HORIZONTAL : Direction.VERTICAL;
    }

    @Override
    public PuzzleLine getPrev() {
        return prev;
    }

    @Override
    public PuzzleLine getNext() {
        return next;
    }

    /** Links the given line after this one. */
    @Override
    public void linkTo(PuzzleLine puzzleLine) {
        next = puzzleLine;
        if (puzzleLine instanceof CollageLine) {
            ((CollageLine) puzzleLine).prev = this;
        }
    }

    @Override
    public void unlink(PuzzleLine puzzleLine) {
        if (next == puzzleLine) {
            next = null;
        }
        if (prev == puzzleLine) {
            prev = null;
        }
    }

    /** Grid lines keep no neighbours: nothing drags them. */
    @Override
    public PuzzleLine getLeftNeighbor() {
        return null;
    }

    @Override
    public PuzzleLine getRightNeighbor() {
        return null;
    }
}
