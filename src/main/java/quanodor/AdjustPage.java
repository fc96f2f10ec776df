/*
 * Runs one adjustment tool, converting a slider position into one field of an EditRendererBean and
 * converting that field back into a slider position. initView binds the FilterProgressView and
 * registers a listener that sends each new selection to applyProgressValue. It then calls
 * loadAdjustParams, which reads the parameters from pageView and places the slider with
 * updateProgressView. itemModel.id chooses the field in both directions, so setItemModel must be
 * called before initView.
 */
package quanodor;

import android.view.View;

import com.ptu.photoeditor.R;

import defPackage.FilterProgressView;
import defPackage.PagerCallback;

public class AdjustPage extends BasePanel<AdjustPageView> {
    private FilterProgressView progressView;
    private int currentProgress = 0;
    private EditRendererBean adjustParams;

    @Override
    public int getItemHeight(View view) {
        // The panel has a fixed height of 198 dp, converted to pixels for the view's screen
        // density.
        return ScreenUtils.dp2px(view.getContext(), 198.0f);
    }

    @Override
    public void setItemModel(LayerListener model) {
        itemModel = model;
        // The menu shows the entry the page stands for (its title and icon).
        setMenuItem(model);
    }

    @Override
    public void initView() {
        progressView = rootView.findViewById(R.id.pb_filter_progress);
        progressView.setFilterBackground(R.color.color_33ffffff);
        if (pageView != null) {
            pageView.resetProgress();
        }
        progressView.setProgressListener(new PagerCallback() {
            @Override
            public void onPageScrolled(int value) {
                if (pageView != null) {
                    pageView.refreshView();
                }
            }

            @Override
            public void onPageSelected(int value) {
                // Selecting the same value again is ignored, so the parameters are not reapplied
                // for no change.
                if (currentProgress == value) {
                    return;
                }
                currentProgress = value;
                applyProgressValue(currentProgress);
            }

            @Override
            public void onClose() {

            }
        });
        loadAdjustParams();
    }

    private void applyProgressValue(int value) {
        if (pageView == null) {
            return;
        }
        // Nothing is applied until loadAdjustParams has read the parameters from the page view.
        if (adjustParams == null) {
            return;
        }
        switch (itemModel.id) {
            case 41001:
                // The first six tools are factors centred on 1.0: slider 20 gives 1.2 and slider
                // -30 gives 0.7.
                adjustParams.brightness = 1.0f + value / 100f;
                break;
            case 41002:
                adjustParams.contrast = 1.0f + value / 100f;
                break;
            case 41003:
                adjustParams.saturation = 1.0f + value / 100f;
                break;
            case 41004:
                adjustParams.sharpen = 1.0f + value / 100f;
                break;
            case 41005:
                adjustParams.temperature = 1.0f + value / 100f;
                break;
            case 41006:
                adjustParams.hue = 1.0f + value / 100f;
                break;
            case 41007:
                // Highlights and shadows are centred on 0 instead: slider 50 gives 1.0 and slider
                // -25 gives -0.5.
                adjustParams.highlights = value / 50f;
                break;
            case 41008:
                adjustParams.shadows = value / 50f;
                break;
            default:
                // An unknown id returns before applyParams, so the view is not touched.
                return;
        }
        pageView.applyParams(adjustParams);
    }

    private void loadAdjustParams() {
        if (pageView == null) {
            return;
        }

        // adjustParams keeps the object returned here, so each later slider change modifies that
        // same instance and passes it back to applyParams.
        pageView.resetProgress();
        adjustParams = pageView.getParams();
        updateProgressView(adjustParams);
    }

    public void updateProgressView(EditRendererBean adjustParams) {
        if (adjustParams == null) {
            // A null argument is replaced by a new bean, so the slider is placed from that bean's
            // field values.
            adjustParams = new EditRendererBean();
        }
        int value;
        switch (itemModel.id) {
            case 41001:
                // The bar type is set only for brightness (1) and for highlights and shadows (0);
                // the other tools keep whatever type was set before.
                progressView.setProgressBarType(1);
                // This reverses applyProgressValue: brightness 1.2 gives 20, and the int cast
                // truncates, so 1.199 gives 19.
                value = (int) ((adjustParams.brightness - 1f) * 100);
                break;
            case 41002:
                value = (int) ((adjustParams.contrast - 1f) * 100);
                break;
            case 41003:
                value = (int) ((adjustParams.saturation - 1f) * 100);
                break;
            case 41004:
                value = (int) ((adjustParams.sharpen - 1f) * 100);
                break;
            case 41005:
                value = (int) ((adjustParams.temperature - 1f) * 100);
                break;
            case 41006:
                value = (int) ((adjustParams.hue - 1f) * 100);
                break;
            case 41007:
                progressView.setProgressBarType(0);
                // Multiplying by 50 reverses value / 50, and the added 0.5 rounds positive
                // results: 0.6 gives 30.5, which becomes 30.
                value = (int) ((adjustParams.highlights) / 2 * 100 + 0.5f);
                break;
            case 41008:
                progressView.setProgressBarType(0);
                value = (int) (adjustParams.shadows / 2 * 100 + 0.5f);
                break;
            default:
                return;
        }

        progressView.setProgress(value);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.photo_edit_adjust_ui_layout;
    }

}
