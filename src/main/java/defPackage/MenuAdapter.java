/*
 * Shows every item of one MenuGroup as a square icon. setSelectedItem swaps in the group and
 * setDarkTheme changes the tint, and each rebinds all rows. A tap passes the tapped row's index to
 * group.select. With no group set the list is empty.
 */
package defPackage;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import quanodor.BitmapLoader;
import quanodor.MenuGroup;

/** The choices of the top-bar group opened in the bar's second layer; a tap chooses one. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    private final Context context;
    private MenuGroup group;
    private boolean darkTheme;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedItem(MenuGroup group) {
        this.group = group;
        notifyDataSetChanged();
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // 44 dp in pixels, e.g. 132 px at density 3.
        int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        MenuGroup.Item item = group.getItems().get(position);
        // Only the group's current row gets its active icon.
        boolean current = position == group.getCurrentIndex();
        view.setImageResource(current ? item.getActiveIconRes() : item.getIconRes());
        view.setContentDescription(item.getName());
        BitmapLoader.setTint(view, darkTheme ? Color.BLACK : 0);
        // Reads the holder's position at tap time, not the bound one, so a row moved since binding
        // still selects the item it shows.
        view.setOnClickListener(v -> group.select(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Until a group is set, zero rows keeps onBindViewHolder, which reads group without a
        // check, from running.
        return group == null ? 0 : group.getItems().size();
    }
}
