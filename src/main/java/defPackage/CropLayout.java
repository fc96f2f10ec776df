/*
 * Lays out one equal-width text tab per ItemSelectInfo value, in the order values() returns them,
 * each tagged with its value. A tap marks that tab selected and then reports the value to the
 * listener. setCropType selects a tab from code without notifying the listener, so no tab is
 * selected until a tap or a call to it.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import quanodor.ItemSelectInfo;

/**
 * The crop menu's ratio choices (free, 1:1, 3:4 ...), one tab each; a tap selects it and tells the
 * listener.
 */
public class CropLayout extends LinearLayout {
    public interface Listener {
        void onCropTypeChanged(ItemSelectInfo cropType);

        void onDismiss();
    }

    private Listener listener;

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Width 0 with weight 1 splits the row evenly between the values.
        for (ItemSelectInfo type : ItemSelectInfo.values()) {
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(type);
            // A ratioX of 0 shows the "free" label; any other value shows ratioX:ratioY, for
            // example "3:4".
            tab.setText(type.ratioX == 0 ? context.getString(com.ptu.photoeditor.R.string.photo_crop_free)
                    : type.ratioX + ":" + type.ratioY);
            tab.setTextColor(getResources().getColorStateList(com.ptu.photoeditor.R.color.photo_crop_tab_text, null));
            tab.setOnClickListener(v -> {
                // The selection is updated first, so the listener already sees the new tab marked.
                setCropType(type);
                if (listener != null) {
                    listener.onCropTypeChanged(type);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setCropListener(Listener listener) {
        this.listener = listener;
    }

    /** Marks the type's tab as selected, without telling the listener. */
    public void setCropType(ItemSelectInfo type) {
        for (int i = 0; i < getChildCount(); i++) {
            // The tag is compared with ==, so only the exact value instance given to the tab
            // matches; a value with no tab clears every selection.
            getChildAt(i).setSelected(getChildAt(i).getTag() == type);
        }
    }
}
