/*
 * Lays out a horizontal RecyclerView as a stack: the item at the current scroll position is drawn
 * at full scale near one edge, and the items before it are drawn behind it with scales shrinking
 * by powers of scaleFactor. Scrolling only changes the pixel scrollOffset, which is clamped and
 * then turned into a fractional item position. On every layout and scroll, layoutItems rebuilds a
 * list of LayoutItem geometry from that position and binds views to it. Layout indices run
 * opposite to adapter positions through mirrorIndex and mirrorPosition, and a SnapHelper plus the
 * idle-state check report page changes to an optional listener.
 */
package com.belsaren.quanodor.free.community.widget;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.List;

import com.belsaren.quanodor.free.community.bean.LayoutItem;

public class SkidRightLayoutManager extends RecyclerView.LayoutManager {
    private int itemWidth, itemHeight;
    /**
     * When true, items stack toward the opposite side: scroll deltas are negated and scrollOffset
     * runs from -(itemCount - 1) * itemWidth up to 0.
     */
    public boolean reversed;
    private float scaleFactor;
    private float heightRatio;
    private boolean initialized, scrollingRight;
    /**
     * Scroll distance in pixels; clampScroll keeps it in a range where getScrollPosition stays
     * between 1 and itemCount in both directions.
     */
    private int scrollOffset;
    private int itemCount;
    private int currentPage;
    private OnPageChangeListener pageListener;
    private SnapHelper snapHelper;
    /**
     * Time of the last page notification, used to drop notifications that arrive within 500 ms of
     * it.
     */
    private long lastPageTime;


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // SnapHelper.attachToRecyclerView throws if the view already has an OnFlingListener, so
        // that listener is cleared first; every scroll listener already on the view is removed as
        // well.
        view.setOnFlingListener(null);
        view.clearOnScrollListeners();
        snapHelper.attachToRecyclerView(view);

    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageChanged();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing is laid out for an empty adapter or during the pre-layout pass.
        if (state.getItemCount() == 0 || state.isPreLayout()) return;
        removeAndRecycleAllViews(recycler);

        // Item size is taken once, from the first layout's width, and later width changes keep the
        // old size; height is width times heightRatio.
        if (!initialized) {
            itemWidth = computeItemWidth();
            itemHeight = (int) (itemWidth * heightRatio);
            initialized = true;
        }

        itemCount = getItemCount();

        // Re-clamped because itemCount may have changed since the last scroll.
        scrollOffset = clampScroll(scrollOffset);

