/*
 * Contract for one region of a puzzle layout: its edge and centre coordinates, bounds, border
 * path, bounding lines and crossing points, hit testing, and scale and rotation setters.
 * MatrixUtils fits stickers to getBounds.
 */
package defPackage;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public interface PuzzleArea {
    void setScale(float scale);

    float getTop();

    void setRotation(float rotation);

    float getLeft();

    boolean containsPoint(float x, float y);

    boolean hasLine(PuzzleLine puzzleLine);

    float getRight();

    float getBottom();

    float getCenterX();

    float getCenterY();

    PointF getCenter();

    Path getBorderPath();

    RectF getBounds();

    List<PuzzleLine> getLines();

    PointF[] getCrossPoints(PuzzleLine puzzleLine);
}
