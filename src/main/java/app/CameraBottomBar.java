package app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's bottom bar: the shutter, the recent-photo button (opens the gallery), the
 * crop tabs (full 3, photo 2, square 4) and the filter in use, which a swipe moves to the next
 * or previous filter. The grow-old screen shows the shutter only.
 */
public class CameraBottomBar extends FrameLayout {

    public interface Listener {
        void onShutterClick();

        void openGallery();

        void onCropModeChanged(int cropType);

        void onFilterSelected(Filter filter);

        /** CameraPreviewView's state; the shutter works while it previews. */
        int getCameraState();
    }

    private Listener listener;
    private final View takePicButton;
    private final View controls;
    private final TextView filterName;
    private final List<Filter> filters = new ArrayList<>();
    private int filterIndex;
    private boolean growOld;

    public CameraBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.camera_bottom_layout, this);
        takePicButton = findViewById(R.id.take_pic_btn);
        controls = findViewById(R.id.bottom_controls);
        filterName = findViewById(R.id.tv_filter_name);
        takePicButton.setOnClickListener(v -> {
            if (listener != null && listener.getCameraState() == CameraPreviewView.STATE_PREVIEW) {
                listener.onShutterClick();
            }
        });
        findViewById(R.id.camera_recent_button).setOnClickListener(v -> {
            if (listener != null) listener.openGallery();
        });
        findViewById(R.id.tv_crop_full).setOnClickListener(v -> changeCrop(3));
        findViewById(R.id.tv_crop_photo).setOnClickListener(v -> changeCrop(2));
        findViewById(R.id.tv_crop_square).setOnClickListener(v -> changeCrop(4));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void changeCrop(int cropType) {
        if (listener != null && !growOld) listener.onCropModeChanged(cropType);
    }

    public void setGrowOldUI(boolean growOld) {
        this.growOld = growOld;
        findViewById(R.id.crop_tabs).setVisibility(growOld ? GONE : VISIBLE);
        filterName.setVisibility(growOld ? GONE : VISIBLE);
    }

    /** Over a solid (white) background the bar's text turns dark. */
    public void setSolidBackground(boolean solid) {
        setBackgroundColor(solid ? Color.WHITE : Color.TRANSPARENT);
        int textColor = solid ? Color.BLACK : Color.WHITE;
        for (int id : new int[]{R.id.tv_crop_full, R.id.tv_crop_photo, R.id.tv_crop_square, R.id.tv_filter_name}) {
            ((TextView) findViewById(id)).setTextColor(textColor);
        }
    }

    /** Hides or shows everything but the shutter (which can still stop a countdown). */
    public void setVisibilityWithoutTakePicBtn(int visibility) {
        controls.setVisibility(visibility);
        if (!growOld) filterName.setVisibility(visibility);
    }

    public void setIconRotation(int rotation) {
        takePicButton.animate().rotation(rotation).start();
        findViewById(R.id.camera_recent_button).animate().rotation(rotation).start();
    }

    /** The bar has no filter panel of its own; swipes always step through the filters. */
    public boolean isPanelOpen() {
        return false;
    }

    public void showNext() {
        stepFilter(1);
    }

    public void showPrevious() {
        stepFilter(-1);
    }

    /** Turned the other way (-90), a swipe's direction is read reversed. */
    public void showNextReversed() {
        stepFilter(-1);
    }

    public void showPreviousReversed() {
        stepFilter(1);
    }

    /**
     * The list is built again on each swipe (the lists load in the background): Original, the
     * built-in filters of assets/filter.json, then the online list that the app's start loads
     * (type 1, the one the result page applies by id).
     */
    private void stepFilter(int step) {
        Filter current = filters.isEmpty() ? null : filters.get(filterIndex);
        filters.clear();
        filters.add(FilterManager.INSTANCE.getOriginalFilter());
        addFilters(FilterManager.INSTANCE.getPresetFilterMap().values());
        addFilters(FilterManager.INSTANCE.getFilterMap(1).values());
        filterIndex = current == null ? 0 : Math.max(0, filters.indexOf(current));
        filterIndex = (filterIndex + step + filters.size()) % filters.size();
        Filter filter = filters.get(filterIndex);
        filterName.setText(filter.filterName);
        if (listener != null) listener.onFilterSelected(filter);
    }

    private void addFilters(java.util.Collection<List<Filter>> groups) {
        for (List<Filter> group : new ArrayList<>(groups)) {
            for (Filter filter : group) {
                if (!filters.contains(filter)) filters.add(filter);
            }
        }
    }
}
