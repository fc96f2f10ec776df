/*
 * Drives the preview panel for a masked edit: it binds the save, share and enhance controls plus a
 * template category list, and forwards user actions to the MaskPanelCallback held by BasePanel.
 * initView must run first. It looks up all views, registers this panel as the listener for clicks,
 * the switch and template picks, and starts a category load. The public setters guard against
 * calls made before that. The enhance switch maps to the callback's inverted state, and a picked
 * template becomes the callback's mask.
 */
package quanodor;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.LayoutRes;

import com.kyleduo.switchbutton.SwitchButton;
import com.ptu.photoeditor.R;

import defPackage.ExceptionLayout;
import defPackage.TemplateCategoryView;

public class PreviewOperationPanel extends BasePanel<MaskPanelCallback> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TemplateCategoryView.TemplateHandleListener {
    private View saveButton;
    private View shareButton;
    private SwitchButton enhanceSwitch;
    private TemplateCategoryView filterControl;
    private ExceptionLayout exceptionLayout;
    private View bottomLayout;
    private View enhanceLayout;
    private View saveSuccessView;

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.item_operation_ui_template_preview_layout;
    }

    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public int getPanelHeight(View v) {
        // Integer arithmetic multiplies before dividing so the 30 percent is not truncated to
        // zero; a 1920-pixel view gives 1920 * 30 / 100 = 576.
        int height = v.getHeight() * 30 / 100;
        return height;
    }

    @Override
    public void onRelease() {
        rootView = null;
    }

    @Override
    public void initView() {
        shareButton = rootView.findViewById(R.id.share_button);
        saveButton = rootView.findViewById(R.id.save_button);
        saveSuccessView = rootView.findViewById(R.id.ll_save_success);
        enhanceSwitch = rootView.findViewById(com.ellevan.edit.R.id.sl_preference_switch);
        bottomLayout = rootView.findViewById(com.camera.menu.R.id.bottom_layout);
        enhanceLayout = rootView.findViewById(R.id.ll_enhance);
        filterControl = rootView.findViewById(R.id.filter_control);
        filterControl.setOnTemplateHandleListener(this);
        exceptionLayout = rootView.findViewById(R.id.exception_layout);
        // Reload reruns the whole setup, so the callback's current mask is handed to the category
        // view again before categories are fetched.
        exceptionLayout.setReloadOnclickListener(() -> setupFilter());

        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        enhanceSwitch.setOnCheckedChangeListener(this);
        // Mode 0 is applied only after bottomLayout and enhanceLayout are found, since
        // setPreviewMode returns without effect while either is null.
        setPreviewMode(0);
        setupFilter();
        // When no callback is set yet, the filter's simple-play flag is left untouched and onHide
        // is not sent.
        if (callback != null) {
            callback.onHide();
            filterControl.setSimplePlay(callback.isInverted());
        }
    }

    private void setupTemplate() {
        if (callback == null) {
            return;
        }
        StickerInfo stickerInfo = ((MaskPanelCallback)callback).getMask();
        filterControl.setCurrentTemplate(stickerInfo);
    }

    public void setTemplate(StickerInfo template) {
        if (filterControl != null && template != null) {
            filterControl.setCurrentTemplate(template);
        }
    }

    public void showSaveSuccess() {
        if (saveSuccessView == null) {
            return;
        }
        saveSuccessView.setVisibility(View.VISIBLE);
        // Each call posts its own hide after 3000 ms, so for two saves one second apart the banner
        // disappears two seconds after the second one.
        saveSuccessView.postDelayed(() -> hideSaveSuccess(), 3000);
    }

    private void hideSaveSuccess() {
        if (saveSuccessView == null) {
            return;
        }
        saveSuccessView.setVisibility(View.GONE);
    }

    public void setPreviewMode(int mode) {
        if (enhanceLayout == null || bottomLayout == null) {
            return;
        }

        // Mode 0 shows both rows. Mode 1 keeps the bottom row but hides the enhance row while
        // holding its space. Mode 2 hides only the bottom row and leaves the enhance row as it
        // was. Any other value changes nothing.
        switch (mode) {
            case 0:
                bottomLayout.setVisibility(View.VISIBLE);
                enhanceLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                bottomLayout.setVisibility(View.VISIBLE);
                enhanceLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                bottomLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_button) {
            // The banner is shown before save is forwarded and even when no callback is set.
            showSaveSuccess();
            if (callback != null) {
                callback.save();
            }
        } else if (id == R.id.share_button) {
            if (callback != null) {
                callback.onShow();
            }
        }
    }

    @Override
    public void setMenuItem(LayerListener text) {
        super.setMenuItem(text);
    }

    public void onLoading(boolean show) {
    }

    private void setupFilter() {
        setupTemplate();
        // Called from initView and from the exception layout's reload action; it hands over the
        // current template and the exception layout before starting a category load.
        filterControl.setExceptionLayout(exceptionLayout);
        filterControl.loadCategories();
    }

    @Override
    public void onTemplateSelected(StickerInfo info) {
        if (callback != null) {
            callback.setMask(info);
        }
    }

    public void setSwitchChecked(boolean checked) {
        if (enhanceSwitch != null) {
            enhanceSwitch.setChecked(checked);
        }
    }

    public boolean isSwitchChecked() {
        return enhanceSwitch != null ? enhanceSwitch.isChecked() : false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (callback != null) {
            callback.setInverted(isChecked);
        }
    }
}
