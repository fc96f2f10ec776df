package quanodor;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import defPackage.PuzzleArea;
import defPackage.PuzzleLayout;
import defPackage.PuzzleLine;

/**
 * A collage grid: the border is cut into cells by the variant's applyLayout (theme picks the
 * variant). A cut names its cell by index among the cells left so far, which are kept in reading
 * order (top to bottom, then left to right). Ratios are taken along the cell's bounding box.
 */
public abstract class CollageGridBase implements PuzzleLayout {
    protected int theme;
    private String layoutId = "";
    private final RectF border = new RectF(0f, 0f, 1f, 1f);
    private final List<CollageArea> areas = new ArrayList<>();
    private final List<PuzzleLine> lines = new ArrayList<>();
    private float padding;
    private float spacing;
    private float radian;
    private int pieceCount;

    public CollageGridBase(int theme) {
        this.theme = theme;
    }

    /** The number of variants of this grid. */
    public abstract int getThemeCount();

    /** Cuts the border into this variant's cells. */
    public abstract void applyLayout();

    /** The variant this grid shows. */
    public int getTheme() {
        return theme;
    }

    protected void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public String getName() {
        return layoutId;
    }

    @Override
    public void initLayout() {
        areas.clear();
        lines.clear();
        areas.add(CollageArea.of(border));
        applyLayout();
        refreshPieces();
    }

    @Override
    public void updateLayout() {
        initLayout();
    }

    /** Gives every cell the current padding and corner radian. */
    @Override
    public void refreshPieces() {
        for (CollageArea area : areas) {
            area.setPadding(padding + spacing / 2f);
            area.setRadian(radian);
        }
    }

    /** The lines are made with the cells, so there is nothing to redo. */
    @Override
    public void updateLines() {
    }

    @Override
    public PuzzleArea getPiece(int index) {
        return areas.get(index);
    }

    @Override
    public List<PuzzleLine> getLineList() {
        return lines;
    }

    /** The cut lines and the four border lines. */
    @Override
    public List<PuzzleLine> getLines() {
        List<PuzzleLine> all = new ArrayList<>(lines);
        all.add(new CollageLine(new PointF(border.left, border.top), new PointF(border.right, border.top)));
        all.add(new CollageLine(new PointF(border.right, border.top), new PointF(border.right, border.bottom)));
        all.add(new CollageLine(new PointF(border.left, border.bottom), new PointF(border.right, border.bottom)));
        all.add(new CollageLine(new PointF(border.left, border.top), new PointF(border.left, border.bottom)));
        return all;
    }

    /** The cells are cut on first use, so the count is known before the grid is shown. */
    @Override
    public int getPieceCount() {
        if (areas.isEmpty() && pieceCount == 0) {
            initLayout();
        }
        return areas.isEmpty() ? pieceCount : areas.size();
    }

