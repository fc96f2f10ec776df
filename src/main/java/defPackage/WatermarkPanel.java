package defPackage;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;
import com.ptu.photoeditor.R;

import kotlin.Unit;

import quanodor.LayerHolderCallback;
import quanodor.ToolPanel;

/**
 * Watermark of the picture (menu 22025): the watermark picker (WatermarkTabView, its groups over
 * their watermarks). A press binds that watermark to the host's watermark layer; the layer's
 * current watermark is the chosen one when the panel opens.
 */
public class WatermarkPanel extends ToolPanel<LayerHolderCallback> {
    private WatermarkTabView tabView;

    @Override
    public int getLayoutId() {
        return R.layout.cutout_watermark_panel;
    }

    @Override
    protected void bindOptions() {
        tabView = rootView.findViewById(R.id.watermark_tab_view);
        tabView.setOnWatermarkClick(bean -> {
            if (callback != null) {
                callback.setLayerBinding(bean);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onOpen() {
        String current = null;
        if (callback != null) {
            callback.onUpdate();
            ILayer layer = callback.getLayer();
            if (layer instanceof WatermarkLayer && ((WatermarkLayer) layer).getWatermark() != null) {
                current = ((WatermarkLayer) layer).getWatermark().getKey();
            }
        }
        tabView.loadWatermarks(current);
    }

    @Override
    public void onRelease() {
        if (callback != null) {
            callback.onRelease();
        }
    }
}
