/*
 * A settings row that holds a CompoundButton from the wx switch layout and passes checked state,
 * toggling and change listeners through to it. A click anywhere on the row flips the switch.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.wx.widget.R;

/**
 * A settings row with a switch (the wx list-item switch layout). The row's click toggles it.
 */
public class SwitchPreferenceView extends PreferenceItemView {
    private final CompoundButton switchButton;

    public SwitchPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.wx_default_list_item_switch);
        switchButton = findViewById(R.id.wx_list_item_checkable);
        // toggle goes through the switch's own state change, so a row click also fires the
        // listener set by setOnCheckedChangeListener.
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public void toggle() {
        switchButton.toggle();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }
}
