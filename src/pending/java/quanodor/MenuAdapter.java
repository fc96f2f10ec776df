/*
 * RecyclerView adapter for a single-type list of menu items, each inflated at a fixed width. It
 * keeps the item list and passes its listener to every holder it creates. It also remembers the
 * holder last bound at position 0, so getFirstView() can return that item's view.
 */
package quanodor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.edit.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    private List<ItemView> items;
    private int itemWidth;
    private ItemListener listener;

    MenuViewHolder firstHolder;

    public MenuAdapter(int itemWidth) {
        items = new ArrayList<>();
        this.itemWidth = itemWidth;
    }

    public void setListener(ItemListener listener) {
        // Only holders created after this call get the new listener, since it is handed over in
        // onCreateViewHolder.
        this.listener = listener;
    }

    public void addItem(ItemView item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_operation_menu_ui, parent, false);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemview.getLayoutParams();
        lp.width = itemWidth;
        itemview.setLayoutParams(lp);
        return new MenuViewHolder(itemview, listener);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.bind(items.get(position));
        if (position == 0) {
            firstHolder = holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public View getFirstView() {
        // Null until position 0 has been bound at least once.
        if (firstHolder == null)
            return null;
        else
            return firstHolder.itemView;
    }

    public void setItemSelected(boolean selectAble) {
        for (ItemView item : items) {
            // Only the first item whose info id is 33205 is updated, and then the whole list is
            // redrawn.
            if (item.getInfo().id == 33205) {
                item.setSelected(selectAble);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
