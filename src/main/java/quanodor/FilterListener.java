package quanodor;

import com.camera.lite.business.filter.Filter;

/**
 * The story editor's filter tab: the picked filter, its intensity (0-100) and a new preview at
 * that intensity; cancel and apply end the preview.
 */
public interface FilterListener extends BaseCallback {
    void setIntensity(int intensity);

    void previewFilter();

    void select(Filter model);
}
