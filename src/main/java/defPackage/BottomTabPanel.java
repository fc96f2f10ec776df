/*
 * Runs the editor's bottom panel: a horizontal strip of menu tabs and two frames, one for a main
 * menu and one for a sub menu. showMainMenu and showSubMenu put the view created by an ItemView
 * into the matching frame, first giving the item a listener from EditMenuManager when one exists.
 * mainMenuItem and subMenuItem record what is shown and drive show and hide. TabMenuAdapter holds
 * the tabs, sends tab clicks to the panel's TabMenuListener, and can click a target tab by id once
 * it is bound. initView must run before the show methods, since they use the views it finds.
 */
package defPackage;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.CameraApp;

import java.util.ArrayList;
import java.util.List;

import quanodor.BasePanelPage;
import quanodor.EditMenuManager;
import quanodor.ScreenUtils;
import quanodor.TabMenuListener;

public class BottomTabPanel extends BasePanelPage<TabMenuListener> {
    private RecyclerView tabView;

    private FrameLayout mainMenuLayout;

    private FrameLayout subMenuLayout;

    private EditMenuManager menuProvider;

    private quanodor.ItemView mainMenuItem;

    private quanodor.ItemView subMenuItem;

    private TabMenuAdapter adapter;

    private View portraitLoading;

    public BottomTabPanel(EditMenuManager menuProvider) {
        this.menuProvider = menuProvider;
        this.adapter = new TabMenuAdapter();
    }

    public TabMenuAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void initView() {
        tabView = rootView.findViewById(R.id.bottom_tab_view);
        mainMenuLayout = rootView.findViewById(R.id.main_menu_layout);
        subMenuLayout = rootView.findViewById(R.id.sub_menu_layout);
        portraitLoading = rootView.findViewById(R.id.portrait_loading);

        tabView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // When the adapter meets the target tab while items are added, it reports that tab's
        // position and the strip scrolls there.
        adapter.setPosListener(position -> {
            scrollToTab(position);
        });

        // The panel's listener is handed on so that tapping a tab reaches onTabMenuSelect.
        adapter.setTabListener(listener);
    }

    private void scrollToTab(int position) {
        tabView.scrollToPosition(position);

    }

    /**
     * The sub menu replaces the whole strip: tabs and main menu are hidden, and the main item is
     * told it is hidden, before the sub menu view is built.
     */
    public void showSubMenu(quanodor.ItemView item) {
        hidePortraitLoading();
        tabView.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.GONE);
        if (mainMenuItem != null) {
            mainMenuItem.hide();
        }

        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // The item keeps its own listener when the provider has none for its menu info.
        quanodor.BaseListener l = menuProvider.getMenuListener(item.getMenuInfo());
        if (l != null) {
            item.setListener(l);
        }

        subMenuLayout.removeAllViews();
        View view = item.createView(inflater);
        if (view != null) {
            // A view may have only one parent, so one still attached elsewhere is detached; this
            // empties its old parent entirely, not just this view.
            ViewParent p = view.getParent();
            if (p != null && (p instanceof ViewGroup)) {
                ((ViewGroup) p).removeAllViews();
            }

            subMenuLayout.addView(view);

            subMenuLayout.setVisibility(View.VISIBLE);
        }

