package defPackage;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;
import com.ptu.photoeditor.R;

import quanodor.LayerHolderCallback;
import quanodor.ToolPanel;

/**
 * Watermark of the picture (menu 22025): one entry per watermark kind. A press binds a watermark of
 * that kind to the host's watermark layer; the entry of the layer's current watermark is selected
 * when the panel opens.
 */
public class WatermarkPanel extends ToolPanel<LayerHolderCallback> {
    private static final WatermarkType[] TYPES = {WatermarkType.OFFICIAL, WatermarkType.NAME,
            WatermarkType.SOCIAL, WatermarkType.CUSTOM_IMAGE};
    private static final int[] TITLES = {R.string.cutout_watermark_official, R.string.cutout_watermark_name,
            R.string.cutout_watermark_social, R.string.cutout_watermark_custom};

    @Override
    protected void bindOptions() {
        for (int i = 0; i < TYPES.length; i++) {
            addOption(TITLES[i], TYPES[i]);
        }
    }

    @Override
    protected void onOpen() {
        WatermarkType current = null;
        if (callback != null) {
            callback.onUpdate();
            ILayer layer = callback.getLayer();
            if (layer instanceof WatermarkLayer && ((WatermarkLayer) layer).getWatermark() != null) {
                current = ((WatermarkLayer) layer).getWatermark().getDataType();
            }
        }
        selectOption(current);
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (callback != null) {
            callback.setLayerBinding(new WatermarkBean((WatermarkType) tag, 0, 0, AdMode.NONE));
        }
    }

    @Override
    public void onRelease() {
        if (callback != null) {
            callback.onRelease();
        }
    }
}
