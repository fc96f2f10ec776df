package defPackage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of the remake preview panel (RemakePreviewPanel): the edited result, whole and
 * centred in its box.
 */
public class PreviewImageView extends AppCompatImageView {
    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
