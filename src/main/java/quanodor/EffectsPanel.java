package quanodor;

import com.ptu.photoeditor.R;

/**
 * Effects of a layer (menu 22018): "none" clears the effect, the seek bar (when the panel is made
 * with it) sets the effect's opacity. A locked effect resource goes to the host with this panel;
 * once the host has unlocked it, it calls applySelected and the panel applies it.
 */
public class EffectsPanel extends ToolPanel<EffectsToolCallback> {
    private static final String NONE = "none";

    private final boolean showOpacity;
    private BlendParams params = new BlendParams();
    private StickerInfo pending;

    public EffectsPanel(boolean showOpacity) {
        this.showOpacity = showOpacity;
    }

    @Override
    protected void bindOptions() {
        addOption(R.string.cutout_tool_none, NONE);
    }

    @Override
    protected void onOpen() {
        BlendParams original = null;
        String resourceId = null;
        if (callback != null) {
            callback.onStart();
            original = callback.getOriginalParams();
            resourceId = callback.getCurrentResourceId();
        }
        params = original != null ? original.copy() : new BlendParams();
        selectOption(resourceId == null ? NONE : resourceId);
        showSeekBar(showOpacity, params.opacity);
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (NONE.equals(tag) && callback != null) {
            pending = null;
            callback.clearEffect();
        }
    }

    /** A resource picked by the user: a locked one waits for the host's unlock. */
    void selectResource(StickerInfo resource) {
        if (callback == null) {
            return;
        }
        if (resource.isUnlocked()) {
            callback.onResourceSelected(resource);
        } else {
            pending = resource;
            callback.onLockedResourceSelected(resource.getFilePath(), this);
        }
    }

    /** Applies the locked resource picked last, after the host has unlocked it. */
    public void applySelected() {
        if (pending != null && callback != null) {
            StickerInfo resource = pending;
            pending = null;
            callback.onResourceSelected(resource);
        }
    }

    @Override
    protected void onSeek(int progress) {
        params.opacity = progress;
        if (callback != null) {
            callback.setParams(params.copy());
        }
    }
}
