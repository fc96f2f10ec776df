package defPackage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/**
 * The title bar of an album's grid and of the recent photos: a back button and the title.
 */
public class AlbumToolbar extends RelativeLayout {
    private final TextView titleView;

    public AlbumToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_album_toolbar, this, true);
        titleView = findViewById(R.id.album_toolbar_title);
    }

    /** Binds the back button to the screen's back. */
    public void setup() {
        findViewById(R.id.album_toolbar_back).setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void reset() {
        setup();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
