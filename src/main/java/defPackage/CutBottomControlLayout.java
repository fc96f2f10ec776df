/*
 * Wires the inflated brush-size and offset sliders, the switch and the three tool buttons, and
 * connects them to a GraffitiView and a page listener. Views are looked up in onFinishInflate, so
 * every method that touches them needs inflation to have finished. The size slider turns progress
 * into a brush width in pixels on the GraffitiView; both sliders also report to the page listener.
 * Brush and eraser selection mark the chosen button and set the view's eraser mode; preview only
 * marks its button. During a preview press, setToolsEnabled dims and disables every control.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ptu.photoeditor.R;

import quanodor.GraffitiView;

/**
 * The smart-crop tools under the picture: brush size and stroke offset sliders, the AI cut-out
 * switch and the brush / eraser / preview buttons (their clicks are the page's; this marks the
 * selected one and hands the tool to the painting view).
 */
public class CutBottomControlLayout extends LinearLayout {
    /**
     * fullLine is true for the size slider and false for the offset slider.
     */
    public interface OnSeekBarProgressChangedListener {
        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch(boolean fullLine);

        void onStopTrackingTouch(boolean fullLine);
    }

    /**
     * Brush size range in dp; slider progress 0..100 maps linearly onto it.
     */
    private static final int MIN_PAINT_DP = 8;
    private static final int MAX_PAINT_DP = 60;

    private SeekBar sizeSeekBar;
    private SeekBar offsetSeekBar;
    private CompoundButton switchButton;
    private View eraserButton;
    private View brushButton;
    private View previewButton;
    private GraffitiView graffitiView;
    private OnSeekBarProgressChangedListener progressListener;
    private String fromSource;

    public CutBottomControlLayout(Context context) {
        super(context);
    }

    public CutBottomControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sizeSeekBar = findViewById(R.id.sb_paint_size);
        offsetSeekBar = findViewById(R.id.sb_paint_offset);
        switchButton = findViewById(R.id.switch_face_api);
        eraserButton = findViewById(R.id.paint_eraser);
        brushButton = findViewById(R.id.paint_hand);
        previewButton = findViewById(R.id.auto_preview);
        // One Slider class serves both bars; its flag tells them apart.
        sizeSeekBar.setOnSeekBarChangeListener(new Slider(true));
        offsetSeekBar.setOnSeekBarChangeListener(new Slider(false));
    }

    /** The size slider sets the brush; the offset slider is the page's (reported as from user). */
    private class Slider implements SeekBar.OnSeekBarChangeListener {
        private final boolean size;

        Slider(boolean size) {
            this.size = size;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (size) {
                applyPaintSize(progress);
            }
            if (progressListener != null) {
                // fromUser is passed as true only for an offset-slider move made by the user;
                // size-slider changes always report false.
                progressListener.onProgressChanged(progress, !size && fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (progressListener != null) {
                progressListener.onStartTrackingTouch(size);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (progressListener != null) {
                progressListener.onStopTrackingTouch(size);
            }
        }
    }

    /**
     * Does nothing until setGraffitiView has been called, so setGraffitiView must come before
     * initPaintSize for the first size to apply.
     */
    private void applyPaintSize(int progress) {
        if (graffitiView == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // For example, progress 50 gives 8 + 52 * 0.5 = 34dp, which is 102px at density 3.
        // Progress above 100 would go past 60dp.
        float dp = MIN_PAINT_DP + (MAX_PAINT_DP - MIN_PAINT_DP) * progress / 100f;
        graffitiView.setPaintSize(dp * density);
    }

    public void setGraffitiView(GraffitiView view) {
        graffitiView = view;
    }

    /**
     * Applies the slider's current value without a user move and reports it with fromUser false.
     */
    public void initPaintSize() {
        applyPaintSize(sizeSeekBar.getProgress());
        if (progressListener != null) {
            progressListener.onProgressChanged(sizeSeekBar.getProgress(), false);
        }
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void setOnSeekBarProgressChangedListener(OnSeekBarProgressChangedListener listener) {
        progressListener = listener;
    }

    /**
     * Relies on onFinishInflate having found the switch.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    public boolean isSwitchButtonChecked() {
        return switchButton.isChecked();
    }

    public void setSwitchButtonChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * Marks the brush button and turns the eraser off; with no GraffitiView only the selection
     * changes.
     */
    public void selectBrush() {
        select(brushButton);
        if (graffitiView != null) {
            graffitiView.setEraser(false);
        }
    }

    public void selectEraser() {
        select(eraserButton);
        if (graffitiView != null) {
            graffitiView.setEraser(true);
        }
    }

    /**
     * Leaves the GraffitiView's eraser mode as it was.
     */
    public void selectPreview() {
        select(previewButton);
    }

    /**
     * Exactly one of the three buttons ends up selected.
     */
    private void select(View selected) {
        for (View v : new View[]{brushButton, eraserButton, previewButton}) {
            v.setSelected(v == selected);
        }
    }

    /** The tools are dimmed and locked while the picture is pressed for the preview. */
    public void onPreviewTouchStart() {
        setToolsEnabled(false);
    }

    public void onPreviewTouchEnd() {
        setToolsEnabled(true);
    }

    /**
     * Disabled controls are drawn at 40% opacity; enabling them restores full opacity.
     */
    private void setToolsEnabled(boolean enabled) {
        for (View v : new View[]{sizeSeekBar, offsetSeekBar, switchButton, brushButton, eraserButton, previewButton}) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
