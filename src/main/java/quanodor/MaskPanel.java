package quanodor;

import com.ptu.photoeditor.R;

/**
 * Mask of a layer (menu 22024): "none" clears it, "image" picks a picture from the gallery as the
 * mask, and the seek bar sets the mask's strength while the layer has a mask.
 */
public class MaskPanel extends ToolPanel<MaskToolCallback> implements MaskLayerListener {
    private static final String NONE = "none";
    private static final String IMAGE = "image";
    private static final int DEFAULT_PROGRESS = 100;

    @Override
    protected void bindOptions() {
        addOption(R.string.cutout_tool_none, NONE);
        addOption(R.string.cutout_mask_image, IMAGE);
    }

    @Override
    protected void onOpen() {
        String maskId = null;
        if (callback != null) {
            callback.setMaskLayerListener(this);
            callback.onStart();
            maskId = callback.getMaskId();
        }
        selectOption(maskId == null ? NONE : maskId);
        showSeekBar(maskId != null, DEFAULT_PROGRESS);
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (callback == null) {
            return;
        }
        if (NONE.equals(tag)) {
            callback.clearMask();
        } else if (IMAGE.equals(tag)) {
            callback.pickImage();
        }
    }

    @Override
    public void onMaskLayerChange(boolean hasMask) {
        showSeekBar(hasMask, DEFAULT_PROGRESS);
        if (!hasMask) {
            selectOption(NONE);
        }
    }

    @Override
    protected void onSeek(int progress) {
        if (callback != null) {
            callback.setProgress(progress);
        }
    }
}
