/*
 * Holds a mutable list of points; copyFrom replaces its contents with the other list's PointF
 * references, not with copies of them.
 */
package defPackage;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PointPath {
    public List<PointF> points = new ArrayList<>();
    private final String label = "";
    private final boolean isClosed = false;

    public PointPath() {
    }

    public void copyFrom(PointPath other) {
        this.points.clear();
        this.points.addAll(other.points);
    }
}
