package quanodor;

import android.graphics.PorterDuff;

import com.ptu.photoeditor.R;

/**
 * Blend of a layer with what lies under it (menu 22013): the blend mode and, when the panel is made
 * with the opacity bar, the opacity. Every change goes to the host as a new BlendParams.
 */
public class BlendPanel extends ToolPanel<EdgeToolCallback> {
    private static final PorterDuff.Mode[] MODES = {null, PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN,
            PorterDuff.Mode.OVERLAY, PorterDuff.Mode.DARKEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.ADD};
    private static final int[] TITLES = {R.string.cutout_blend_normal, R.string.cutout_blend_multiply,
            R.string.cutout_blend_screen, R.string.cutout_blend_overlay, R.string.cutout_blend_darken,
            R.string.cutout_blend_lighten, R.string.cutout_blend_add};

    private final boolean showOpacity;
    private BlendParams params = new BlendParams();

    public BlendPanel(boolean showOpacity) {
        this.showOpacity = showOpacity;
    }

    @Override
    protected void bindOptions() {
        for (int i = 0; i < MODES.length; i++) {
            addOption(TITLES[i], i);
        }
    }

    @Override
    protected void onOpen() {
        BlendParams current = null;
        if (callback != null) {
            callback.onStart();
            current = callback.getParams();
        }
        params = current != null ? current.copy() : new BlendParams();
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == params.mode) {
                selectOption(i);
            }
        }
        showSeekBar(showOpacity, params.opacity);
    }

    @Override
    protected void onOptionClick(Object tag) {
        params.mode = MODES[(Integer) tag];
        apply();
    }

    @Override
    protected void onSeek(int progress) {
        params.opacity = progress;
        apply();
    }

    private void apply() {
        if (callback != null) {
            callback.setParams(params.copy());
        }
    }
}
