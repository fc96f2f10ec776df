/*
 * Rows are built in code, a 70dp-wide vertical column with a 32dp icon over a one-line title, and
 * each bind redraws a row from selectedPosition and selectedValue. A press or setSelectedValue
 * redraws only the rows it affects through notifyItemChanged. addItem and clear redraw nothing, so
 * the caller must call refresh after them. The press handler moves the selection before it calls
 * the scroll listener and then the sub-menu listener, so both already see the new row as selected.
 */
package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal sub-menu of the adjust panels (AdjustPanel, PortraitMenuView): one icon and title
 * per item view, from the menu entry it stands for. One item is selected (the first, until another
 * is pressed) and shows the seek bar's value in place of its title. Pressing an item selects it,
 * asks the scroll listener to centre it and tells the sub-menu listener.
 */
public class MenuAdapter2 extends RecyclerView.Adapter<MenuAdapter2.Holder> {
    private final List<ItemView> items = new ArrayList<>();
    private SubMenuListener subMenuListener;
    private ScrollListener scrollListener;
    /**
     * An index into items. Only clear resets it (to 0) and nothing clamps it, so getSelectedItem
     * and setSelectedValue check the range first.
     */
    private int selectedPosition;
    /** Value shown on the selected item; below 0 none is shown. */
    private int selectedValue = -1;

    public void setSubMenuListener(SubMenuListener listener) {
        subMenuListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void addItem(ItemView item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        // selectedValue is kept across clear, so the first row of a new list shows the old value
        // until setSelectedValue is called again.
        selectedPosition = 0;
    }

    public List<ItemView> getItems() {
        return items;
    }

    /** The selected item, or null while the list is empty. */
    public ItemView getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    public void setSelectedValue(int value) {
        selectedValue = value;
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are dp times density, with the fraction cut off by the cast: at density 3.0 a row
        // is 210px wide and the icon is 96px square.
        layout.setLayoutParams(new RecyclerView.LayoutParams((int) (70 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView icon = new ImageView(context);
        layout.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(title);
        return new Holder(layout, icon, title);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemView item = items.get(position);
        LayerListener entry = item.getOption();
        boolean selected = position == selectedPosition;
        // An icon set on the ItemView wins. Otherwise the selected row uses the entry's
        // selectedIconRes when it is nonzero, and any other case uses iconRes; a result of 0
        // clears the image. For example, item icon 0, selected, selectedIconRes 0 gives iconRes.
        int entryIcon = entry == null ? 0 : selected && entry.selectedIconRes != 0 ? entry.selectedIconRes : entry.iconRes;
        int iconRes = item.getIcon() != 0 ? item.getIcon() : entryIcon;
        if (iconRes != 0) {
            holder.icon.setImageResource(iconRes);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Once selectedValue is 0 or more, the selected row shows the number instead of its title,
        // e.g. 35 shows "35". Otherwise a nonzero titleRes wins over the plain title.
        if (selected && selectedValue >= 0) {
            holder.title.setText(String.valueOf(selectedValue));
        } else if (entry != null && entry.titleRes != 0) {
            holder.title.setText(entry.titleRes);
        } else {
            holder.title.setText(entry != null ? entry.title : null);
        }
        holder.title.setTextColor(selected ? Color.WHITE : Color.GRAY);
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the press happens, not captured at bind. NO_POSITION, for
            // a row being removed or not yet laid out, drops the press.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            int old = selectedPosition;
            selectedPosition = pos;
            // The old and the new row are both redrawn so the highlight and the value move across;
            // pressing the row already selected simply redraws it twice.
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (scrollListener != null) {
                scrollListener.scrollToCenter(v);
            }
            if (subMenuListener != null) {
                subMenuListener.onSubMenuSelect(items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ScrollListener {
        void scrollToCenter(View view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view, ImageView icon, TextView title) {
            super(view);
            this.icon = icon;
            this.title = title;
        }
    }
}
