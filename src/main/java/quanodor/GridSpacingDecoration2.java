/*
 * Computes per-item padding for a two-column RecyclerView grid, with every offset a multiple of
 * the spacing passed in. Columns are told apart by span index under a StaggeredGridLayoutManager
 * and by adapter-position parity otherwise. Outer edges get seven units, inner edges three, so
 * with spacing 2 the left item gets left 14 and right 6, and the right item gets left 6 and right
 * 14.
 */
package quanodor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration2(int i) {
        this.spacing = i;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        // The first two positions form the top row and get a top of two units instead of three.
        if (childAdapterPosition == 0 || childAdapterPosition == 1) {
            rect.top = this.spacing * 2;
        } else {
            rect.top = this.spacing * 3;
        }
        rect.bottom = this.spacing * 3;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (layoutParams.getSpanIndex() % 2 == 0) {
                rect.left = this.spacing * 7;
                rect.right = this.spacing * 3;
                return;
            }
            rect.left = this.spacing * 3;
            rect.right = this.spacing * 7;
        } else if (childAdapterPosition % 2 == 0) {
            rect.left = this.spacing * 7;
            rect.right = this.spacing * 3;
        } else {
            rect.left = this.spacing * 3;
            rect.right = this.spacing * 7;
        }
    }
}