        // Recorded even when no view was created, so show and showMainMenu still treat it as the
        // current sub menu.
        subMenuItem = item;
    }

    /** Shown while the portrait menu looks for a person in the picture. */
    public void showPortraitLoading() {
        portraitLoading.setVisibility(View.VISIBLE);
    }

    public void hidePortraitLoading() {
        portraitLoading.setVisibility(View.GONE);
    }

    public quanodor.ItemView getSubMenuItem() {
        return subMenuItem;
    }

    /**
     * INVISIBLE keeps the main menu's space in the layout, unlike GONE.
     */
    public void hideMainMenu() {
        mainMenuLayout.setVisibility(View.INVISIBLE);
    }

    public void showTabView() {
        tabView.setVisibility(View.VISIBLE);
    }

    public void hideTabView() {
        tabView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (subMenuItem != null) {
            subMenuItem.show();
        } else if (mainMenuItem != null) {
            mainMenuItem.show();
        }
    }

    @Override
    public int getPanelHeight(View view) {
        Resources res = view.getContext().getResources();
        int height = (int) (res.getDimension(R.dimen.cut_edit_tab_ui_item)
                + res.getDimension(com.ellevan.edit.R.dimen.cut_edit_tab_ui_item_bottom));
        return height;
    }

    /**
     * Any sub menu is closed first, even when item is null. Reselecting the current item only
     * shows it again without rebuilding; the old item is hidden only if its menu id differs.
     */
    public void showMainMenu(quanodor.ItemView item) {
        if (subMenuItem != null) {
            subMenuItem.hide();
            subMenuItem = null;
        }
        tabView.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.setVisibility(View.INVISIBLE);
        subMenuLayout.removeAllViews();

        if (item == null) {
            return;
        }

        //show old
        if (mainMenuItem == item) {
            mainMenuItem.show();
            return;
        }

        //close old
        if (mainMenuItem != null && mainMenuItem.getMenuInfo().id != item.getMenuInfo().id) {
            mainMenuItem.hide();
        }

        //show layout
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());

        quanodor.BaseListener l = menuProvider.getMenuListener(item.getMenuInfo());
        if (l != null) {
            item.setListener(l);
        }

        mainMenuLayout.removeAllViews();

        View view = item.createView(inflater);
        if (view != null) {
            ViewParent p = view.getParent();
            if (p != null && (p instanceof ViewGroup)) {
                ((ViewGroup) p).removeAllViews();
            }

            mainMenuLayout.addView(view);
        }

        mainMenuItem = item;
    }

    @Override
    public void hide() {
        if (mainMenuItem != null) {
            mainMenuItem.hide();
        }
    }

    public quanodor.ItemView getMainMenuItem() {
        return mainMenuItem;
    }

    /**
     * True only while the main frame is visible and the given object is exactly the current main
     * item.
     */
    public boolean isShowing(quanodor.ItemView item) {
        if (mainMenuLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        return mainMenuItem == item;
    }

    public void addMenuItem(quanodor.ItemView item) {
        adapter.addItem(item);
    }

    /**
     * Finds the first tab with the given id, then reports it and scrolls to it; nothing happens if
     * no tab matches or no listener is set.
     */
    void selectTabById(int id) {
        if (adapter != null) {
            List<quanodor.ItemView> item = adapter.getItems();
            quanodor.ItemView view = null;
            int pos = 0;
            for (int i = 0; i < item.size(); i++) {
                if (item.get(i).getMenuInfo().id == id) {
                    view = item.get(i);
                    pos = i;
                    break;
                }
            }

            if (view != null && listener != null) {
                listener.onTabMenuSelect(view);
                tabView.scrollToPosition(pos);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_v2_menu_tab_layout;
    }

    public static class TabMenuAdapter extends RecyclerView.Adapter {

        /**
         * Id of the tab to find; with scrollOnFind set, adding it scrolls the strip there and its
         * first bind clicks it.
         */
        private int selectedMenuId;
        private boolean scrollOnFind;
        private ArrayList<View> itemViews = new ArrayList<>();
        private List<quanodor.ItemView> items = new ArrayList<>();
        private MenuPosListener menuPosListener;
        /**
         * Makes the automatic click happen once for this adapter, not each time the target tab is
         * rebound.
         */
        private boolean firstBind = true;
        private TabMenuListener menuListener;
        /**
         * About 5.8 tabs fit the screen width. Example: 1080 / 5.8 = 186.2, so each tab is 186
         * pixels wide.
         */
        private int itemWidth = (int) (ScreenUtils.getScreenWidth(CameraApp.getGlobalContext()) / 5.8);

        private void setPosListener(MenuPosListener menuPosListener) {
            this.menuPosListener = menuPosListener;
        }

        public void addItem(quanodor.ItemView itemView) {
            items.add(itemView);
            notifyDataSetChanged();

            // The new item is the last one, so its index is size minus one.
            if (scrollOnFind && itemView.getMenuInfo().id == selectedMenuId) {
                if (this.menuPosListener != null && items.size() > 0)
                    menuPosListener.OnFindClickMenuPos(items.size() - 1);
            }
        }

        /**
         * Must be called before the target item is added or bound; calls made later have no effect
         * on tabs already handled.
         */
        public void setFindTarget(int selectedMenuId, boolean scrollOnFind) {
            this.selectedMenuId = selectedMenuId;
            this.scrollOnFind = scrollOnFind;
        }

        public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_v2_menu_item, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.width = itemWidth;
            view.setLayoutParams(lp);
            return new TabViewHolder(view);
        }

        public void bindTabViewHolder(TabViewHolder holder, int position) {
            quanodor.ItemView ui = items.get(position);
            holder.bind(ui);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setTabListener(TabMenuListener l) {
            menuListener = l;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createTabViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindTabViewHolder((TabViewHolder) holder, position);
        }

        class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView iconView;

            TextView nameView;

            public TabViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(com.camera.menu.R.id.iv_icon);
                nameView = itemView.findViewById(R.id.tv_name);
                itemView.setOnClickListener(this);
                //初始化要刷新显示的View
                if (!itemViews.contains(iconView)) {
                    itemViews.add(iconView);
                }
            }

            public void bind(quanodor.ItemView item) {
                // Selected tabs use the selected icon and the primary color, others the normal
                // icon and text color.
                if (item.isSelected()) {
                    iconView.setImageResource(item.getMenuInfo().selectedIconRes);
                    int color = itemView.getContext().getResources().getColor(com.camera.menu.R.color.colorPrimary);
                    nameView.setTextColor(color);
                } else {
                    iconView.setImageResource(item.getMenuInfo().iconRes);
                    int color = itemView.getContext().getResources().getColor(com.camera.menu.R.color.common_normal_text_color);
                    nameView.setTextColor(color);
                }

                nameView.setText(item.getMenuInfo().titleRes);
                // The item stored as tag is what onClick reads back to report the tap.
                itemView.setTag(item);

                if (scrollOnFind && firstBind && selectedMenuId == item.getMenuInfo().id) {
                    // performClick is posted 500 ms later and goes through onClick, so selecting
                    // the target tab takes the same path as a user tap.
                    itemView.postDelayed(itemView::performClick, 500);
                    firstBind = false;
                }
            }

            @Override
            public void onClick(View v) {
                quanodor.ItemView item = (quanodor.ItemView) v.getTag();
                if (menuListener != null) {
                    menuListener.onTabMenuSelect(item);
                }
            }

        }

        List<quanodor.ItemView> getItems() {
            return items;
        }

        interface MenuPosListener {
            void OnFindClickMenuPos(int pos);
        }
    }

}
