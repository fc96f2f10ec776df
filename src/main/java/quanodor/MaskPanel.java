/*
 * Builds the two options and the resource list once, in bindOptions. Each onOpen then registers
 * the panel as the callback's mask listener and restores the selection from the callback's mask
 * id. Picks from the list, the gallery tile and the options all go to the callback.
 * onMaskLayerChange then shows or hides the strength bar. onRelease frees the list.
 */
package quanodor;

import com.ptu.photoeditor.R;

import defPackage.ExceptionLayout;
import defPackage.SpiralListView;
import defPackage.ViewType;
import kotlin.Unit;

/**
 * Mask of a layer (menu 22024): the mask resources of SpiralRepository, "none" to clear the mask,
 * the gallery entry (and "image") to pick a picture as the mask, and the strength bar while the
 * layer has a mask.
 */
public class MaskPanel extends ToolPanel<MaskToolCallback> implements MaskLayerListener {
    private static final String NONE = "none";
    private static final String IMAGE = "image";
    /**
     * The strength bar comes back at 100 each time it is shown.
     */
    private static final int DEFAULT_PROGRESS = 100;

    private SpiralListView resourceList;

    @Override
    public int getLayoutId() {
        return R.layout.cutout_resource_panel;
    }

    @Override
    protected void bindOptions() {
        addOption(R.string.cutout_tool_none, NONE);
        addOption(R.string.cutout_mask_image, IMAGE);
        resourceList = rootView.findViewById(R.id.resource_list);
        resourceList.setMResourceType(ViewType.MASK);
        resourceList.setOnSpiralClick(resource -> {
            if (callback != null) {
                // A picked resource replaces the option highlight, so neither option stays
                // selected.
                selectOption(null);
                callback.applyMask(resource, resource.getFilePath());
            }
            return Unit.INSTANCE;
        });
        resourceList.setMaskGalleryClickListener(v -> {
            if (callback != null) {
                callback.pickImage();
            }
        });
        ExceptionLayout exceptionLayout = rootView.findViewById(R.id.resource_exception);
        exceptionLayout.setReloadOnclickListener(() -> resourceList.loadLayout(exceptionLayout));
        // The same exception layout goes to the first load and to each reload from its button.
        resourceList.loadLayout(exceptionLayout);
    }

    @Override
    protected void onOpen() {
        String maskId = null;
        if (callback != null) {
            callback.setMaskLayerListener(this);
            callback.onStart();
            maskId = callback.getMaskId();
        }
        // With no mask, "none" is highlighted. Otherwise no option is, and the list marks the
        // current mask id.
        selectOption(maskId == null ? NONE : null);
        resourceList.setSpiralSelectId(maskId);
        showSeekBar(maskId != null, DEFAULT_PROGRESS);
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (callback == null) {
            return;
        }
        // "none" drops the list's selection before the mask is cleared. Tags other than the two
        // constants do nothing.
        if (NONE.equals(tag)) {
            resourceList.setSpiralSelectId(null);
            callback.clearMask();
        } else if (IMAGE.equals(tag)) {
            callback.pickImage();
        }
    }

    @Override
    public void onMaskLayerChange(boolean hasMask) {
        showSeekBar(hasMask, DEFAULT_PROGRESS);
        // Gaining a mask leaves the option highlight as it is. Losing it highlights "none".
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

    @Override
    public void onRelease() {
        // resourceList stays null until bindOptions has run.
        if (resourceList != null) {
            resourceList.release();
        }
    }
}