        layoutItems(recycler);
    }

    /**
     * Returns the scroll offset measured in item widths.
     */
    private float getScrollPosition() {
        if (reversed) {
            // Adding itemCount * itemWidth maps the non-positive reversed offset into the same
            // 1..itemCount range; for example, 5 items of 1000 px at offset -1500 give 3.5.
            return 1f * (scrollOffset + itemCount * itemWidth) / itemWidth;
        }
        return 1f * scrollOffset / itemWidth;
    }

    public void layoutItems(RecyclerView.Recycler recycler) {
        // The whole part picks the front item; remainderRatio, the fraction of the way toward the
        // next item, drives the positions and scales in between.
        int centralPosition = (int) Math.floor(getScrollPosition());
        int startX;
        // In reversed mode (itemCount - 1) * itemWidth is added first, so the left operand is
        // never negative and % yields 0..itemWidth-1.
        int remainder = reversed ?
                (scrollOffset + (itemCount - 1) * itemWidth) % itemWidth
                : scrollOffset % itemWidth;
        float remainderRatio = 1f * remainder / itemWidth;

        startX = reversed ?
                0
                : getEdgeWidth() - itemWidth;

        int endX = reversed ? getEdgeWidth() : getAvailableWidth() - itemWidth;
        List<LayoutItem> itemList = new ArrayList<>();
        int j = 1;

        // Builds the items behind the front one, nearest first, inserting each at index 0 so the
        // list ends up ordered from farthest to front.
        for (int i = centralPosition - 1; i >= 0; i--, j++) {
            double offset = endX / 2 * Math.pow(scaleFactor, j);
            int pos =
                    (int) (reversed ? startX - (-remainderRatio) * offset
                            : startX - remainderRatio * offset);
            // Interpolates between neighbouring steps: scale is scaleFactor^(j-1) at ratio 0 and
            // scaleFactor^j at ratio 1; with scaleFactor 0.8, j 1 and ratio 0.5 it is 0.9.
            float scale =
                    (float) ((1 - (1 - scaleFactor) * remainderRatio) * Math.pow(scaleFactor, j - 1));
            itemList.add(0, new LayoutItem(pos, scale, remainderRatio, pos * 1f / getEdgeWidth()));
            offset = reversed ? offset : -offset;
            int x = (int) (startX + offset);
            // Once the next step would pass the visible edge, the item is pinned at the last
            // in-bounds x with its full step scale, and no more items are built.
            if (reversed ? x > getEdgeWidth() : x <= 0) {
                itemList.get(0).setPosition((int) (x - offset));
                itemList.get(0).setOffset(0);
                itemList.get(0).setFraction(itemList.get(0).getPosition() / getEdgeWidth());
                itemList.get(0).setScale((float) Math.pow(scaleFactor, j - 1));
                break;
            }
            startX = x;
        }

        // When the scroll position equals itemCount there is no item at that index, so the last
        // item built in the loop becomes the front one instead.
        if (centralPosition < itemCount) {

            int currPos =
                    reversed ? remainder - itemWidth : getEdgeWidth() - remainder;
            itemList.add(
                    new LayoutItem(currPos, 1f, remainderRatio, currPos * 1f / getEdgeWidth()).flag());
        } else {
            centralPosition--;
        }

        // List entry j maps to layout index firstPosition + j, with the front item at
        // centralPosition.
        int firstPosition = centralPosition - (itemList.size() - 1);

        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            int pos = mirrorPosition(getPosition(child));
            // Children whose layout index falls outside the new range are recycled; the rest are
            // scrapped and fetched again below.
            if (pos > centralPosition || pos < firstPosition) {
                removeAndRecycleView(child, recycler);
            }
        }

        detachAndScrapAttachedViews(recycler);

        j = 0;
        // Views are added in list order, so the front item, added last, draws on top.
        for (int i = firstPosition; j < itemList.size(); i++, j++) {
            final int adapterPosition = mirrorIndex(i);
            final LayoutItem item = itemList.get(j);
            final View view = recycler.getViewForPosition(adapterPosition);
            layoutItemView(view, item, adapterPosition, j);
        }


    }

    private void layoutItemView(View view, LayoutItem item, int adapterPosition, int i) {
        addView(view);
        measureChild(view);

        // Shifting the left edge by shrink makes the centre-pivot scale put the visible left edge
        // at the item position: width 1000 at scale 0.9 gives shrink 50, and a view laid out from
        // position - 50 to position + 950 shows from position to position + 900.
        int shrink = (int) (itemWidth * (1f - item.getScale()) / 2f);
        int decoratedLeft = item.getPosition() - shrink;
        int decoratedTop = getPaddingTop();
        layoutDecoratedWithMargins(view, decoratedLeft, decoratedTop,
                item.getPosition() + itemWidth - shrink,
                decoratedTop + itemHeight);

        ViewCompat.setScaleX(view, item.getScale());
        ViewCompat.setScaleY(view, item.getScale());

    }

    private void measureChild(View view) {

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Margins are subtracted so the measured view plus its margins fills exactly itemWidth by
        // itemHeight.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth - params.leftMargin - params.rightMargin,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(itemHeight - params.topMargin - params.bottomMargin,
                View.MeasureSpec.EXACTLY);

        view.measure(widthSpec, heightSpec);

    }

    private int clampScroll(int offset) {
        if (reversed) {
            // Reversed offsets span -(itemCount - 1) * itemWidth to 0; forward offsets span
            // itemWidth to itemCount * itemWidth.
            return Math.max(Math.min(0, offset), -(itemCount - 1) * itemWidth);
        }
        return Math.min(Math.max(itemWidth, offset), itemCount * itemWidth);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        scrollingRight = dx > 0;

        // Negating dx makes the same finger motion move scrollOffset the other way in reversed
        // mode.
        if (reversed) dx = -dx;

        int scrolled = scrollOffset + dx;

        scrollOffset = clampScroll(scrolled);

        layoutItems(recycler);

        // Returns dx minus whatever clamping cut off: with 5 items of 1000 px at 4800, dx 500
        // clamps 5300 to 5000 and returns 200, which tells RecyclerView the edge was reached.
        int consumed = scrollOffset - scrolled + dx;
        return reversed ? -consumed : consumed;

    }

    private void notifyPageChanged() {
        // Reports only when resting exactly on an item boundary, and at most once per 500 ms; the
        // listener is called even when the page number is unchanged.
        if (scrollOffset % itemWidth == 0) {
            if (System.currentTimeMillis() - lastPageTime < 500L) {
                return;
            }
            lastPageTime = System.currentTimeMillis();
            int prevCurrentPage = currentPage;
            currentPage = computeCurrentPage();
            if (pageListener != null) {
                pageListener.onPageChanged(currentPage, prevCurrentPage);
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < itemCount) {
            // The offset for layout index k is itemWidth * (k + 1); with 5 items, adapter position
            // 4 maps to index 0 and offset 1000. Out-of-range positions are ignored.
            scrollOffset = itemWidth * (mirrorPosition(position) + 1);
            requestLayout();
        }
    }

    public int computeCurrentPage() {
        // Maps the layout index back to adapter order, one-based: with 5 items of 1000 px at
        // offset 3000, index 3 gives page 2.
        return mirrorIndex((int) getScrollPosition()) + 1;
    }


    /**
     * Converts between layout index and adapter position in either direction: with 5 items, 1 maps
     * to 3 and 3 maps to 1.
     */
    public int mirrorIndex(int index) {
        return itemCount - 1 - index;
    }


    public int mirrorPosition(int index) {
        return itemCount - 1 - index;
    }


    public int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }


    public int computeItemWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }


    public int getEdgeWidth() {
        // 27% of the available width, for example 270 px of 1000.
        return (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * .27);
    }


    public interface OnPageChangeListener {
        void onPageChanged(int page, int prevPage);
    }

}
