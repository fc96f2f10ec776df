package quanodor;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.ptu.photoeditor.R;

import java.util.List;

/**
 * Filter of a layer or the whole picture (menu 22021): the preset filters of FilterManager, the
 * original picture, and the seek bar for the chosen filter's strength.
 */
public class FilterPanel extends ToolPanel<FilterPanelListener> {
    private static final String ORIGINAL = "original";

    private Filter selected;

    public FilterPanel() {
        // The main page loads the preset filters; an editor opened another way (a share, a link)
        // starts that background load here, when the editor makes its menus.
        if (FilterManager.INSTANCE.getPresetFilterMap().isEmpty()) {
            FilterManager.INSTANCE.refreshFilters(10000);
        }
    }

    @Override
    protected void bindOptions() {
        addOption(R.string.cutout_filter_original, ORIGINAL);
        for (List<Filter> group : FilterManager.INSTANCE.getPresetFilterMap().values()) {
            for (Filter filter : group) {
                addOption(filter.filterName, filter.localDrawableId, filter);
            }
        }
    }

    @Override
    protected void onOpen() {
        // A row made before the preset filters came is filled again.
        if (optionList.getChildCount() == 1 && !FilterManager.INSTANCE.getPresetFilterMap().isEmpty()) {
            optionList.removeAllViews();
            bindOptions();
        }
        selected = null;
        selectOption(ORIGINAL);
        showSeekBar(false, 100);
        // The listener sets up for the layer the panel now edits (tab 0: filters).
        if (callback != null) {
            callback.onFilterTab(0);
        }
    }

    /** Shows the picked filter again (after a locked filter was unlocked). */
    public void refreshFilters() {
        selectOption(selected == null ? ORIGINAL : selected);
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (callback == null) {
            return;
        }
        if (ORIGINAL.equals(tag)) {
            selected = null;
            showSeekBar(false, 100);
            callback.onFilterReset();
            return;
        }
        selected = (Filter) tag;
        if (selected.percent <= 0) {
            selected.percent = 1f;
        }
        showSeekBar(true, Math.round(selected.percent * 100));
        callback.onFilterApplied(selected);
    }

    @Override
    protected void onSeekStop(int progress) {
        if (selected != null && callback != null) {
            selected.percent = progress / 100f;
            callback.onFilterApplied(selected);
        }
    }

    @Override
    protected void onClose() {
        if (callback != null) {
            callback.onFilterCancel();
        }
        super.onClose();
    }

    @Override
    public void onHide() {
        if (callback != null) {
            callback.onFilterHide();
        }
    }
}