    @Override
    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
    }

    @Override
    public void setPadding(float padding) {
        this.padding = padding;
        refreshPieces();
    }

    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        refreshPieces();
    }

    public void setRadian(float radian) {
        this.radian = radian;
        refreshPieces();
    }

    @Override
    public void setBorder(RectF rectF) {
        border.set(rectF);
    }

    /** One straight cut across cell index at ratio of its height (HORIZONTAL) or width. */
    protected void addLine(int index, PuzzleLine.Direction direction, float ratio) {
        addSlantLine(index, direction, ratio, ratio);
    }

    /**
     * One cut across cell index from one side of its box to the other: a HORIZONTAL cut runs from
     * the left side at startRatio of the height to the right side at endRatio, a VERTICAL one from
     * the top at startRatio of the width to the bottom at endRatio.
     */
    protected void addSlantLine(int index, PuzzleLine.Direction direction, float startRatio, float endRatio) {
        CollageArea area = areas.remove(index);
        RectF box = area.getOuterBounds();
        PointF a;
        PointF b;
        if (direction == PuzzleLine.Direction.HORIZONTAL) {
            a = new PointF(box.left, box.top + box.height() * startRatio);
            b = new PointF(box.right, box.top + box.height() * endRatio);
        } else {
            a = new PointF(box.left + box.width() * startRatio, box.top);
            b = new PointF(box.left + box.width() * endRatio, box.bottom);
        }
        areas.addAll(split(area, a, b));
        sortAreas();
    }

    /** A horizontal and a vertical cut across cell index: four cells. */
    protected void addCross(int index, float horizontalRatio, float verticalRatio) {
        CollageArea area = areas.remove(index);
        RectF box = area.getOuterBounds();
        float y = box.top + box.height() * horizontalRatio;
        float x = box.left + box.width() * verticalRatio;
        for (CollageArea half : split(area, new PointF(box.left, y), new PointF(box.right, y))) {
            areas.addAll(split(half, new PointF(x, box.top), new PointF(x, box.bottom)));
        }
        sortAreas();
    }

    /** hSize horizontal and vSize vertical cuts, evenly spaced, across cell index. */
    protected void cutGrid(int index, int hSize, int vSize) {
        CollageArea area = areas.remove(index);
        RectF box = area.getOuterBounds();
        List<CollageArea> rows = cutEvenly(area, box, hSize + 1, PuzzleLine.Direction.HORIZONTAL);
        for (CollageArea row : rows) {
            areas.addAll(cutEvenly(row, box, vSize + 1, PuzzleLine.Direction.VERTICAL));
        }
        sortAreas();
    }

    /** Cuts cell index into part equal cells with lines of the given direction. */
    protected void cutEqually(int index, int part, PuzzleLine.Direction direction) {
        CollageArea area = areas.remove(index);
        areas.addAll(cutEvenly(area, area.getOuterBounds(), part, direction));
        sortAreas();
    }

    /**
     * Cuts cell index into four, turning round it: a strip along the top, one along the right
     * side, one along the bottom, and the cell left in the middle. ratio is the strips'
     * thickness; above one half the turn goes the other way (left side) with thickness 1 - ratio.
     */
    protected void addSpiral(int index, float ratio) {
        CollageArea area = areas.remove(index);
        RectF b = area.getOuterBounds();
        boolean clockwise = ratio <= 0.5f;
        float a = clockwise ? ratio : 1f - ratio;
        float y = b.top + a * b.height();
        List<CollageArea> parts = split(area, new PointF(b.left, y), new PointF(b.right, y));
        areas.add(parts.get(0));
        CollageArea rest = parts.get(parts.size() - 1);
        RectF r = rest.getOuterBounds();
        float x = clockwise ? r.right - a * b.width() : r.left + a * b.width();
        parts = split(rest, new PointF(x, r.top), new PointF(x, r.bottom));
        areas.add(clockwise ? parts.get(parts.size() - 1) : parts.get(0));
        rest = clockwise ? parts.get(0) : parts.get(parts.size() - 1);
        r = rest.getOuterBounds();
        y = r.bottom - a * b.height();
        areas.addAll(split(rest, new PointF(r.left, y), new PointF(r.right, y)));
        sortAreas();
    }

    private List<CollageArea> cutEvenly(CollageArea area, RectF box, int parts, PuzzleLine.Direction direction) {
        List<CollageArea> result = new ArrayList<>();
        CollageArea rest = area;
        for (int i = 1; i < parts; i++) {
            float ratio = (float) i / parts;
            PointF a;
            PointF b;
            if (direction == PuzzleLine.Direction.HORIZONTAL) {
                float y = box.top + box.height() * ratio;
                a = new PointF(box.left, y);
                b = new PointF(box.right, y);
            } else {
                float x = box.left + box.width() * ratio;
                a = new PointF(x, box.top);
                b = new PointF(x, box.bottom);
            }
            List<CollageArea> halves = split(rest, a, b);
            if (halves.size() < 2) {
                continue;
            }
            result.add(halves.get(0));
            rest = halves.get(1);
        }
        result.add(rest);
        return result;
    }

    /**
     * Splits a convex cell along the line through a and b and keeps the part of that line inside
     * the cell. The part above (or left of) the line comes first.
     */
    private List<CollageArea> split(CollageArea area, PointF a, PointF b) {
        List<PointF> poly = area.getPoints();
        List<PointF> first = new ArrayList<>();
        List<PointF> second = new ArrayList<>();
        List<PointF> cut = new ArrayList<>();
        int n = poly.size();
        for (int i = 0; i < n; i++) {
            PointF p = poly.get(i);
            PointF q = poly.get((i + 1) % n);
            float sp = side(a, b, p);
            float sq = side(a, b, q);
            if (sp >= 0) {
                first.add(p);
            }
            if (sp <= 0) {
                second.add(p);
            }
            if (sp == 0) {
                cut.add(p);
            }
            if ((sp > 0 && sq < 0) || (sp < 0 && sq > 0)) {
                float t = sp / (sp - sq);
                PointF x = new PointF(p.x + t * (q.x - p.x), p.y + t * (q.y - p.y));
                first.add(x);
                second.add(x);
                cut.add(x);
            }
        }
        List<CollageArea> result = new ArrayList<>();
        if (first.size() < 3 || second.size() < 3 || cut.size() < 2) {
            result.add(area);
            return result;
        }
        CollageLine line = new CollageLine(cut.get(0), cut.get(cut.size() - 1));
        lines.add(line);
        List<PuzzleLine> bounding = new ArrayList<>(area.getLines());
        bounding.add(line);
        CollageArea one = new CollageArea(first, bounding);
        CollageArea two = new CollageArea(second, bounding);
        RectF r1 = one.getOuterBounds();
        RectF r2 = two.getOuterBounds();
        if (r1.top + r1.left <= r2.top + r2.left) {
            result.add(one);
            result.add(two);
        } else {
            result.add(two);
            result.add(one);
        }
        return result;
    }

    private static float side(PointF a, PointF b, PointF p) {
        float s = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        return Math.abs(s) < 1e-4f ? 0f : s;
    }

    /** Reading order: by top edge, then by left edge. */
    private void sortAreas() {
        final float eps = Math.max(border.height(), 1f) / 1000f;
        Collections.sort(areas, (one, two) -> {
            RectF r1 = one.getOuterBounds();
            RectF r2 = two.getOuterBounds();
            if (Math.abs(r1.top - r2.top) > eps) {
                return Float.compare(r1.top, r2.top);
            }
            return Float.compare(r1.left, r2.left);
        });
    }
}
