/*
 * Full-screen pager for pictures handed over through PictureHolder. Its apply button saves,
 * selects or does nothing, depending on the download-action extra. onCreate reads the launch
 * extras, copies the shared picture list and builds the pager. onPageSelected keeps currentIndex,
 * the title and the button icon in step with the visible page. Selection lives in selectedIds,
 * which is ordered and capped by maxSelectCount, and in selectedPictures. finishWithResult packs
 * both into the result when the screen is left by back or next. Saving passes a permission check,
 * an Operation gate, a Glide load and a background write, and reports the outcome by toast.
 */
package quanodor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import bolts.Task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belsaren.quanodor.gallery.R;
import com.belsaren.quanodor.gallery.listener.OnPreviewListener;
import com.belsaren.quanodor.gallery.listener.Operation;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.ui.PreviewItemFragment;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.belsaren.quanodor.gallery.utils.PictureHolder;
import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.ScreenUtils;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MediaPreviewActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OnPreviewListener {

    protected ViewPager viewPager;
    protected PreviewPagerAdapter adapter;
    protected ImageView backButton;
    protected ImageView applyButton;

    protected TextView titleView;
    protected LinearLayout indicatorLayout;
    /**
     * Copied from PictureHolder in onCreate. toggleSelection mirrors each selected flag into the
     * entry at currentIndex.
     */
    protected final ArrayList<Picture> pictures = new ArrayList<>();

    /**
     * Starts from the launch extra and is updated in onPageSelected. It is read before the update
     * to reset the zoom of the page being left.
     */
    protected int currentIndex = 0;
    /**
     * Kept in selection order. A picture's position here picks its numbered icon in getSelectIcon
     * and sets the order of the id string in the result.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    /**
     * Seeded from extra_select_data and returned beside the ids in finishWithResult.
     */
    private final ArrayList<Picture> selectedPictures = new ArrayList<>();
    private TextView nextButton;
    protected boolean checkedDisplay;

    protected String albumTitle;
    /**
     * Stays 0 when the extra is absent. The size check in toggleSelection then refuses every new
     * selection, since any size is at least 0.
     */
    private int maxSelectCount = 0;
    protected String fromSource;
    protected String resourceId;
    // 0: no action, 1: download, 2: select
    protected int downloadAction = 2;
    /**
     * Read from the launch intent. If it is null, checkAndSave saves nothing.
     */
    private Operation operation;
    private PermissionChecker permissionHelper;
    /**
     * The next button shows only when this is true and at least one id is selected.
     */
    private boolean hasNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        checkedDisplay = intent.getBooleanExtra("extra_checked_display", false);
        albumTitle = getIntent().getStringExtra("extra_album_title");
        currentIndex = getIntent().getIntExtra("extra_default_index", 0);
        maxSelectCount = getIntent().getIntExtra("extra_select_max_count", 0);
        fromSource = getIntent().getStringExtra("extra_from_source");
        resourceId = getIntent().getStringExtra("extra_resource_id");
        hasNext = getIntent().getBooleanExtra("extra_has_next", false);

        selectedPictures.clear();
        // Pictures chosen before this screen opened, so the returned list starts from them.
        ArrayList<Picture> defaultPictures = getIntent().getParcelableArrayListExtra("extra_select_data");
        if (defaultPictures != null) {
            selectedPictures.addAll(defaultPictures);
        }

        List<Picture> ps = PictureHolder.INSTANCE.getPictures();

        operation = getIntent().getParcelableExtra("extra_operation");

        String selectedIdsStr = getIntent().getStringExtra("extra_select_ids");
        // Ids arrive comma-separated, the format joinIds writes back. Long.parseLong throws on any
        // non-numeric piece; for example, "12,,3" yields an empty middle piece.
        if (selectedIdsStr != null && !TextUtils.isEmpty(selectedIdsStr)) {
            String[] ids = selectedIdsStr.split(",");
            for (String id : ids) {
                selectedIds.add(Long.parseLong(id.trim()));
            }
        }

        // If the holder had no list, pictures stays empty, and the index check below finishes the
        // activity.
        if (ps != null) {
            pictures.clear();
            pictures.addAll(ps);
        }

        // Returns before any view is built, so an index past the end, which includes any index on
        // an empty list, never reaches the pager.
        if (currentIndex >= pictures.size()) {
            finish();
            return;
        }
        // clear the shared picture list
        PictureHolder.INSTANCE.setPictures((List<Picture>) null);
        // The default 2 puts the apply button in select mode.
        downloadAction = getIntent().getIntExtra("extra_download_action", 2);
        boolean showTitle = getIntent().getBooleanExtra("extra_show_title", false);

        setContentView(R.layout.activity_media_preview);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        indicatorLayout = findViewById(R.id.preview_indicator);
        backButton = findViewById(R.id.button_back);
        applyButton = findViewById(R.id.button_apply);
        viewPager = findViewById(R.id.pager);
        titleView = findViewById(R.id.title_view);
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        adapter = new PreviewPagerAdapter(getSupportFragmentManager(), null);
        viewPager.setAdapter(adapter);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        nextButton = findViewById(R.id.tv_preview_next);
        // Only modes 1 and 0 change the button here. In mode 2 the select icon is set later by
        // onPageSelected or toggleSelection.
        updateApplyButton();
        nextButton.setVisibility(hasNext && selectedIds.size() > 0 ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(this);
    }

    private void updateApplyButton() {
        switch (downloadAction) {
            case 1:
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setImageResource(R.drawable.ic_gallery_pic_download);

                break;
            case 0:
                applyButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, so the caller
        // gets the selections with the next flag false.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        } else if (v.getId() == R.id.button_apply) {
            onApplyClicked();
        } else if (v.getId() == R.id.tv_preview_next) {
            // Returns the selections with the next flag true, then closes without a transition
            // animation.
            finishWithResult(true);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 9000, saving is retried only if the checker exists and reports no
        // missing permission.
        if (requestCode == 9000) {
            if (permissionHelper != null && !permissionHelper.isPermissionMissing(this)) {
                checkAndSave();
            }
        }

    }

    /**
     * Dispatches on downloadAction: 1 saves the current picture, 2 toggles its selection, and 0 or
     * any other value does nothing.
     */
    private void onApplyClicked() {
        switch (downloadAction) {
            case 0:
                break;
            case 1:
                checkAndSave();
                break;
            case 2:
                toggleSelection();
                break;
        }
    }

    private void checkAndSave() {
        // When ClickUtils.isClickAllowed answers false, the click is dropped entirely.
        if (!ClickUtils.isClickAllowed()) {
            return;
        }
        // A true answer from requestIfNeeded stops here. onActivityResult can resume the save
        // later.
        if (ensurePermission()) {
            return;
        }
        // An operation that is not yet completed is performed instead of saving, with the page
        // name, source and media type passed along.
        if (operation != null) {
            if (operation.isCompleted()) {
                saveCurrentPicture();
            } else {
                operation.perform(this, "full_screen_preview_page", fromSource, "photo");
            }
        }
    }

    private boolean ensurePermission() {
        // Created lazily and kept, so onActivityResult can query the same checker. If it is still
        // null there, no save was attempted.
        if (permissionHelper == null) {
            permissionHelper = new PermissionChecker();
        }
        return permissionHelper.requestIfNeeded(this, "full_screen_preview_page", true);
    }

    private void saveCurrentPicture() {
        StatisticsEvents.trackClickDetailed("save_content_click", fromSource,
                null, "photo", resourceId);
        // The picture is read from the adapter at currentIndex, not from the pictures list.
        Picture picture = adapter.getPicture(currentIndex);
        if (picture == null || picture.path == null) {
            return;
        }

        // Glide loads the image asynchronously. Only BitmapDrawable results are saved; any other
        // drawable is ignored without a message.
        Glide.with(this)
                .load(picture.getImageUri())
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        saveResource((Drawable) resource, transition);
                    }

                    public void saveResource(Drawable drawable, Transition<? super Drawable> transition) {
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            saveToAlbum(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A load failure shows the same toast as a failed write.
                        ToastUtils2.show(MediaPreviewActivity.this, getResources().getString(R.string.store_download_fail));
                    }

                    @Override

                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    private void saveToAlbum(final Bitmap bitmap) {
        // The write runs on a background thread. The toast is shown on the UI thread through
        // UI_THREAD_EXECUTOR.
        Task.callInBackground(() -> writeBitmap(bitmap))
                .continueWith(finished -> showSaveResult(finished), Task.UI_THREAD_EXECUTOR);
    }

    private Boolean writeBitmap(final Bitmap bitmap) throws Exception {
        try {
            // Exceptions and OutOfMemoryError both become false, so the task yields a failed save
            // instead of a faulted task.
            return MediaUtils.saveBitmap(this, bitmap);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Object showSaveResult(Task finished) throws Exception {
        boolean saved = (boolean) finished.getResult();
        if (saved) {
            ToastUtils2.show(this, getResources().getString(R.string.share_save_to_album));
        } else {
            ToastUtils2.show(this, getResources().getString(R.string.store_download_fail));
        }
        return null;
    }

    private void toggleSelection() {
        Picture p = adapter.getPicture(currentIndex);
        if (p == null) {
            return;
        }
        // Deselect path. The flag is cleared on the adapter's picture and on the matching entry in
        // pictures.
        if (p.isSelected()) {
            p.setSelected(false);
            pictures.get(currentIndex).setSelected(false);
            long id = p.getId();
            // id is a primitive long, and List has no remove(long), so the call boxes it to Long
            // and removes by value, not by position.
            selectedIds.remove(id);
            selectedPictures.remove(p);
        } else if (selectedIds.size() >= maxSelectCount) {
            ToastUtils2.show(this, getString(R.string.tips_album_select_maximun, maxSelectCount));
        } else {
            p.setSelected(true);
            // The contains checks prevent duplicates when a picture was already preselected
            // through the launch extras.
            if (!selectedPictures.contains(p)) {
                selectedPictures.add(p);
            }
            pictures.get(currentIndex).setSelected(true);
            if (!selectedIds.contains(p.getId())) {
                selectedIds.add(p.getId());
            }
        }
        nextButton.setVisibility(hasNext && selectedIds.size() > 0 ? View.VISIBLE : View.GONE);
        applyButton.setImageResource(getSelectIcon(p));
        // Refreshes the pager so its pages reflect the changed selected flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the first three selected positions have numbered icons. For ids [7,3,9,5], picture 9
     * sits at index 2 and gets the third icon, while picture 5 falls back to the normal icon, like
     * an unselected picture.
     */
    protected int getSelectIcon(Picture picture) {
        if (!selectedIds.contains(picture.getId())) {
            return R.drawable.ic_album_select_state_normal;
        } else {
            int index = selectedIds.indexOf(picture.getId());
            switch (index) {
                case 0:
                    return R.drawable.ic_album_select_state_checked_first;
                case 1:
                    return R.drawable.ic_album_select_state_checked_second;
                case 2:
                    return R.drawable.ic_album_select_state_checked_third;
                default:
                    return R.drawable.ic_album_select_state_normal;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // In checked-display mode the dot indicator is rebuilt for the new position. Otherwise the
        // indicator is hidden.
        if (checkedDisplay) {
            indicatorLayout.setVisibility(View.VISIBLE);
            updateIndicator(position);
        } else {
            indicatorLayout.setVisibility(View.GONE);
            titleView.setText(albumTitle);
        }
        // This overrides the text set just above. With no album title, position 0 of 5 pictures
        // reads "1/5".
        if (TextUtils.isEmpty(albumTitle)) {
            titleView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, pictures.size()));
        } else {
            titleView.setText(albumTitle);
        }
        PreviewPagerAdapter previewPagerAdapter = (PreviewPagerAdapter) viewPager.getAdapter();

        // Runs only when the page actually changed. The fragment for the page being left is
        // fetched through instantiateItem so its zoom resets, and in select mode the icon is
        // updated for the new page.
        if (currentIndex != -1 && currentIndex != position && previewPagerAdapter != null) {
            ((PreviewItemFragment) previewPagerAdapter.instantiateItem(viewPager,
                    currentIndex)).resetZoom();
            Picture p = previewPagerAdapter.getPicture(position);
            if (downloadAction == 2) {
                applyButton.setImageResource(getSelectIcon(p));
                applyButton.setVisibility(View.VISIBLE);
            }
        }
        // Updated last, because the steps above still need the previous index.
        currentIndex = position;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sets the result but does not finish. It always reports RESULT_OK, even when leaving by back.
     */
    protected void finishWithResult(boolean isNeedPublish) {
        Intent intent = new Intent();
        intent.putExtra("extra_result_next", isNeedPublish);
        intent.putParcelableArrayListExtra("extra_default_bundle", selectedPictures);
        intent.putExtra("extra_select_ids", joinIds(selectedIds));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Joins ids with commas and no trailing separator. For example, [4,10,7] gives "4,10,7", and
     * an empty list gives "".
     */
    private String joinIds(List<Long> ids) {
        StringBuilder selectedIdsStr = new StringBuilder();
        for (int index = 0; index < ids.size(); index++) {
            if (index == ids.size() - 1) {
                selectedIdsStr.append(ids.get(index));
            } else {
                selectedIdsStr.append(ids.get(index));
                selectedIdsStr.append(",");
            }
        }
        return selectedIdsStr.toString();
    }

    /**
     * Rebuilds one dot per picture on every call. The current dot is 8dp wide, the others are 5dp,
     * and each has 2dp side margins.
     */
    private void updateIndicator(int position) {
        indicatorLayout.removeAllViews();
        for (int index = 0; index < pictures.size(); index++) {
            if (position == index) {
                View indicatorCurrent = new View(this);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ScreenUtils.dpToPx(this, 8), ScreenUtils.dpToPx(this, 5));
                layoutParams.leftMargin = ScreenUtils.dpToPx(this, 2);
                layoutParams.rightMargin = ScreenUtils.dpToPx(this, 2);
                indicatorCurrent.setLayoutParams(layoutParams);
                indicatorCurrent.setBackgroundResource(R.drawable.shape_album_indicator_selected);
                indicatorLayout.addView(indicatorCurrent);
            } else {
                View indicator = new View(this);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ScreenUtils.dpToPx(this, 5), ScreenUtils.dpToPx(this, 5));
                layoutParams.leftMargin = ScreenUtils.dpToPx(this, 2);
                layoutParams.rightMargin = ScreenUtils.dpToPx(this, 2);
                indicator.setLayoutParams(layoutParams);
                indicator.setBackgroundResource(R.drawable.shape_album_indicator_normal);
                indicatorLayout.addView(indicator);
            }
        }
    }

    @Override
    public void onPreviewTapped() {
    }
}
