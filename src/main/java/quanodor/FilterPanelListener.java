/*
 * Listener for filter panel events, where only onFilterApplied must be implemented.
 */
package quanodor;

import com.camera.lite.business.filter.Filter;
import com.fennomex.camera.lite.reuse.FilterItem;

public interface FilterPanelListener extends BaseCallback {
    void onFilterApplied(Filter filter);

    /**
     * Returns true by default for every filter.
     */
    default boolean onFilterIntercept(EffectBean filter) {
        return true;
    }

    default void onFilterCancel() { }

    default void onFilterReset() { }

    default void onFilterHide() {
    }

    default void onFilterTab(int i) {
    }

    /**
     * No filter group by default; callers receive null unless this is overridden.
     */
    default FilterItem getFilterGroup() {
        return null;
    }

    default void onFilterSelected(int pos, String path, BasePanel option) {
    }

    /** The picked filter is applied again (its opacity changed). */
    default void onFilterReapply() {
    }

    default void onOpacityChanged(int progress) {
    }

    default void onOpacityReset() {
    }

}
