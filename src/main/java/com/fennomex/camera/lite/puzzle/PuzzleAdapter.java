/*
 * Shows a scrolling list of collage layout previews, each drawn by a PuzzleView that gets the same
 * shared set of bitmaps. setData replaces both lists and triggers a full rebind. Binding reads the
 * layout at the given position and sets up its view. It then attaches a click handler that reports
 * the layout and its theme count to the registered listener. Last, it loads the bitmaps, repeating
 * them when the layout has more pieces than there are images.
 */
package com.fennomex.camera.lite.puzzle;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fennomex.camera.lite.puzzle.view.PuzzleView;

import defPackage.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

import quanodor.CollageGridBase;
import quanodor.CollageGridWithCount;

public class PuzzleAdapter extends RecyclerView.Adapter {

    /**
     * setData stores the caller's lists by reference, so later changes the caller makes to them
     * show up on the next bind.
     */
    private List<PuzzleLayout> layouts = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private PuzzleAdapter.OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a PuzzleViewHolder.
        bindPuzzleHolder((PuzzleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPuzzleHolder(parent, viewType);
    }

    public PuzzleAdapter.PuzzleViewHolder createPuzzleHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puzzle, parent, false);
        return new PuzzleViewHolder(view);
    }

    public void bindPuzzleHolder(PuzzleAdapter.PuzzleViewHolder holder, final int position) {
        // position must lie inside layouts; getItemCount keeps RecyclerView within that range.
        final PuzzleLayout layout = layouts.get(position);
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);
        // The listener field is read when the click happens, not at bind time, so a listener set
        // after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The theme count stays 0 for layouts that are neither grid type;
                    // CollageGridWithCount is tested first, so its count wins for a layout that
                    // passes both checks.
                    int themeCount = 0;
                    if (layout instanceof CollageGridWithCount) {
                        themeCount = ((CollageGridWithCount) layout).getThemeCount();
                    } else if (layout instanceof CollageGridBase) {
                        themeCount = ((CollageGridBase) layout).getThemeCount();
                    }
                    listener.onItemClick(layout, themeCount);
                }
            }
        });
        // With a null or empty bitmap list the preview gets no images.
        if (bitmaps != null && !bitmaps.isEmpty()) {
            int size = bitmaps.size();
            int count = layout.getPieceCount();
            // With more pieces than bitmaps, images repeat in order: 3 bitmaps and 5 pieces give
            // bitmaps 0, 1, 2, 0, 1. Otherwise the whole list is passed as is.
            if (count > size) {
                for (int i = 0; i < count; i++) {
                    holder.puzzleView.addBitmap(bitmaps.get(i % size));
                }
            } else {
                holder.puzzleView.setBitmaps(bitmaps);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The null check covers setData storing a null layout list.
        return layouts == null ? 0 : layouts.size();
    }

    public void setData(List<PuzzleLayout> layouts, List<Bitmap> bitmaps) {
        this.layouts = layouts;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(PuzzleLayout layout, int themeCount);
    }

    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {

        PuzzleView puzzleView;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            // The PuzzleView is looked up once per holder, so binding does not search the view
            // tree again.
            puzzleView = itemView.findViewById(R.id.puzzle);
        }
    }
}
