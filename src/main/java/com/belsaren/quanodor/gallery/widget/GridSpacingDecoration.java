/*
 * Insets RecyclerView grid cells so columns share equal gaps: the column is the adapter position
 * modulo spanCount, and left and right insets are split by column so each cell loses the same
 * width. The last item can get extra footer room.
 */
package com.belsaren.quanodor.gallery.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.gallery.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean rtl;
    private boolean hasFooter;

    public GridSpacingDecoration(int spanCount, int spacing, boolean rtl, boolean hasFooter) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.rtl = rtl;
        this.hasFooter = hasFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        int itemSize = parent.getAdapter().getItemCount();

        // Here outer edges also get spacing: spanCount 3 and spacing 30 give left/right insets of
        // 30/10, 20/20 and 10/30.
        if (rtl) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Outer edges get none: spanCount 3 and spacing 30 give 0/20, 10/10 and 20/0, and only
            // rows after the first get a top inset.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
        if (hasFooter && position == itemSize - 1) {
            outRect.bottom = view.getContext().getResources().getDimensionPixelSize(R.dimen.album_edit_rv_height) +
                    view.getContext().getResources().getDimensionPixelSize(R.dimen.album_edit_tips_height) + spacing;
        }
    }
}
