/*
 * Page-view operations for resetting, reading, applying and redrawing adjust parameters.
 */
package quanodor;

public interface AdjustPageView extends BaseCallback {
    void resetProgress();

    void applyParams(EditRendererBean params);

    EditRendererBean getParams();

    void refreshView();
}
