/*
 * Inflates a row layout into this frame and fills its title and summary text views from the
 * ListItem styled attributes. Subclasses pass their own fallback layout through the protected
 * constructor, and setSummary can change the summary later.
 */
package defPackage;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wx.widget.R;

/**
 * A settings row built from the wx list-item layout: its title and summary come from the
 * li_title and li_summary attributes.
 */
public class PreferenceItemView extends FrameLayout {
    private final TextView summaryView;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.wx_default_list_item);
    }

    protected PreferenceItemView(Context context, AttributeSet attrs, int defaultLayout) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.ptu.photoeditor.R.styleable.ListItem);
        // The li_layout attribute overrides defaultLayout. Whichever layout is inflated must
        // contain both text view ids, or summaryView is null and setSummary fails.
        LayoutInflater.from(context).inflate(a.getResourceId(com.ptu.photoeditor.R.styleable.ListItem_li_layout, defaultLayout), this, true);
        TextView titleView = findViewById(R.id.wx_list_item_title);
        summaryView = findViewById(R.id.wx_list_item_summary);
        titleView.setText(a.getString(com.ptu.photoeditor.R.styleable.ListItem_li_title));
        setSummary(a.getString(com.ptu.photoeditor.R.styleable.ListItem_li_summary));
        a.recycle();
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
        // Null or empty text hides the summary, so the row shows the title alone.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }
}
