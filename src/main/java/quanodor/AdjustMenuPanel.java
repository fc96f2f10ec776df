package quanodor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.ptu.photoeditor.R;

/**
 * The photo editor's adjust menu (id 10002): brightness, contrast and saturation sliders, each
 * centred on "unchanged", with close and save. Every opening starts a new preview from the
 * current picture.
 */
public class AdjustMenuPanel extends BasePanel<AdjustMenuCallback> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    private SeekBar saturationBar;

    @Override
    public int getLayoutId() {
        return R.layout.photo_edit_adjust_menu;
    }

    @Override
    public int getItemHeight(View parent) {
        // The canvas makes room for the sliders and buttons (a fixed 200 dp).
        return ScreenUtils.dp2px(parent.getContext(), 200f);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        brightnessBar.setProgress(100);
        contrastBar.setProgress(100);
        saturationBar.setProgress(100);
        if (presenter != null) {
            presenter.onMenuShow();
        }
        return view;
    }

    @Override
    public void initViews() {
        brightnessBar = rootView.findViewById(R.id.adjust_brightness_bar);
        contrastBar = rootView.findViewById(R.id.adjust_contrast_bar);
        saturationBar = rootView.findViewById(R.id.adjust_saturation_bar);
        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.close_button).setOnClickListener(this);
        rootView.findViewById(R.id.save_button).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (presenter == null || !fromUser) {
            return;
        }
        AdjustParams params = presenter.getAdjustBean();
        // 100 is unchanged: brightness and saturation move by up to one whole step, contrast by half.
        float value = (progress - 100) / 100f;
        if (seekBar == brightnessBar) {
            params.brightness = value;
        } else if (seekBar == contrastBar) {
            params.contrast = 1f + value / 2f;
        } else {
            params.saturation = value;
        }
        presenter.onAdjustChanged(params);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        if (v.getId() == R.id.save_button) {
            presenter.save();
        } else {
            presenter.close();
        }
    }
}
