package quanodor;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import java.util.List;

/**
 * The cutout editor's edit tab: the menu entries of the handled layer (the request's submenu, or the
 * provider's list for its id). Pressing an entry gets that entry's panel from the provider, hands
 * it the handler registered for the entry's id, and tells the click listener.
 */
public class EditPanel extends BasePanel<MenuItemClickListener> {
    private final MenuProvider provider;
    private LinearLayout itemList;
    private LayerListener request;
    private boolean locked;
    private defPackage.LoadingOverlayView tool;

    public EditPanel(MenuProvider provider) {
        this.provider = provider;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cutout_edit_tab;
    }

    @Override
    public void initView() {
        itemList = rootView.findViewById(R.id.edit_tab_list);
        refresh();
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        setListener(listener);
    }

    /** Shows the entries for this request (the handled layer's option). */
    public void update(LayerListener request) {
        this.request = request;
        refresh();
    }

    /** The handled layer changed: same as update. */
    public void onEditStateChanged(LayerListener request) {
        update(request);
    }

    /** The page's loading overlay: while it shows, the entries can't be pressed. */
    public void bindTool(defPackage.LoadingOverlayView tool) {
        this.tool = tool;
    }

    /** A locked layer's entries are shown but can't be pressed. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Rebuilds the entries, reading each entry's enabled state again. */
    public void refresh() {
        if (itemList == null || request == null) {
            return;
        }
        itemList.removeAllViews();
        List<LayerListener> items = request.children;
        if (items == null || items.isEmpty()) {
            items = provider.getMenuItems(request.id);
        }
        LayoutInflater inflater = LayoutInflater.from(itemList.getContext());
        for (LayerListener item : items) {
            TextView entry = (TextView) inflater.inflate(R.layout.cutout_layer_item, itemList, false);
            if (item.titleRes != 0) {
                entry.setText(item.titleRes);
            } else {
                entry.setText(item.title);
            }
            if (item.iconRes != 0) {
                entry.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            }
            boolean enabled = item.enabled && !locked;
            entry.setEnabled(enabled);
            entry.setAlpha(enabled ? 1f : 0.4f);
            entry.setOnClickListener(v -> onItemClicked(item));
            itemList.addView(entry);
        }
    }

    private void onItemClicked(LayerListener item) {
        if (tool != null && tool.getVisibility() == android.view.View.VISIBLE) {
            return;
        }
        ItemView panel = provider.getTabFor(item);
        if (panel != null) {
            BaseListener handler = provider.getHandler(item);
            if (handler != null) {
                panel.setListener(handler);
            }
        }
        if (callback != null) {
            callback.onItemClick(panel);
        }
    }
}
