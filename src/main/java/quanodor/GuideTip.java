/*
 * GuideTipBuilder gathers the settings, and build() wraps the builder itself, so show() reads its
 * fields at call time and later builder changes still apply. show() stacks the content box and an
 * optional arrow in a vertical LinearLayout, measures it and opens a PopupWindow beside the
 * anchor. Either dismiss() or the popup's own closing ends it. The popup field is the only state,
 * and each show() builds it anew.
 */
package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-off hint shown next to a view: the given layout (its first TextView gets the text) on a
 * rounded coloured box, with an arrow pointing at the anchor, below it (Gravity.BOTTOM) or above
 * it (Gravity.TOP). Touching outside or inside dismisses it when the builder asks for that.
 */
public class GuideTip {
    private final GuideTipBuilder b;
    /**
     * Null until show() and after dismiss(). After a touch closes the tip, it still holds the
     * closed popup, which isShowing() reports as not showing.
     */
    private PopupWindow popup;

    private GuideTip(GuideTipBuilder builder) {
        this.b = builder;
    }

    public void show() {
        // Nothing is shown without an anchor, or before the anchor is attached to a window. A call
        // while the tip is up is ignored instead of stacking popups.
        if (b.anchor == null || b.anchor.getWindowToken() == null || isShowing()) {
            return;
        }
        Context context = b.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setAlpha(b.alpha);

        // With no layout resource the content is a bare TextView, which findText returns as is.
        View content = b.layoutRes != 0 ? LayoutInflater.from(context).inflate(b.layoutRes, root, false) : new TextView(context);
        TextView textView = findText(content);
        // A text resource wins over plain text; with neither, the layout keeps its own text.
        if (textView != null && b.textRes != 0) {
            textView.setText(b.textRes);
        } else if (textView != null && b.text != null) {
            textView.setText(b.text);
        }
        GradientDrawable box = new GradientDrawable();
        box.setColor(b.backgroundColor);
        box.setCornerRadius(b.cornerRadiusRes != 0 ? context.getResources().getDimension(b.cornerRadiusRes) : 0f);
        content.setBackground(box);
        if (b.showShadow) {
            // 4 dp in pixels; at density 2.0 that is 8 px.
            content.setElevation(4 * context.getResources().getDisplayMetrics().density);
        }

        // Only TOP as the vertical gravity puts the tip above; BOTTOM, CENTER_VERTICAL or no
        // vertical bits put it below. For example, Gravity.TOP | Gravity.START masks to TOP and
        // goes above.
        boolean below = (b.gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP;
        View arrow = b.showArrow ? arrow(context, below) : null;
        // The arrow goes on the side facing the anchor: first in the column when below, last when
        // above.
        if (arrow != null && below) {
            root.addView(arrow);
        }
        root.addView(content);
        if (arrow != null && !below) {
            root.addView(arrow);
        }
        if (b.dismissOnTouchInside) {
            root.setOnClickListener(v -> dismiss());
        }

        popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the box and arrow visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(b.dismissOnTouchOutside);
        if (b.dismissListener != null) {
            // Fires however the popup closes, dismiss() and outside touches included.
            popup.setOnDismissListener(() -> b.dismissListener.onDismiss(this));
        }
        popup.setFocusable(b.focusable);
        if (b.animated) {
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        // The column is not laid out yet, so it is measured at its natural size here; the sizes
        // read below would otherwise be zero.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the tip on the anchor: an anchor 200 px wide and a tip 120 px wide give x = 40.
        int x = (b.anchor.getWidth() - root.getMeasuredWidth()) / 2;
        // showAsDropDown counts from the anchor's bottom-left corner. Below, only the offset
        // applies. Above, the tip rises by the anchor's height plus its own, so its bottom meets
        // the anchor's top: 48 + 100 gives y = -148.
        int y = (below ? 0 : -(b.anchor.getHeight() + root.getMeasuredHeight())) + Math.round(b.offset);
        popup.showAsDropDown(b.anchor, x, y);
    }

    /**
     * A filled triangle of arrowWidth by arrowHeight in the box's colour, with its tip up when
     * pointsUp. With the default zero sizes the view takes no space.
     */
    private View arrow(Context context, boolean pointsUp) {
        float w = b.arrowWidth, h = b.arrowHeight;
        Path path = new Path();
        if (pointsUp) {
            path.moveTo(0, h);
            path.lineTo(w / 2f, 0);
            path.lineTo(w, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w / 2f, h);
            path.lineTo(w, 0);
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, w, h));
        drawable.getPaint().setColor(b.backgroundColor);
        View view = new View(context);
        view.setBackground(drawable);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(w), Math.round(h));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Depth-first in child order: returns the view itself if it is a TextView, else the first
     * descendant TextView, else null. TextView subclasses such as Button count as well.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Clearing the field lets the next show() build a fresh popup.
     */
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public interface OnDismissListener {
        void onDismiss(GuideTip tip);
    }

    public static class GuideTipBuilder {
        private final Context context;
        private View anchor;
        private int gravity = Gravity.BOTTOM;
        private int backgroundColor = Color.DKGRAY;
        private int layoutRes;
        private int textRes;
        private float arrowWidth, arrowHeight;
        private boolean showArrow;
        private float alpha = 1f;
        /**
         * A dimension resource id, not pixels; 0 gives square corners.
         */
        private int cornerRadiusRes;
        private boolean dismissOnTouchOutside;
        private boolean dismissOnTouchInside;
        private boolean showShadow;
        private float offset;
        private boolean focusable;
        private boolean animated;
        private CharSequence text;
        private OnDismissListener dismissListener;

        public GuideTipBuilder(Context context) {
            this.context = context;
        }

        public GuideTipBuilder setAnchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public GuideTipBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public GuideTipBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public GuideTipBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public GuideTipBuilder setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public GuideTipBuilder setArrowWidth(float width) {
            this.arrowWidth = width;
            return this;
        }

        public GuideTipBuilder setArrowHeight(float height) {
            this.arrowHeight = height;
            return this;
        }

        public GuideTipBuilder setShowArrow(boolean show) {
            this.showArrow = show;
            return this;
        }

        public GuideTipBuilder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public GuideTipBuilder setCornerRadiusRes(int dimenRes) {
            this.cornerRadiusRes = dimenRes;
            return this;
        }

        public GuideTipBuilder setDismissOnTouchOutside(boolean dismiss) {
            this.dismissOnTouchOutside = dismiss;
            return this;
        }

        public GuideTipBuilder setDismissOnTouchInside(boolean dismiss) {
            this.dismissOnTouchInside = dismiss;
            return this;
        }

        public GuideTipBuilder setShowShadow(boolean show) {
            this.showShadow = show;
            return this;
        }

        /** Moves the tip this many pixels down from where its gravity puts it. */
        public GuideTipBuilder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        public GuideTipBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public GuideTipBuilder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public GuideTipBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public GuideTipBuilder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public GuideTip build() {
            return new GuideTip(this);
        }
    }
}
