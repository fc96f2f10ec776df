/*
 * Holds one collage cell as a polygon and derives its drawn form from it. Each call to setPadding
 * or setRadian reruns refresh, which insets the stored vertices, recomputes the bounding box of
 * the inset polygon and rebuilds one closed path with rounded corners. The geometry getters answer
 * from that derived state, while containsPoint and getOuterBounds use the stored vertices as
 * given. Construction runs refresh once with padding and radian at zero, so a fresh cell's path is
 * the bare polygon.
 */
package quanodor;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import defPackage.PuzzleArea;
import defPackage.PuzzleLine;

/**
 * One cell of a collage grid: a convex polygon in view coordinates, shown inset by the grid's
 * padding and with corners rounded by its radian. The edges and centre it answers are those of
 * the shown cell.
 */
public class CollageArea implements PuzzleArea {
    /**
     * Vertices in order round the cell; the list passed in is kept by reference, and nothing in
     * this class changes it.
     */
    private final List<PointF> points;
    /**
     * Own copy of the cell's bounding lines, which hasLine and getLines answer from.
     */
    private final List<PuzzleLine> lines = new ArrayList<>();
    private float padding;
    private float radian;
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    /**
     * Inset vertices from the last refresh; this is the very list held in points whenever no inset
     * is applied.
     */
    private List<PointF> shown;

    public CollageArea(List<PointF> points, List<PuzzleLine> lines) {
        this.points = points;
        // A null lines list leaves the cell with no bounding lines.
        if (lines != null) {
            this.lines.addAll(lines);
        }
        refresh();
    }

