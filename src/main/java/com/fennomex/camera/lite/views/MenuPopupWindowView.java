/*
 * Builds and shows a popup menu as a vertical bubble of text rows, each optionally led by an icon
 * and separated by thin dividers, positioned next to an anchor view. Callers chain setters on the
 * Builder from builderFor and finish with show. show creates the view, picks the bubble background
 * from the direction, adds the rows, attaches the listener, measures the view, then places a
 * PopupWindow by the anchor's screen position. A tapped row reports its position in the items
 * array to OnMenuClickListener.
 */
package com.fennomex.camera.lite.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;

import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.widget.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import quanodor.ScreenUtils;

/**
 * The popup content is a vertical LinearLayout whose children alternate between item rows and
 * dividers.
 */
public class MenuPopupWindowView extends LinearLayout implements View.OnClickListener {

    public static class Builder {
        private OnMenuClickListener listener;
        private View anchor;
        private int[] items;
        private int[] itemIcons;
        private Context context;
        private int direction;
        /**
         * Filled with the anchor's screen x and y once, in the constructor, so show uses where the
         * anchor sat when builderFor was called.
         */
        private int[] location = new int[2];

        private Builder(View anchor) {
            this.context = anchor.getContext();
            this.anchor = anchor;
            this.anchor.getLocationOnScreen(this.location);
        }

        public Builder items(int[] items) {
            this.items = items;
            return this;
        }

        public Builder itemIcons(int[] itemIcons) {
            this.itemIcons = itemIcons;
            return this;
        }

        public Builder direction(@DIRECTION int direction) {
            this.direction = direction;

            return this;
        }

