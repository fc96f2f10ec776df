/*
 * Contract for one dividing line of a puzzle layout: its end points, length, angle and horizontal
 * or vertical direction, hit testing, moving and reversing, plus links to previous, next and
 * neighbouring lines.
 */
package defPackage;

import android.graphics.PointF;

public interface PuzzleLine {
    float getX();

    float getY();

    boolean containsPoint(float x, float y);

    boolean isNearPoint(float x, float y, float threshold);

    void moveTo(float x, float y);

    float getLength();

    float getAngle();

    PointF getStartPoint();

    PointF getEndPoint();

    void reverse();

    /**
     * The different states for the line direction.
     */
    enum Direction {
        HORIZONTAL,
        VERTICAL,
    }

    Direction getDirection();

    PuzzleLine getPrev();

    PuzzleLine getNext();

    void linkTo(PuzzleLine puzzleLine);

    void unlink(PuzzleLine puzzleLine);

    PuzzleLine getLeftNeighbor();

    PuzzleLine getRightNeighbor();
}