    /**
     * Builds a four-vertex cell from a rectangle, going clockwise on screen from the top-left
     * corner, with no bounding lines.
     */
    public static CollageArea of(RectF rect) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(rect.left, rect.top));
        points.add(new PointF(rect.right, rect.top));
        points.add(new PointF(rect.right, rect.bottom));
        points.add(new PointF(rect.left, rect.bottom));
        return new CollageArea(points, null);
    }

    List<PointF> getPoints() {
        return points;
    }

    /** The bounding box of the whole cell, padding left out. */
    RectF getOuterBounds() {
        return boundsOf(points);
    }

    void setPadding(float padding) {
        this.padding = padding;
        refresh();
    }

    void setRadian(float radian) {
        this.radian = radian;
        refresh();
    }

    private void refresh() {
        shown = inset(points, padding);
        bounds.set(boundsOf(shown));
        path.reset();
        int n = shown.size();
        for (int i = 0; i < n; i++) {
            PointF v = shown.get(i);
            PointF a = shown.get((i + n - 1) % n);
            PointF b = shown.get((i + 1) % n);
            // The corner cut r is capped at half the shorter adjacent edge, so two corners on one
            // edge never overlap: a 100 by 40 cell with radian 30 gets r = min(30, 20) = 20 at
            // each corner.
            float r = Math.min(radian, Math.min(dist(v, a), dist(v, b)) / 2f);
            // The curve starts r along the edge toward the previous vertex and ends r toward the
            // next; lineTo draws the straight edge from the previous corner's end, and quadTo
            // bends through the vertex as control point. With radian 0 both points equal the
            // vertex, giving the plain polygon.
            PointF p1 = toward(v, a, r);
            PointF p2 = toward(v, b, r);
            if (i == 0) {
                path.moveTo(p1.x, p1.y);
            } else {
                path.lineTo(p1.x, p1.y);
            }
            path.quadTo(v.x, v.y, p2.x, p2.y);
        }
        // Joins the last corner's end back to the first corner's start.
        path.close();
    }

    /** Moves every edge of the convex polygon inward by d and joins the moved edges. */
    private static List<PointF> inset(List<PointF> poly, float d) {
        int n = poly.size();
        // Zero or negative padding, or fewer than three vertices, returns the input list itself.
        if (d <= 0f || n < 3) {
            return poly;
        }
        RectF box = boundsOf(poly);
        // d is capped one unit under half the box's shorter side so opposite edges cannot cross: a
        // 100 by 40 box with d = 30 gets d = 19.
        d = Math.min(d, Math.min(box.width(), box.height()) / 2f - 1f);
        if (d <= 0f) {
            return poly;
        }
        PointF c = new PointF(box.centerX(), box.centerY());
        float[][] edges = new float[n][4]; // point x, y and direction x, y of each moved edge
        for (int i = 0; i < n; i++) {
            PointF p = poly.get(i);
            PointF q = poly.get((i + 1) % n);
            float len = dist(p, q);
            float dx = len == 0f ? 0f : (q.x - p.x) / len;
            float dy = len == 0f ? 0f : (q.y - p.y) / len;
            float nx = -dy;
            float ny = dx;
            // Each normal is flipped to point toward the box centre, which lies inside a convex
            // polygon, so every edge moves inward whatever the winding.
            if (nx * (c.x - p.x) + ny * (c.y - p.y) < 0) {
                nx = -nx;
                ny = -ny;
            }
            edges[i] = new float[]{p.x + nx * d, p.y + ny * d, dx, dy};
        }
        List<PointF> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            float[] e1 = edges[(i + n - 1) % n];
            float[] e2 = edges[i];
            // Vertex i is where the moved previous edge meets moved edge i, with t found from 2D
            // cross products; near-parallel edges (cross under 1e-6) have no usable meeting point,
            // so the moved start of edge i is used.
            float cross = e1[2] * e2[3] - e1[3] * e2[2];
            if (Math.abs(cross) < 1e-6f) {
                result.add(new PointF(e2[0], e2[1]));
            } else {
                float t = ((e2[0] - e1[0]) * e2[3] - (e2[1] - e1[1]) * e2[2]) / cross;
                result.add(new PointF(e1[0] + t * e1[2], e1[1] + t * e1[3]));
            }
        }
        return result;
    }

    static RectF boundsOf(List<PointF> poly) {
        // An empty list yields an inverted box, with left and top at Float.MAX_VALUE.
        RectF r = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (PointF p : poly) {
            r.left = Math.min(r.left, p.x);
            r.top = Math.min(r.top, p.y);
            r.right = Math.max(r.right, p.x);
            r.bottom = Math.max(r.bottom, p.y);
        }
        return r;
    }

    private static float dist(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Point at distance r from from toward to; r is not clamped to the segment length, and a
     * zero-length segment returns a copy of from.
     */
    private static PointF toward(PointF from, PointF to, float r) {
        float len = dist(from, to);
        if (len == 0f) {
            return new PointF(from.x, from.y);
        }
        return new PointF(from.x + (to.x - from.x) * r / len, from.y + (to.y - from.y) * r / len);
    }

    /** Not used: the cell's size comes from the grid. */
    @Override
    public void setScale(float scale) {
    }

    /**
     * Edges and centre come from bounds, the box of the inset polygon, so they shrink as padding
     * grows.
     */
    @Override
    public float getTop() {
        return bounds.top;
    }

    /** Not used: the cell's size comes from the grid. */
    @Override
    public void setRotation(float rotation) {
    }

    @Override
    public float getLeft() {
        return bounds.left;
    }

    /** Inside the whole cell (padding included), by ray casting. */
    @Override
    public boolean containsPoint(float x, float y) {
        boolean inside = false;
        int n = points.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            // An edge counts when it straddles y and its crossing lies right of x; straddling
            // means a.y and b.y differ, so the division never divides by zero.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean hasLine(PuzzleLine puzzleLine) {
        // Matched by the lines' equals method.
        return lines.contains(puzzleLine);
    }

    @Override
    public float getRight() {
        return bounds.right;
    }

    @Override
    public float getBottom() {
        return bounds.bottom;
    }

    @Override
    public float getCenterX() {
        return bounds.centerX();
    }

    @Override
    public float getCenterY() {
        return bounds.centerY();
    }

    @Override
    public PointF getCenter() {
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    @Override
    public Path getBorderPath() {
        // The same Path object is reset and refilled by each refresh.
        return path;
    }

    @Override
    public RectF getBounds() {
        // Returns the live box that refresh overwrites, not a copy.
        return bounds;
    }

    @Override
    public List<PuzzleLine> getLines() {
        return lines;
    }

    @Override
    public PointF[] getCrossPoints(PuzzleLine puzzleLine) {
        // Answers the line's own end points, whatever this cell is.
        return new PointF[]{puzzleLine.getStartPoint(), puzzleLine.getEndPoint()};
    }
}
