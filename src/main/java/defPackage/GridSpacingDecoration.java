/*
 * Gives each cell in a grid an even gap: half of sideSpacing on the left and on the right, and
 * topSpacing above. For example, sideSpacing 10 puts 5 on each side, so neighbouring cells sit 10
 * apart and the outer edges get 5. Layouts that are not grids keep the default offsets.
 */
package defPackage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private int topSpacing;
  private int sideSpacing;

  public GridSpacingDecoration(int topSpacing, int sideSpacing) {
    this.topSpacing = topSpacing;
    this.sideSpacing = sideSpacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    if (parent.getLayoutManager() instanceof GridLayoutManager) {
      // Integer division rounds down, so an odd spacing such as 7 gives 3 per side and a gap of 6.
      outRect.right = outRect.left = sideSpacing / 2;
      outRect.top = topSpacing;
    }
  }
}
