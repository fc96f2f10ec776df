/*
 * Describes one brush stroke as a Path, a PointPath of its points, a size, a type and its own copy
 * of a Matrix, with static size limits taken from the screen width. copy builds a separate stroke
 * and copyFrom overwrites this one; both rebuild the path geometry, but they share PointF objects
 * through PointPath.copyFrom.
 */
package defPackage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import com.belsaren.quanodor.free.CameraApp;

import quanodor.ScreenUtils2;

public class BrushStroke {
    public int brushSize;
    public Path path;
    public PointPath points;
    public int brushType;
    /**
     * These defaults hold only until updateSizes runs, and every stroke shares the static limits.
     */
    public static int minSize = 20;
    public static int maxSize = 100;
    public static int sizeRange = maxSize - minSize;
    public Matrix matrix;

    public static void updateSizes(Context context) {
        float screenWidth = ScreenUtils2.getScreenWidth(context);
        // For a screen width of 1080, minSize becomes 27 and maxSize starts at 140 before the 40
        // dp cap below.
        minSize = (int) (0.025F * screenWidth);
        maxSize = (int) (0.13F * screenWidth);
        if (maxSize > ScreenUtils2.dpToPx(context, 40.0F)) {
            maxSize = ScreenUtils2.dpToPx(context, 40.0F);
        }

        // Recomputed last so the range reflects the capped maxSize.
        sizeRange = maxSize - minSize;
    }

    public BrushStroke(int brushSize, int brushType, Matrix matrix) {
        this.path = new Path();
        this.points = new PointPath();
        this.brushSize = brushSize;
        this.brushType = brushType;
        // The Matrix copy constructor keeps later changes to the caller's matrix from moving this
        // stroke.
        this.matrix = new Matrix(matrix);
    }

    public BrushStroke copy() {
        BrushStroke stroke = new BrushStroke(this.brushSize, this.brushType, this.matrix);
        stroke.path.addPath(this.path);
        stroke.points.copyFrom(this.points);
        return stroke;
    }

    public void copyFrom(BrushStroke other) {
        // Resetting first makes the other path replace this geometry instead of being appended to
        // it.
        this.path.reset();
        this.path.addPath(other.path);
        this.brushSize = other.brushSize;
        this.brushType = other.brushType;
        this.matrix.set(other.matrix);
        this.points.copyFrom(other.points);
    }

    public static int computeSize() {
        int width = ScreenUtils2.getScreenWidth(CameraApp.getGlobalContext());
        // The size is 19% of the width, so 1080 gives 205, which the 50 dp cap may lower; widths
        // of 720 or less are never capped.
        int size = (int) (width * 0.19F);
        if (width > 720) {
            int maxSize = ScreenUtils2.dpToPx(CameraApp.getGlobalContext(), 50.0F);
            if (size > maxSize) {
                size = maxSize;
            }
        }

        return size;
    }
}
