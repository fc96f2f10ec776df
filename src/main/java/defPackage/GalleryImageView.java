package defPackage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A grid cell's picture; it knows whether its image has arrived, so a tap before that can be
 * refused.
 */
public class GalleryImageView extends AppCompatImageView {
    private boolean loaded;

    public GalleryImageView(Context context) {
        super(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        loaded = drawable != null;
    }

    public boolean getImageLoadingStatus() {
        return loaded;
    }
}
