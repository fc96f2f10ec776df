package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennomex.camera.lite.puzzle.R;

/**
 * The collage editor's bottom tools, named by their titles: layout, border and background act on
 * the whole collage; rotate, mirror, flip and (with more than one photo) replace act on the
 * selected photo and are greyed out and ignored while none is selected.
 */
public class BottomEditAdapter extends RecyclerView.Adapter<BottomEditAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(String title);
    }

    private final Context context;
    private final int[] titles;
    private boolean editEnabled;
    private OnItemClickListener listener;

    public BottomEditAdapter(Context context, int photoCount) {
        this.context = context;
        if (photoCount > 1) {
            titles = new int[]{R.string.layout, R.string.border, R.string.background, R.string.warp_twirl,
                    R.string.mirror, R.string.flip, R.string.replace};
        } else {
            titles = new int[]{R.string.layout, R.string.border, R.string.background, R.string.warp_twirl,
                    R.string.mirror, R.string.flip};
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
        notifyDataSetChanged();
    }

    /** The first three tools work with no photo selected. */
    private boolean isEnabled(int position) {
        return position < 3 || editEnabled;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(titles[position]);
        text.setTextColor(isEnabled(position) ? Color.WHITE : Color.GRAY);
        text.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition < 0 || !isEnabled(adapterPosition) || listener == null) {
                return;
            }
            listener.onItemClick(context.getString(titles[adapterPosition]));
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
