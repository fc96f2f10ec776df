/*
 * Inflates a helper view from layoutId and places it beside its linked highlight inside a
 * container. createView inflates without attaching, calls the onViewInflated and onBind hooks,
 * computes margins from limitGravity, lets adjustMargins change them, then adds them to the layout
 * params from the layout file. The highlight field must be set before createView runs, as
 * GuideBuilder.addHighlight does, because computeMargins reads its rectangle.
 */
package com.fennomex.camera.lite.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import quanodor.GuideController;

// 高亮的辅助引导
public class RelativeGuide {

    @Retention(RetentionPolicy.SOURCE)
    @interface LimitGravity {

    }

    public int layoutId;     // 布局

    public int limitGravity;    // 对齐方式

    public int padding;         // 外边距

    public Highlight highlight;     // 相关联的高亮

    public final View createView(ViewGroup container, GuideController componentAndroid) {
        // Passing the container with attachToRoot false gives root layout params built by the
        // container, while adding the view is left to the caller.
        View root = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        onViewInflated(root);
        onBind(root, componentAndroid);
        // The cast needs the container to produce FrameLayout.LayoutParams; any other params type
        // throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        MarginInfo margins = computeMargins(limitGravity, container, root);
        adjustMargins(margins, container, root); // 交给子类调整而已
        lp.gravity = margins.gravity;
        // The margins are added to those set in the layout file rather than replacing them.
        lp.leftMargin += margins.leftMargin;
        lp.topMargin += margins.topMargin;
        lp.rightMargin += margins.rightMargin;
        lp.bottomMargin += margins.bottomMargin;
        root.setLayoutParams(lp);
        return root;
    }

    protected void adjustMargins(MarginInfo marginInfo, ViewGroup container, View root) {
    }

    @Deprecated
    protected void onViewInflated(View root) {

    }

    protected void onBind(View root, GuideController componentAndroid) {

    }

    // 计算出外边距，相对于高亮区域
    private MarginInfo computeMargins(int limitGravity, ViewGroup container, View root) {
        MarginInfo margin = new MarginInfo();
        RectF highlightRect = this.highlight.getRect(container);
        // Gravity.TOP example: container height 1000, highlight top 300 and padding 20 give
        // bottomMargin 720 with BOTTOM gravity, so the view's bottom edge sits 20 px above the
        // highlight. Any value other than TOP, LEFT, RIGHT or BOTTOM leaves every margin and the
        // gravity at 0.
        switch (limitGravity) {
            case Gravity.TOP: {
                margin.gravity = Gravity.BOTTOM;
                margin.bottomMargin = (int) (container.getHeight() - highlightRect.top + padding);
                margin.leftMargin = (int) highlightRect.left;

                break;
            }
            case Gravity.LEFT: {
                margin.gravity = Gravity.RIGHT;
                margin.rightMargin = (int) (container.getWidth() - highlightRect.left + padding);
                margin.topMargin = (int) highlightRect.top;
                break;
            }
            case Gravity.RIGHT: {
                // RIGHT and BOTTOM leave gravity at 0, so the margins count from the container's
                // top-left corner; a highlight right edge of 400 with padding 20 puts the view's
                // left edge at 420.
                margin.leftMargin = (int) (highlightRect.right + padding);
                margin.topMargin = (int) highlightRect.top;
                break;
            }
            case Gravity.BOTTOM: {
                margin.topMargin = (int) (highlightRect.bottom + padding);
                margin.leftMargin = (int) highlightRect.left;
                break;
            }
            default: {
                break;
            }
        }

        return margin;
    }


    public static class MarginInfo {
        public int leftMargin;

        public int topMargin;

        public int rightMargin;

        public int bottomMargin;

        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{" +
                    "leftMargin=" + leftMargin +
                    ", topMargin=" + topMargin +
                    ", rightMargin=" + rightMargin +
                    ", bottomMargin=" + bottomMargin +
                    ", gravity=" + gravity +
                    '}';
        }
    }

}
