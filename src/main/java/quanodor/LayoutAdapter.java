/*
 * Keeps the layouts and photos given to setData and builds each cell in code: a 72dp frame holding
 * a PuzzleView that ignores touches and is filled with the photos. The cell at selectedPosition
 * gets a coloured background. Taps go through onItemClick, which moves the selection and then
 * calls the listener. Every change of selection rebinds all cells.
 */
package quanodor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fennomex.camera.lite.puzzle.view.PuzzleView;

import java.util.ArrayList;
import java.util.List;

import defPackage.PuzzleLayout;

/**
 * The collage editor's layout list: one small preview of each layout with the photos in it. A tap
 * tells the listener the layout's variant (theme id) and type (0 for the slanted grids, 1 for the
 * straight ones); a tap on the selected one tells it as reselected.
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.ViewHolder> {

    public interface OnLayoutSelectedListener {
        void onLayoutSelected(PuzzleLayout puzzleLayout, int themeId, int type, int position);

        void onLayoutReselected(PuzzleLayout puzzleLayout, int themeId, int type, int position);
    }

    private List<PuzzleLayout> layouts = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * -1 means nothing is selected, so no cell is highlighted and the first tap is reported as a
     * selection.
     */
    private int selectedPosition = -1;
    private OnLayoutSelectedListener listener;

    public void setOnLayoutSelectedListener(OnLayoutSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<PuzzleLayout> layouts, List<Bitmap> bitmaps) {
        // Null lists become empty ones so getItemCount and onBindViewHolder never meet null.
        // Non-null lists are kept as given.
        this.layouts = layouts == null ? new ArrayList<>() : layouts;
        this.bitmaps = bitmaps == null ? new ArrayList<>() : bitmaps;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Example: at density 3.0 a cell is 216px square, with 18px side margins (216 / 12) and
        // 9px padding (216 / 24) around the preview.
        int size = (int) (72 * parent.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 12, 0, size / 12, 0);
        frame.setLayoutParams(params);
        int inset = size / 24;
        frame.setPadding(inset, inset, inset, inset);
        PuzzleView puzzleView = new PuzzleView(parent.getContext());
        frame.addView(puzzleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(frame, puzzleView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PuzzleLayout layout = layouts.get(position);
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);
        // Without photos the cells stay empty. The check also keeps the modulo below from dividing
        // by zero.
        if (!bitmaps.isEmpty()) {
            // With more cells than photos the photos repeat in turn.
            int count = layout.getPieceCount();
            for (int i = 0; i < count; i++) {
                // Example: 4 cells and 3 photos add photos 0, 1, 2, 0.
                holder.puzzleView.addPiece(bitmaps.get(i % bitmaps.size()));
            }
        }
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFFF4081 : Color.TRANSPARENT);
        // The position is read when the tap happens, not when the cell is bound. It may be -1 for
        // a cell being removed, which onItemClick ignores.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    private void onItemClick(int position) {
        if (position < 0 || position >= layouts.size()) {
            return;
        }
        PuzzleLayout layout = layouts.get(position);
        int type = layout instanceof CollageGridWithCount ? 0 : 1;
        // Layouts that are not CollageGridBase report theme 0.
        int themeId = layout instanceof CollageGridBase ? ((CollageGridBase) layout).getTheme() : 0;
        // Must be read before setSelectedPosition overwrites selectedPosition. The highlight moves
        // even when no listener is set.
        boolean reselected = position == selectedPosition;
        setSelectedPosition(position);
        if (listener == null) {
            return;
        }
        if (reselected) {
            listener.onLayoutReselected(layout, themeId, type, position);
        } else {
            listener.onLayoutSelected(layout, themeId, type, position);
        }
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final PuzzleView puzzleView;

        ViewHolder(View itemView, PuzzleView puzzleView) {
            super(itemView);
            this.puzzleView = puzzleView;
        }
    }
}
