/*
 * Builds the four tabs and swaps their views into the menu's content when a tab is shown. No
 * handler is kept here: each click and each bar move looks up the handler registered in the
 * PanelManager under the tab's id at that moment, so a handler registered later still gets the
 * events. One SeekBar serves the filter, brightness and contrast tabs. onSeek and
 * refreshCurrentTab scale its 0 to 200 range for each tab. setImageAvailable turns off everything
 * except the first tab and the first edit button, and refresh applies that state again.
 */
package quanodor;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.ptu.photoeditor.R;

import java.util.List;

/**
 * The story editor's picture menu: the edit buttons (replace, rotate, flip, delete, zoom; each an
 * entry handed to the MenuListener of the edit tab), the filters (the original and the downloaded
 * ones) with their intensity, and the brightness and contrast bars (0 to 2, 1 unchanged). Without
 * a picture only the replace button and the edit tab work.
 */
public class PictureMenu extends StoryMenu {
    /**
     * These ids match EDIT_TITLES by index. The replace button at index 0 stays enabled without a
     * picture, because setImageAvailable starts at index 1.
     */
    private static final int[] EDIT_IDS = {33201, 33202, 33203, 33204, 33205};
    private static final int[] EDIT_TITLES = {R.string.replace, R.string.story_rotate, R.string.flip,
            R.string.edit_delete, R.string.story_zoom};

    private LinearLayout editList;
    private LinearLayout filterList;
    private SeekBar seekBar;
    private LinearLayout filterPane;
    /**
     * Kept so that refresh can apply the last value given to setImageAvailable again.
     */
    private boolean imageAvailable;

    public PictureMenu(PanelManager panelManager) {
        super(panelManager);
    }

    @Override
    public void initViews() {
        addTab(30201, R.string.edit);
        addTab(30202, R.string.filter);
        addTab(30203, R.string.brightness);
        addTab(30204, R.string.contrast);
        Context context = rootView.getContext();

        editList = new LinearLayout(context);
        for (int i = 0; i < EDIT_IDS.length; i++) {
            TextView button = (TextView) View.inflate(context, R.layout.story_menu_button, null);
            button.setText(EDIT_TITLES[i]);
            ItemView item = new DefaultItemPanel(new LayerListener(EDIT_IDS[i]));
            button.setTag(item);
            // Every edit button reports to the edit tab's handler (30201). The DefaultItemPanel
            // built for the button carries that button's own id.
            button.setOnClickListener(v -> {
                BaseListener l = panelManager.getListener(30201);
                // A disabled button, or a handler that refuses the click, leaves the item and its
                // selected look untouched.
                if (v.isEnabled() && l instanceof MenuListener && ((MenuListener) l).canHandleClick()) {
                    ((MenuListener) l).onItemClick(item);
                    // The selected look is read back after the handler has handled the item, so
                    // the handler decides the highlight.
                    v.setSelected(item.isSelected());
                }
            });
            editList.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        filterList = new LinearLayout(context);
        // The original filter always comes first. From group 1, only filters with a non-empty
        // onLineFilterPath get a button.
        addFilter(context, FilterManager.INSTANCE.getOriginalFilter());
        for (List<Filter> group : FilterManager.INSTANCE.getFilterMap(1).values()) {
            for (Filter filter : group) {
                if (filter.onLineFilterPath != null && !filter.onLineFilterPath.isEmpty()) {
                    addFilter(context, filter);
                }
            }
        }
        filterPane = new LinearLayout(context);
        filterPane.setOrientation(LinearLayout.VERTICAL);
        seekBar = new SeekBar(context);
        // The filter intensity is half the progress (0 to 100). Brightness or contrast is
        // progress/100 (0 to 2, where 100 means 1, unchanged).
        seekBar.setMax(200);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's drags reach onSeek. The setProgress calls in showTab and
                // refreshCurrentTab report fromUser false, so showing a tab doesn't change the
                // picture.
                if (fromUser) {
                    onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void addFilter(Context context, Filter filter) {
        TextView button = (TextView) View.inflate(context, R.layout.story_menu_button, null);
        button.setText(filter.filterName);
        button.setOnClickListener(v -> {
            BaseListener l = panelManager.getListener(30202);
            if (l instanceof FilterListener) {
                ((FilterListener) l).select(filter);
            }
        });
        filterList.addView(button);
    }

    /**
     * For example, progress 140 gives filter intensity 70, and progress 125 on the brightness tab
     * gives brightness 1.25.
     */
    private void onSeek(int progress) {
        if (currentTab == null) {
            return;
        }
        int tab = currentTab.getItemInfo().itemId;
        BaseListener l = panelManager.getListener(tab);
        if (l instanceof FilterListener) {
            ((FilterListener) l).setIntensity(progress / 2);
            ((FilterListener) l).previewFilter();
        } else if (l instanceof AdjustListener) {
            AdjustListener adjust = (AdjustListener) l;
            adjust.setSelectedTab(tab);
            EditRendererBean bean = adjust.currentRenderer();
            // Any other tab whose handler is an AdjustListener writes contrast.
            if (tab == 30203) {
                bean.brightness = progress / 100f;
            } else {
                bean.contrast = progress / 100f;
            }
            adjust.applyRenderer(bean);
        }
    }

    @Override
    protected void showTab(int itemId) {
        // Both are emptied first because the shared SeekBar can sit in only one parent. If it
        // stayed inside filterPane, adding it to content for brightness or contrast would throw.
        content.removeAllViews();
        filterPane.removeAllViews();
        switch (itemId) {
            case 30201:
                content.addView(editList);
                break;
            case 30202:
                // The filter tab always opens at 140 (intensity 70). refreshCurrentTab moves the
                // bar only when the tab's handler is an AdjustListener.
                seekBar.setProgress(140);
                filterPane.addView(filterList);
                filterPane.addView(seekBar);
                content.addView(filterPane);
                break;
            default:
                BaseListener l = panelManager.getListener(itemId);
                if (l instanceof AdjustListener) {
                    ((AdjustListener) l).setSelectedTab(itemId);
                }
                content.addView(seekBar);
                break;
        }
        // For brightness and contrast, this sets the bar to the picture's current value, replacing
        // the position left by the last tab.
        refreshCurrentTab();
    }

    public void setImageAvailable(boolean available) {
        imageAvailable = available;
        // The first tab stays enabled, so it can still be used without a picture.
        for (int i = 1; i < tabs.size(); i++) {
            setTabEnabled(i, available);
        }
        // From index 1 on, buttons are disabled and dimmed to 0.3; the click check above tests the
        // same enabled state.
        for (int i = 1; i < editList.getChildCount(); i++) {
            editList.getChildAt(i).setEnabled(available);
            editList.getChildAt(i).setAlpha(available ? 1f : 0.3f);
        }
        // Without a picture, an open tab other than the first one is deselected, since its
        // controls are now disabled.
        if (!available && currentTab != null && currentTab != tabs.get(0)) {
            clearSelection();
        }
    }

    public void refresh() {
        setImageAvailable(imageAvailable);
        refreshCurrentTab();
    }

    /** The bars show the picture's current brightness or contrast. */
    public void refreshCurrentTab() {
        if (currentTab == null) {
            return;
        }
        int tab = currentTab.getItemInfo().itemId;
        BaseListener l = panelManager.getListener(tab);
        if (l instanceof AdjustListener) {
            EditRendererBean bean = ((AdjustListener) l).currentRenderer();
            // The value is times 100, rounded: contrast 0.874 gives progress 87.
            seekBar.setProgress(Math.round((tab == 30203 ? bean.brightness : bean.contrast) * 100));
        }
    }
}
