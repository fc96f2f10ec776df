/*
 * Lists blur choices as square colored cards, keeping one selected and reporting each new choice
 * through OnBlurSelectListener. The caller's ItemState list is used as given, and selection lives
 * both in selectedIndex and in each item's selected flag. A click clears the flag at
 * selectedIndex, so the caller should set that index to match the item already flagged selected.
 */
package defPackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.ui.widget.RoundCardLayout;

import com.ptu.photoeditor.R;

import java.util.List;

import quanodor.ScreenUtils;

public class BlurMenuAdapter extends RecyclerView.Adapter {
    private List<ItemState> items;

    /**
     * Index of the selected item; a click clears the flag at this index, so it must point into the
     * list.
     */
    private int selectedIndex;
    private Context context;
    private final int itemSize;
    private OnBlurSelectListener selectListener;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public BlurMenuAdapter(Context context, List<ItemState> items) {
        this.context = context;
        this.items = items;
        // Six cards fit the screen width minus 40dp. Example: 1080 pixels at density 3 gives (1080
        // - 120) / 6 = 160 pixels per side.
        itemSize = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 40)) / 6.0f);
    }

    public void setSelectListener(OnBlurSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public BlurMenuAdapter.BlurViewHolder createBlurViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu_blur, parent, false);
        return new BlurMenuAdapter.BlurViewHolder(view);
    }

    public void bindBlurViewHolder(BlurMenuAdapter.BlurViewHolder holder, final int position) {
        ItemState item = items.get(position);

        RoundCardLayout cardView = holder.cardView;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) cardView.getLayoutParams();
        // Width and height both get itemSize, so every card is square.
        layoutParams.height = layoutParams.width = itemSize;
        cardView.setLayoutParams(layoutParams);

        holder.selectIcon.setSelected(item.isSelected());
        holder.pictureView.setBackgroundColor(item.getColor());

        // The bound position is captured in the click lambda; this stays right because each
        // selection change rebinds every row.
        holder.cardView.setOnClickListener(v -> onBlurItemClick(position, item, v));
    }

    /**
     * Tapping the selected card does nothing. Otherwise the old item is deselected, the new one
     * selected and reported, and every row redrawn so the select icons follow the flags.
     */
    private void onBlurItemClick(int position, ItemState item, View v) {
        if (selectedIndex == position) {
            return;
        }

        items.get(selectedIndex).setSelected(false);

        item.setSelected(true);
        if (selectListener != null) {
            selectListener.onBlurSelected(item);
        }
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size();
    }

    class BlurViewHolder extends RecyclerView.ViewHolder {
        RoundCardLayout cardView;

        ImageView selectIcon;

        ImageView pictureView;

        ImageView subscribeIcon;

        TextView descriptionView;

        public BlurViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectIcon = itemView.findViewById(com.ellevan.edit.R.id.iv_icon_select_view);
            pictureView = itemView.findViewById(R.id.iv_picture);
            subscribeIcon = itemView.findViewById(R.id.iv_subscribe);
            descriptionView = itemView.findViewById(com.ellevan.edit.R.id.tv_description);

            // Description text and subscribe icon are always hidden in this list.
            descriptionView.setVisibility(View.GONE);
            subscribeIcon.setVisibility(View.GONE);
        }

    }

    public interface OnBlurSelectListener {
        void onBlurSelected(ItemState item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createBlurViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindBlurViewHolder((BlurMenuAdapter.BlurViewHolder) holder, position);
    }

}