        public Builder listener(OnMenuClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * items must be set before this call because its length is read below. The anchor must
         * already be measured, since its measured size feeds the offsets.
         */
        public PopupWindow show() {
            MenuPopupWindowView view = new MenuPopupWindowView(anchor.getContext());
            view.setDirection(direction);
            view.addMenuItems(items, itemIcons);
            view.setMenuClickCallback(listener);
            // Both measure specs are 0, which is UNSPECIFIED, so the view gets its natural size.
            // The left-down branch needs that width before the window is laid out.
            view.measure(0, 0);

            PopupWindow window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            window.setOutsideTouchable(true);
            window.setFocusable(true);
            // With a background drawable set, outside touches and back can dismiss the focusable
            // popup.
            window.setBackgroundDrawable(new BitmapDrawable());
            int length = items.length;
            int offset = ScreenUtils.dp2px(context, 16f);

            // left-down bubble
            if (direction == (DIRECTION.LEFT | DIRECTION.DOWN)) {
                int dy = anchor.getMeasuredHeight() - ScreenUtils.dp2px(context, 4f);
                window.showAtLocation(anchor,
                        Gravity.START | Gravity.TOP, location[0] - window.getContentView().getMeasuredWidth()
                                + anchor.getMeasuredWidth() + offset,
                        location[1] + dy);
            } else if (direction == DIRECTION.UP) {
                // The height is estimated from the rows alone. With 3 items it is 3*40dp + 6dp +
                // 6dp = 132dp, and the popup's top is placed that far above the anchor's top.
                int itemHeight = length * ScreenUtils.dp2px(context, 40f);
                int height = itemHeight + ScreenUtils.dp2px(context, 6f) + ScreenUtils.dp2px(context, 6f);
                window.showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0] - offset, location[1] - height);
            } else {
                int dy = anchor.getMeasuredHeight();
                window.showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0] - offset, location[1] + dy);
            }

            return window;
        }
    }

    public static Builder builderFor(View anchor) {
        return new Builder(anchor);
    }

    /**
     * The values are bit flags, so callers may combine them with |. Only LEFT | DOWN and UP get
     * their own layouts.
     */
    @IntDef({MenuPopupWindowView.DIRECTION.DOWN,
            MenuPopupWindowView.DIRECTION.UP,
            MenuPopupWindowView.DIRECTION.LEFT,
            MenuPopupWindowView.DIRECTION.RIGHT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {
        int DOWN = 0x2,
                UP = 0x1,
                LEFT = 0x4,
                RIGHT = 0x8;
    }

    private Context context;
    private OnMenuClickListener menuClickListener;
    private final int paddingH;
    private final int rowHeight;
    private final int dividerHeight;
    private final int dividerMargin;

    public MenuPopupWindowView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Pixel sizes are converted once here: 25dp row side padding, 40dp row height, a 0.5dp
        // divider with 8dp side margins.
        paddingH = ScreenUtils.dp2px(this.context, 25);
        rowHeight = ScreenUtils.dp2px(this.context, 40);
        dividerHeight = ScreenUtils.dp2px(this.context, 0.5f);
        dividerMargin = ScreenUtils.dp2px(this.context, 8f);
    }

    /**
     * index is stored as the row's tag, because dividers make the child index differ from the item
     * position.
     */
    private void addMenuItem(int nameRes, @DrawableRes int iconRes, int index) {
        LinearLayout item = new LinearLayout(context);
        item.setPadding(paddingH, 0, paddingH, 0);
        item.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams itemParam = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
        addView(item, itemParam);

        // A value of 0 or less means no icon, so addMenuItems passes -1 for rows without one.
        if (iconRes > 0) {
            ImageView icon = new ImageView(context);
            int size = ScreenUtils.dp2px(context, 20);
            LinearLayout.LayoutParams params = new LayoutParams(size, size);
            params.gravity = Gravity.CENTER_VERTICAL;
            icon.setImageDrawable(context.getResources().getDrawable(iconRes));
            item.addView(icon, params);
        }

        TextView name = new TextView(context);
        name.setText(nameRes);
        name.setTextSize(14f);
        name.setTextColor(Color.BLACK);
        name.setMaxLines(1);
        // Long names stay on one line and end in an ellipsis, since the row height is fixed.
        name.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMarginStart(ScreenUtils.dp2px(context, 4));
        item.addView(name, params);

        item.setOnClickListener(this);
        item.setTag(index);
    }

    private void addMenuItems(int[] items, int[] icons) {
        // Earlier children are removed, so calling this again rebuilds the menu. A null items
        // array leaves the menu empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            int icRes = -1;
            // If icons is shorter than items, the rows past its end get no icon.
            if (icons != null && i < icons.length) {
                icRes = icons[i];
            }

            addMenuItem(items[i], icRes, i);
            // Dividers go only between rows, so n items give n - 1 dividers.
            if (i != items.length - 1) {
                addDivider();
            }
        }
    }

    private void addDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(0xFFEFEFEF);
        MarginLayoutParams param = new MarginLayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        param.leftMargin = param.rightMargin = dividerMargin;
        addView(divider, param);
    }

    private void setDirection(@DIRECTION int direction) {
        // The background must match the placement branch in show. Anything other than LEFT | DOWN
        // or UP uses the down bubble.
        if (direction == (DIRECTION.LEFT | DIRECTION.DOWN)) {
            setBackground(context.getResources().getDrawable(R.drawable.square_direction_left_down_bubble_bg));
        } else if (direction == DIRECTION.UP) {
            setBackground(context.getResources().getDrawable(R.drawable.square_direction_up_bubble_bg));
        } else {
            setBackground(context.getResources().getDrawable(R.drawable.square_direction_down_bubble_bg));
        }
    }

    private void setMenuClickCallback(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils.isClickAllowed rejects are dropped. The popup is not dismissed
        // here, so the listener owns that.
        if (!ClickUtils.isClickAllowed()) {
            return;
        }

        if (menuClickListener != null) {
            // The tag is the position set in addMenuItem, not the child index.
            int idx = (int) v.getTag();
            menuClickListener.onMenuItemClick(idx);
        }
    }

    public interface OnMenuClickListener {

        void onMenuItemClick(int position);

    }
}
