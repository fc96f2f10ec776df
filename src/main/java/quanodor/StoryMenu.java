package quanodor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of the story editor below its canvas: a strip of tabs (each an entry with its id), the
 * selected tab's content, and while a change is previewed a bar whose cancel and apply go to the
 * handler registered for the tab (or to the menu's own listener). Back cancels a preview.
 */
public abstract class StoryMenu extends ItemView<BaseListener> implements View.OnClickListener {
    protected final PanelManager panelManager;
    protected final List<ItemView> tabs = new ArrayList<>();
    protected ItemView currentTab;
    protected FrameLayout content;
    private LinearLayout tabStrip;
    private View submenu;
    private TabMenuListener tabListener;

    protected StoryMenu(PanelManager panelManager) {
        this.panelManager = panelManager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.story_menu;
    }

    @Override
    public void initView() {
        content = rootView.findViewById(R.id.story_menu_content);
        tabStrip = rootView.findViewById(R.id.story_menu_tabs);
        submenu = rootView.findViewById(R.id.story_menu_submenu);
        rootView.findViewById(R.id.story_menu_cancel).setOnClickListener(v -> {
            BaseCallback callback = currentCallback();
            if (callback != null) {
                callback.close();
            }
        });
        rootView.findViewById(R.id.story_menu_apply).setOnClickListener(v -> {
            BaseCallback callback = currentCallback();
            if (callback != null) {
                callback.save();
            }
        });
        if (getItemInfo() != null && getItemInfo().titleRes != 0) {
            ((TextView) rootView.findViewById(R.id.story_menu_title)).setText(getItemInfo().titleRes);
        }
    }

    /** Adds a tab for the entry id, titled titleRes, and returns its view. */
    protected TextView addTab(int itemId, int titleRes) {
        DefaultItemPanel tab = new DefaultItemPanel(new LayerListener(itemId));
        tabs.add(tab);
        TextView view = (TextView) View.inflate(rootView.getContext(), R.layout.story_menu_tab, null);
        view.setText(titleRes);
        view.setTag(tab);
        view.setOnClickListener(this);
        tabStrip.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public void setTabListener(TabMenuListener listener) {
        tabListener = listener;
    }

    public void setTab(int index) {
        if (index >= 0 && index < tabs.size()) {
            selectTab(tabs.get(index));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ItemView && v.isEnabled()) {
            selectTab((ItemView) v.getTag());
        }
    }

    protected void selectTab(ItemView tab) {
        currentTab = tab;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View view = tabStrip.getChildAt(i);
            view.setSelected(view.getTag() == tab);
        }
        showTab(tab.getItemInfo().itemId);
        if (tabListener != null) {
            tabListener.onTabMenuSelect(tab);
        }
    }

    /** Puts the content of the tab with this entry id in place. */
    protected abstract void showTab(int itemId);

    /** No tab is selected and no tab content shows. */
    public void clearSelection() {
        currentTab = null;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(false);
        }
        content.removeAllViews();
    }

    protected void setTabEnabled(int index, boolean enabled) {
        View view = tabStrip.getChildAt(index);
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.3f);
    }

    /** The bar with cancel and apply shows in place of the tabs while a change is previewed. */
    public void setSubmenuVisible(boolean visible) {
        submenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        tabStrip.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    protected boolean isSubmenuVisible() {
        return submenu != null && submenu.getVisibility() == View.VISIBLE;
    }

    /** The handler of the selected tab, or the menu's own listener. */
    protected BaseCallback currentCallback() {
        BaseListener handler = currentTab != null && panelManager != null
                ? panelManager.getListener(currentTab.getItemInfo().itemId) : listener;
        return handler instanceof BaseCallback ? (BaseCallback) handler : null;
    }

    @Override
    public boolean onBackPressed() {
        if (isSubmenuVisible()) {
            BaseCallback callback = currentCallback();
            if (callback != null) {
                callback.close();
            }
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if (isSubmenuVisible()) {
            onBackPressed();
        }
        super.dismiss();
    }
}
