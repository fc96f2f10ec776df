/*
 * Pairs the chosen FilterItem with a customized flag; FilterPreviewHelper copies that flag onto
 * the background element it commits.
 */
package quanodor;

import com.fennomex.camera.lite.reuse.FilterItem;

/**
 * Holds the currently applied filter selection state
 */
public class FilterSelection {
    public FilterItem filterInfo;
    public boolean isCustomized;

    public void setFilterInfo(FilterItem filterItem, boolean isCustomized) {
        this.filterInfo = filterItem;
        this.isCustomized = isCustomized;
    }
}
