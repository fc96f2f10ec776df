/*
 * Shows the fixed palette as square swatches in a horizontal RecyclerView and frames the swatch at
 * selectedPosition. A tap stores the tapped index as the new selection, rebinds every row so the
 * frame moves, then reports that colour and index to the listener if one is set. Any selected
 * position outside the palette, such as -1, frames nothing.
 */
package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The collage editor's background colours: one swatch each; the selected one is framed. A tap
 * selects it and tells the listener its colour and position. -1 selects none.
 */
public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.ViewHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int position);
    }

    /**
     * Fixed palette: getItemCount is its length and a row's position indexes it directly, so a
     * colour's position is its index here.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63,
            0xFFFFCDD2, 0xFFFFF9C4, 0xFFC8E6C9, 0xFFBBDEFB
    };

    private final Context context;
    /**
     * Starts at -1, so no swatch is framed until one is set or tapped.
     */
    private int selectedPosition = -1;
    private OnColorSelectedListener listener;

    public BackgroundColorAdapter(Context context) {
        this.context = context;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding every row clears the old frame without having to remember the previous index.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 40dp in pixels, e.g. density 2.0 gives 80px with margins of 80/8 = 10px on each side.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, 0, size / 8, 0);
        frame.setLayoutParams(params);
        View swatch = new View(context);
        frame.addView(swatch, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(frame, swatch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A selected row gets padding of width/8 (80px gives 10px), so its own background shows as
        // a ring around the swatch; other rows get none and the swatch covers the grey.
        int inset = position == selectedPosition ? holder.itemView.getLayoutParams().width / 8 : 0;
        holder.itemView.setPadding(inset, inset, inset, inset);
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFFF4081 : Color.LTGRAY);
        holder.swatch.setBackgroundColor(COLORS[position]);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time, because rows may have moved since binding; a
            // negative value means the row is being removed, so the tap is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition < 0) {
                return;
            }
            // Selection changes before the listener runs, so the listener already sees
            // getSelectedPosition equal to the tapped index.
            setSelectedPosition(adapterPosition);
            if (listener != null) {
                listener.onColorSelected(COLORS[adapterPosition], adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ViewHolder(View itemView, View swatch) {
            super(itemView);
            this.swatch = swatch;
        }
    }
}
