package quanodor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/**
 * The cutout editor's tool panels (eraser, blend, enhance, effects, mask, filter, watermark): a row
 * of option buttons, an optional seek bar, and cancel/apply buttons that go to the host's close and
 * save. Each time the editor attaches the panel (createView), onOpen reads the host's state again.
 */
public abstract class ToolPanel<T extends BaseCallback> extends BasePanel<T> implements View.OnClickListener {
    protected LinearLayout optionList;
    protected SeekBar seekBar;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.cutout_tool_panel;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        onOpen();
        return view;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.tool_title);
        optionList = rootView.findViewById(R.id.tool_options);
        seekBar = rootView.findViewById(R.id.tool_seek);
        rootView.findViewById(R.id.tool_close).setOnClickListener(this);
        rootView.findViewById(R.id.tool_save).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                onSeekStop(bar.getProgress());
            }
        });
        bindOptions();
        showTitle();
    }

    @Override
    public void setMenuItem(LayerListener item) {
        super.setMenuItem(item);
        showTitle();
    }

    private void showTitle() {
        if (titleView == null || layer == null) {
            return;
        }
        if (layer.titleRes != 0) {
            titleView.setText(layer.titleRes);
        } else {
            titleView.setText(layer.title);
        }
    }

    /** Adds a button to the option row; a press selects it and calls onOptionClick with the tag. */
    protected TextView addOption(CharSequence text, int iconRes, Object tag) {
        TextView option = (TextView) LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.cutout_layer_item, optionList, false);
        option.setText(text);
        if (iconRes != 0) {
            option.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        option.setTag(tag);
        option.setOnClickListener(v -> {
            selectOption(tag);
            onOptionClick(tag);
        });
        optionList.addView(option);
        return option;
    }

    protected TextView addOption(int textRes, Object tag) {
        return addOption(rootView.getContext().getText(textRes), 0, tag);
    }

    /** Marks the option with this tag selected and clears the others. */
    protected void selectOption(Object tag) {
        if (optionList == null) {
            return;
        }
        for (int i = 0; i < optionList.getChildCount(); i++) {
            View child = optionList.getChildAt(i);
            child.setSelected(tag != null && tag.equals(child.getTag()));
        }
    }

    protected void showSeekBar(boolean visible, int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        seekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tool_close) {
            onClose();
        } else if (v.getId() == R.id.tool_save) {
            onSave();
        }
    }

    protected void onClose() {
        if (callback != null) {
            callback.close();
        }
    }

    protected void onSave() {
        if (callback != null) {
            callback.save();
        }
    }

    /** Fills the option row once, when the view is made. */
    protected abstract void bindOptions();

    /** Called every time the editor attaches the panel, after the view exists. */
    protected void onOpen() {
    }

    protected void onOptionClick(Object tag) {
    }

    protected void onSeek(int progress) {
    }

    protected void onSeekStop(int progress) {
    }
}
