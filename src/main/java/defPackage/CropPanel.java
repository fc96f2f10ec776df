/*
 * Bottom panel for a crop tool: it wires close and save buttons, a CropLayout whose crop-type
 * changes are forwarded to the ItemSelectListener presenter, and a title taken from the layer
 * info. On start the layout and the presenter are both set to free cropping, so the two agree.
 * Closing hides the panel and calls presenter.close once it is hidden, while save calls
 * presenter.save directly.
 */
package defPackage;

import android.view.View;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import quanodor.BasePanel;
import quanodor.ItemSelectInfo;
import quanodor.ItemSelectListener;
import quanodor.LayerListener;
import quanodor.PanelUtils;
import quanodor.ScreenUtils;

public class CropPanel extends BasePanel<ItemSelectListener> implements View.OnClickListener, CropLayout.Listener {
    private TextView nameView;
    public final String title = "";
    private final boolean cropEnabled = false;

    @Override
    public int getPanelHeight(View parent) {
        // Fixed height of 136 dp, converted to pixels for the parent's display.
        return ScreenUtils.dp2px(parent.getContext(), 136f);
    }

    @Override
    public void initViews() {
        View closeButton = rootView.findViewById(R.id.close_button);
        View saveButton = rootView.findViewById(R.id.save_button);
        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        CropLayout cropLayout = rootView.findViewById(R.id.crop_layout);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The layout and the presenter both start on CROP_TYPE_FREE; later type changes reach the
        // presenter through onCropTypeChanged.
        cropLayout.setCropListener(this);
        cropLayout.setCropType(ItemSelectInfo.CROP_TYPE_FREE);

        if (layerInfo != null) {
            nameView.setText(layerInfo.title);
        }

        if (presenter != null) {
            presenter.onItemSelect(ItemSelectInfo.CROP_TYPE_FREE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_operation_ui_crop_layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                PanelUtils.hideWithCallback(rootView, this::closeEditor);
                break;
            case R.id.save_button:
                if (presenter != null) {
                    presenter.save();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭编辑器
     */
    private void closeEditor() {
        if (presenter != null) {
            presenter.close();
        }
    }

    @Override
    public void setLayerInfo(LayerListener layerInfo) {
        this.layerInfo = layerInfo;
        if (this.layerInfo != null && nameView != null) {
            nameView.setText(this.layerInfo.title);
        }
    }

    @Override
    public void onCropTypeChanged(ItemSelectInfo cropType) {
        if (presenter != null) {
            presenter.onItemSelect(cropType);
        }
    }

    @Override
    public void onDismiss() {
        PanelUtils.hide(rootView);
    }

    @Override
    public void onDestroy() {

    }
}
