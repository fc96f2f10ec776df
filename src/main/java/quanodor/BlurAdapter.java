package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.bean.BlurItem;
import com.ellevan.bean.StoryState;

import java.util.List;

/**
 * The blur lists (the cutout's blur panel, the photo editor's portrait blur): one icon and title
 * per blur type, one selected at a time. Pressing an item selects it and tells the listener, under
 * the name each list sets it by.
 */
public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.Holder> {
    private final Context context;
    private final List<? extends StoryState> items;
    private OnItemSelectListener listener;
    private OnBlurClickListener blurClickListener;
    private int selectedPosition;

    public BlurAdapter(Context context, List<? extends StoryState> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setOnBlurClickListener(OnBlurClickListener listener) {
        blurClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void updateSelectedPosition(int position) {
        setSelectedPosition(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(layout, icon, title);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StoryState item = items.get(position);
        boolean selected = position == selectedPosition;
        if (item.getIndex() != 0) {
            holder.icon.setImageResource(item.getIndex());
        }
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(selected ? Color.BLACK : Color.GRAY);
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectedPosition(pos);
            StoryState picked = items.get(pos);
            if (listener != null && picked instanceof BlurItem) {
                listener.onItemSelected((BlurItem) picked);
            }
            if (blurClickListener != null) {
                blurClickListener.onMenuBlurClick(picked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemSelectListener {
        void onItemSelected(BlurItem item);
    }

    public interface OnBlurClickListener {
        void onMenuBlurClick(StoryState item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(LinearLayout view, ImageView icon, TextView title) {
            super(view);
            this.icon = icon;
            this.title = title;
        }
    }
}
