/*
 * Highlight for a single view: getRect returns the view's bounds relative to a given ancestor
 * view, widened by padding on every side, and getRadius derives a circle radius from the view
 * size. The rectangle is computed on the first getRect call and cached, and it is recomputed only
 * while the options' needsRefresh flag is true.
 */
package com.fennomex.camera.lite.guide.model;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.fennomex.camera.lite.guide.ViewUtils;

// 针对单view的高亮
public class ViewHighlight implements Highlight {
    private View highlightView;
    private Shape shape;
    private int radius;
    private int padding;
    private HighlightOptions options;
    private RectF rectCache;

    public ViewHighlight(View view, Shape shape, int r, int padding) {
        highlightView = view;
        this.shape = shape;
        this.radius = r;
        this.padding = padding;
    }


    public void setOptions(HighlightOptions options) {
        this.options = options;
    }

    @Override
    public Shape getShape() {
        return shape;
    }


    @Override
    public int getPadding() {
        return radius;
    }

    @Override
    public HighlightOptions getOptions() {
        return this.options;
    }

    @Override
    public float getRadius() {
        if (highlightView == null) {
            // A null view throws IllegalArgumentException here and in getRect.
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Integer division happens before max: a 101 x 50 view with padding 10 gives max(50, 25) +
        // 10 = 60.
        return Math.max(highlightView.getWidth() / 2, highlightView.getHeight() / 2) + padding;
    }

    // 获取相对于父容器的rect
    @Override
    public RectF getRect(View relativeView) {
        if (highlightView == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        if (rectCache == null) {
            // Once cached, the rect ignores later relativeView arguments unless needsRefresh is
            // set.
            rectCache = computeRect(relativeView);
        } else {
            if (options != null && options.needsRefresh) {
                rectCache = computeRect(relativeView);
            }
        }
        return rectCache;
    }

    private RectF computeRect(View revealView) {
        // 相对于父元素的rect
        RectF result = new RectF();
        Rect relRect = ViewUtils.getRelativeRect(revealView, highlightView);
        // Example: a relative rect of (100, 200, 300, 260) with padding 10 becomes (90, 190, 310,
        // 270).
        result.left = relRect.left - padding;
        result.top = relRect.top - padding;
        result.right = relRect.right + padding;
        result.bottom = relRect.bottom + padding;
        return result;
    }
}
