/*
 * Shows a captured photo, generates aged versions of the face at 20, 30 and 40 years, and lets the
 * user preview, unlock, share or save them. onCreateContent reads the cache key from the arguments
 * and binds the views. It posts the grid setup until after layout, then decodes the capture in the
 * background into sourceBitmap and a blurred resultBitmap, which is shown first as a placeholder.
 * A worker thread then runs FaceAgingHelper, fills ageBitmaps and switches the page to its preview
 * state on the main thread. Locked ages show the blurred picture and a reward-ad panel, and a
 * watched ad unlocks the selected age. Back handling depends on whether a face was found, whether
 * the scan has finished, whether an ad is loading and whether the result was exported.
 */
package quanodor;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.utils.FaceAgingCallback;
import com.belsaren.quanodor.free.utils.FaceAgingHelper;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.ad.RewardAdManager2;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.BannerItem;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.GamelyPlayHelper;
import com.fennomex.camera.lite.utils.GamelyPlayType;
import com.fennomex.camera.lite.utils.MediaSaver;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for its own buttons, as the dialog listener and as a
 * BackPressHandler, and keeps its image state in the fields below.
 */
public class GrowOldFragment extends com.fennomex.camera.base.BaseFragment implements View.OnClickListener, defPackage.CommonDialog.OnDialogClickListener, BackPressHandler {

    private defPackage.EditActivity hostActivity;
    private ImageView closeButton;
    private ImageView pictureView;

    private RecyclerView recyclerView;
    private LinearLayout saveSuccessLayout;
    private View rewardContainer;
    private View watchVideoView;
    private LottieAnimationView lottieView;
    private View bottomLayout;
    private TextView saveButton;
    private TextView shareButton;
    private defPackage.LoadingProgressView progressBar;
    private TextView scanTextView;
    private defPackage.FaceScanAnimationView scanAnimationView;
    private defPackage.FaceScanAnimationView rewardAnimationView;
    private GrowOldAdapter growOldAdapter;
    /**
     * Cache files written for sharing, keyed by the selected year value (0, 20, 30 or 40), so a
     * repeat share of the same age reuses its file; onDestroy deletes them all.
     */
    private HashMap<Integer, String> savedPaths = new HashMap<>();
    private String formSource;
    private String keyStr;
    /**
     * Read once when the fragment is constructed, so it decides the locked state of every grid
     * item for the whole page; a later change to the user's rights is not seen here.
     */
    private boolean rightEnabled = UserRightsManager.hasRight();
    /**
     * Captured before onCreateContent clears the stored flag, so a pending reward unlocks the
     * 20-year item for this page visit only.
     */
    private boolean hasGrowOldReward = GamelyPlayHelper.INSTANCE.getHasGrowOldReward();
    /**
     * Set when share or save is tapped; showExitDialog uses it to decide between the exit dialogs
     * and letting back through.
     */
    private boolean shouldSave;
    /**
     * Set only by the aging failure callback, and it makes onBackPressed show the no-face toast
     * instead of any exit dialog.
     */
    private boolean noFaceDetected = false;
    private Bitmap sourceBitmap;
    /**
     * Blurred copy of sourceBitmap (radius 25), shown in place of any locked age and as the
     * preview while the scan runs.
     */
    private Bitmap resultBitmap;
    /**
     * Filled by the aging callback in the order of the requested ages, so index 0, 1 and 2 hold
     * the 20-, 30- and 40-year pictures.
     */
    private Bitmap[] ageBitmaps;
    private String rewardAdKey = "QUANODOR2_GROW_OLD_Reward_VC8";
    /**
     * These values match the type argument of shareOrSave and dispatchSave, where 0 shares and 1
     * saves.
     */
    final int typeShare;
    final int typeSave;

    public GrowOldFragment() {
        typeShare = 0;
        typeSave = 1;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        PageStateManager.getInstance().setActive(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an EditActivity; any other host throws
        // ClassCastException when the fragment is attached.
        hostActivity = (defPackage.EditActivity) context;
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        // The content layout must be set before bindViews, because findView looks up views in it.
        setContentLayout(R.layout.fragment_grow_old_preview);
        readArguments();
        bindViews();
        // Grid setup is posted to run after the first layout pass; loading starts after the views
        // are bound, because its callbacks write to pictureView and the scan views.
        postLayoutSetup(getContentView());
        loadPreviewAsync();
        // Clearing the global reward flag here means a reward earned earlier is spent by this
        // visit; the value already sits in hasGrowOldReward.
        GamelyPlayHelper.INSTANCE.setGrowOldReward(false);
        EventReporter2.reportTimedEvent("fun_preview_page", formSource, null, null, 0, "age");
    }

    /**
     * On API 17 and later getRealSize returns the full display size, including system bars; older
     * versions fall back to getSize, which can be smaller.
     */
    private Point getRealScreenSize() {
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(screenSize);
        } else {
            display.getSize(screenSize);
        }
        return screenSize;
    }

    private void loadPreviewAsync() {
        // The decode and blur run off the main thread; onPreviewLoaded runs on the UI thread with
        // the resulting bitmap.
        Task.callInBackground(this::buildPreviewBitmap)
                .continueWith(this::onPreviewLoaded, Task.UI_THREAD_EXECUTOR);
    }

    private Bitmap buildPreviewBitmap() throws Exception {
        // The get() call blocks this background thread until the capture cache delivers the data
        // for keyStr.
        CaptureData captureData = (CaptureData) CaptureDataCache.getInstance().fetch(keyStr).get();
        byte[] bytes = captureData.getJpegData();
        CaptureRenderInfo renderInfo = captureData.getRenderInfo();
        // Captures that carry render info needing a render are decoded by it; otherwise the raw
        // JPEG bytes are decoded scaled to the real screen size.
        if (renderInfo != null && renderInfo.needsRender()) {
            sourceBitmap = renderInfo.decode(bytes);
        } else if (bytes != null) {
            Point screenSize = getRealScreenSize();
            sourceBitmap = BitmapSaver.decode(bytes, screenSize.x, screenSize.y, true);
        }
        // The blurred copy becomes the task result, so the first thing the user sees is the
        // blurred photo.
        resultBitmap = BlurUtils.blurBitmap(getHostContext(), sourceBitmap, 25);
        return resultBitmap;
    }

    private Object onPreviewLoaded(Task task) throws Exception {
        Bitmap bitmap = (Bitmap) task.getResult();
        if (bitmap == null) {
            // A null bitmap restarts the camera instead of showing an empty preview or starting
            // the aging scan.
            hostActivity.restartCamera();
            return null;
        }
        pictureView.setImageBitmap(bitmap);
        // The scan starts only after the placeholder is on screen, so the animation plays over the
        // blurred photo while aging runs.
        startScanAnimation();
        return null;
    }

    private void startScanAnimation() {
        playScanAnimation();
        // Aging runs on its own thread because this method is reached from the UI-thread
        // continuation of loadPreviewAsync.
        new Thread(){
            @Override
            public void run() {
                // The order of this age array fixes the ageBitmaps indexes used by
                // applyGrowOldItem and shareOrSave.
                FaceAgingHelper.applyAging(sourceBitmap, new int[]{20, 30, 40}, new FaceAgingCallback() {
                    @Override
                    public void onResult(Bitmap[] bitmaps) {
                        ageBitmaps = bitmaps;
                        // The view updates go through the UI executor, so they run on the main
                        // thread whichever thread delivers the callback.
                        Task.call(this::applyResult, Task.UI_THREAD_EXECUTOR);
                    }

                    private Object applyResult() throws Exception {
                        stopScanAnimation();
                        recyclerView.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                        // This is the same unlock rule as the 20-year grid item in setupAdapter,
                        // so the picture shown matches the item selected just below.
                        boolean showOldPic = rightEnabled || hasGrowOldReward;
                        if(showOldPic){
                            pictureView.setImageBitmap(ageBitmaps[0]);
                        }else {
                            pictureView.setImageBitmap(resultBitmap);
                        }
                        // Position 1 is the 20-year item, which matches the ageBitmaps[0] or
                        // blurred picture set above.
                        growOldAdapter.setSelectedPosition(1);
                        scanTextView.setVisibility(View.GONE);
                        // A false value shows the reward panel, so a user without rights lands on
                        // a blurred 20-year picture with the unlock offer.
                        showPreviewState(showOldPic);
                        return null;
                    }

                    @Override
                    public void onFailed() {
                        // Set before going back so that onBackPressed takes its no-face branch.
                        noFaceDetected = true;
                        // As with onResult, the page change (and its toast) runs on the main thread.
                        Task.call(() -> {
                            goBack();
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
            }
        }.start();


    }

    /**
     * Both scan steps are hidden and cancelled, whichever of them is currently showing.
     */
    private void stopScanAnimation() {
        scanAnimationView.setVisibility(View.GONE);
        scanAnimationView.cancelAnimation();
        rewardAnimationView.setVisibility(View.GONE);
        rewardAnimationView.cancelAnimation();
    }

    /**
     * This is a two-step scan: step 1 plays on scanAnimationView, and when it ends,
     * rewardAnimationView with step 2 is made visible. The listener is attached before
     * setAnimation so the end of step 1 is not missed.
     */
    private void playScanAnimation() {
        scanAnimationView.setVisibility(View.VISIBLE);
        rewardAnimationView.setImageAssetsFolder("anim");
        rewardAnimationView.setAnimation("sc_face_step_2.json");
        scanAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rewardAnimationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        scanAnimationView.setAnimation("sc_face_step_1.json");
    }

    /**
     * Without arguments, formSource and keyStr stay null, and the cache fetch in
     * buildPreviewBitmap uses a null key.
     */
    private void readArguments() {
        if (getArguments() != null) {
            formSource = getArguments().getString("form_source");
            keyStr = getArguments().getString("key_str");
        }
    }

    private void postLayoutSetup(View view) {
        // Posting to the content view runs setupViews after the current layout pass has finished.
        view.post(this::setupViews);
    }

    private void setupViews() {
        setupAdapter();
    }

    private void bindViews() {
        closeButton = (ImageView) findView(com.ellevan.edit.R.id.iv_close);
        pictureView = (ImageView) findView(R.id.iv_pic);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        saveSuccessLayout = (LinearLayout) findView(R.id.ll_save_success);
        rewardContainer = findView(R.id.cl_reward_container);
        watchVideoView = findView(R.id.ll_watch_video);
        lottieView = (LottieAnimationView) findView(com.ellevan.edit.R.id.lottie_view);
        bottomLayout = findView(com.camera.menu.R.id.bottom_layout);
        saveButton = (TextView) findView(R.id.save_button);
        shareButton = (TextView) findView(R.id.share_button);
        scanTextView = (TextView) findView(R.id.tv_scan_text);
        progressBar = (defPackage.LoadingProgressView) findView(com.ellevan.edit.R.id.circle_progress_bar);
        scanAnimationView = (defPackage.FaceScanAnimationView) findView(R.id.lottie_view_1);
        rewardAnimationView = (defPackage.FaceScanAnimationView) findView(R.id.lottie_view_2);

        watchVideoView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        lottieView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The close button and the grid stay hidden until the aging result arrives; close-button
        // visibility also gates the exit-dialog branch of onBackPressed.
        closeButton.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        scanTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The loading spinner stays up until the ad is shown, the reward is granted or loading fails.
     * On reward, the selected item is marked and its picture is shown at once.
     */
    private void showRewardAd() {
        progressBar.showLoading();
        RewardAdManager rewardAdManager = RewardAdManager.getInstance();
        rewardAdManager.init(requireContext(), new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdShown() {
                progressBar.hideLoading();
            }

            @Override
            public void onRewarded() {
                progressBar.hideLoading();
                growOldAdapter.setSelectedItemChecked(true);
                showPreviewState(true);
                applyGrowOldItem(growOldAdapter.getSelectedItem());
            }

            @Override
            public void onAdFailed(AdError ht) {
                progressBar.hideLoading();
                // A failed ad leaves the item locked and only tells the user to retry.
                ToastUtils2.show(requireContext(), com.camera.menu.R.string.please_try_again_later);
            }
        });
        rewardAdManager.loadAd(rewardAdKey);
    }

    /**
     * This maps the selected item to the picture: 0 shows the original, and 20, 30 or 40 show
     * ageBitmaps[0], [1] or [2] when unlocked. For example, a locked 30-year item shows the
     * blurred resultBitmap. Any other year value leaves the picture unchanged, and a null item
     * does nothing.
     */
    private void applyGrowOldItem(GrowOldItem growOldItem) {
        if (growOldItem == null) {
            return;
        }
        switch (growOldItem.getYears()){
            case 0:
                pictureView.setImageBitmap(sourceBitmap);
                break;
            case 20:
                if (growOldItem.isUnlocked()) {
                    pictureView.setImageBitmap(ageBitmaps[0]);
                } else {
                    pictureView.setImageBitmap(resultBitmap);
                }
                break;
            case 30:
                if (growOldItem.isUnlocked()) {
                    pictureView.setImageBitmap(ageBitmaps[1]);
                } else {
                    pictureView.setImageBitmap(resultBitmap);
                }
                break;
            case 40:
                if (growOldItem.isUnlocked()) {
                    pictureView.setImageBitmap(ageBitmaps[2]);
                } else {
                    pictureView.setImageBitmap(resultBitmap);
                }
                break;
        }
    }

    /**
     * Builds four items (now, 20, 30, 40 years) in a four-column grid, so they fit in one row.
     * "Now" is always unlocked, 20 years needs rights or a pending reward, and 30 and 40 need
     * rights.
     */
    private void setupAdapter() {
        growOldAdapter = new GrowOldAdapter();
        growOldAdapter.setOnItemClickListener(this::onItemSelected);
        List<GrowOldItem> growOldItems = new ArrayList<>();
        growOldItems.add(new GrowOldItem(0, R.drawable.icon_grow_old_now,
                getString(R.string.now), true));
        growOldItems.add(new GrowOldItem(20, R.drawable.icon_grow_old_twenty,
                getString(R.string.twenty_years_later), rightEnabled || hasGrowOldReward));
        growOldItems.add(new GrowOldItem(30, R.drawable.icon_grow_old_thirty,
                getString(R.string.thirty_years_later), rightEnabled));
        growOldItems.add(new GrowOldItem(40, R.drawable.icon_grow_old_forty,
                getString(R.string.forty_years_later), rightEnabled));
        growOldAdapter.setItems(growOldItems);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(growOldAdapter);
        // showPreviewState(true) hides the reward panel and stops its animation. The bottom bar is
        // then hidden again, so share and save stay out of reach until the aging result calls
        // showPreviewState.
        showPreviewState(true);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Selecting a locked item brings up the reward panel and hides share and save before the
     * picture switches to the blurred version.
     */
    private void onItemSelected(GrowOldItem growOldItem) {
        showPreviewState(growOldItem.isUnlocked());
        EventReporter2.reportCategoryIdEvent("fun_preview_page", formSource, "list", null, null, "age", growOldAdapter.getSelectedYearLabel());
        applyGrowOldItem(growOldItem);
    }

    /**
     * A true value hides the reward panel and shows the share and save bar; a false value shows
     * the panel with its animation playing and hides the bar.
     */
    private void showPreviewState(boolean shouldShow) {
        if (shouldShow) {
            lottieView.cancelAnimation();
            rewardContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            rewardContainer.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogCancel(int dialogId) {

    }

    @Override
    public void onDialogClick(int dialogId) {
        // Dialog id -1 leaves the page and id 3 opens settings; any other id is ignored.
        switch (dialogId) {
            case -1:
                goBack();
                break;
            case 3:
                Intent intent = new Intent(hostActivity, defPackage.SettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void goBack() {
        hostActivity.onBackPressed();
    }

    /**
     * The success banner hides itself after 3000 ms; the null checks cover calls made before the
     * views are bound.
     */
    public void showSaveSuccess() {
        if (saveSuccessLayout == null) {
            return;
        }
        saveSuccessLayout.setVisibility(View.VISIBLE);
        saveSuccessLayout.postDelayed(this::hideSaveSuccess, 3000);
    }

    private void hideSaveSuccess() {
        if (saveSuccessLayout == null) {
            return;
        }
        saveSuccessLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the bitmap by the selected item's years using the same index mapping as
     * applyGrowOldItem; an unknown year value falls back to the original photo.
     */
    private void shareOrSave(int type) {
        Bitmap shareBitmap = sourceBitmap;
        switch (growOldAdapter.getSelectedItem().getYears()) {
            case 0:
                shareBitmap = sourceBitmap;
                break;
            case 20:
                shareBitmap = ageBitmaps[0];
                break;
            case 30:
                shareBitmap = ageBitmaps[1];
                break;
            case 40:
                shareBitmap = ageBitmaps[2];
                break;
        }
        dispatchSave(type, shareBitmap, growOldAdapter.getSelectedItem().getYears());
    }

    /**
     * Type 0 shares on a background thread, and type 1 saves on the calling thread; a null bitmap
     * does nothing.
     */
    private void dispatchSave(int shareOrSave, Bitmap shareBitmap, int years) {
        if (shareBitmap == null) {
            return;
        }
        switch (shareOrSave) {
            case 0:
                Task.callInBackground(() -> shareAsync(shareBitmap, years));
                break;
            case 1:
                saveToGallery(shareBitmap);
                break;
        }
    }

    private Object shareAsync(Bitmap shareBitmap, int years) throws Exception {
        saveAndShare(shareBitmap, years);
        return null;
    }

    /**
     * Writes a JPEG at quality 100 to a new output path, passes the file to MediaSaver, then
     * broadcasts a media-scanner request so the gallery picks up the file.
     */
    private void saveToGallery(Bitmap shareBitmap) {
        if (shareBitmap == null) {
            return;
        }
        String outputPath = FileUtils2.createOutputPath(hostActivity, ".jpg");
        BitmapSaver.save(hostActivity, shareBitmap, outputPath, 100);
        File file = new File(outputPath);
        MediaSaver.savePng(file, hostActivity, shareBitmap.getWidth(), shareBitmap.getHeight(), 0);
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file));
        hostActivity.sendBroadcast(scanIntent);
    }

    /**
     * Reuses the cached file for this age when one was recorded with a non-empty path; otherwise
     * it writes a new cache file and records it. For example, sharing the 30-year picture twice
     * writes one file. The share screen then opens with that path.
     */
    protected void saveAndShare(Bitmap shareBitmap, Integer years) {
        String path;
        if (savedPaths.keySet().contains(years)) {
            path = savedPaths.get(years);
            if (TextUtils.isEmpty(path)) {
                path = ImageSaver.saveToCache(hostActivity, shareBitmap, false);
                savedPaths.put(years, path);
            }
        } else {
            path = ImageSaver.saveToCache(hostActivity, shareBitmap, false);
            savedPaths.put(years, path);
        }
        defPackage.SnsShareActivity.Builder.create("grow_old_page")
                .setShareStyle(1)
                .setShareAppNum(3)
                .setAddWatermark(false)
                .setUiStyle(1)
                .setExtraArg2("")
                .setStatistic((DownloadTask) null)
                .setImagePath(path)
                .startActivity(hostActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes every cache file recorded by saveAndShare when the fragment is destroyed; empty
        // paths are skipped.
        for (Integer value : savedPaths.keySet()) {
            String path = savedPaths.get(value);
            if (!TextUtils.isEmpty(path)) {
                FileUtils2.deleteFile(path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by ClickUtils.isClickAllowed are dropped before any action or event
        // report.
        if (!ClickUtils.isClickAllowed()) {
            return;
        }
        switch (view.getId()) {
            case com.ellevan.edit.R.id.iv_close:
                if (hostActivity != null) {
                    hostActivity.onBackPressed();
                }
                EventReporter2.reportCategoryIdEvent("fun_preview_page", formSource, "close", null, null, "age", growOldAdapter.getSelectedYearLabel());
                break;
            case R.id.ll_watch_video:
                showRewardAd();
                EventReporter2.reportCategoryIdEvent("fun_preview_page", formSource, "unlock", null, null, "age", growOldAdapter.getSelectedYearLabel());
                break;
            case com.ellevan.edit.R.id.lottie_view:
                // Tapping the animation only hides it; the reward panel and the locked picture
                // stay.
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
                break;
            case R.id.share_button:
                // Marks the result as exported before sharing, which changes which exit dialog
                // showExitDialog picks.
                shouldSave = true;
                shareOrSave(0);
                EventReporter2.reportCategoryIdEvent("fun_preview_page", formSource, "share", null, null, "age", growOldAdapter.getSelectedYearLabel());
                break;
            case R.id.save_button:
                shouldSave = true;
                shareOrSave(1);
                showSaveSuccess();
                EventReporter2.reportCategoryIdEvent("fun_preview_page", formSource, "save", null, null, "age", growOldAdapter.getSelectedYearLabel());
                break;
        }
    }

    public boolean onBackPressed() {
        // After a failed face detection, back only shows the tip and returns false.
        if (noFaceDetected) {
            ToastUtils2.show(getContext(), R.string.no_face_tip);
            return false;
        } else if (closeButton.getVisibility() == View.VISIBLE) {
            // While a reward ad is loading, back cancels the load and releases both ad managers
            // instead of leaving the page.
            if (progressBar.isLoading()) {
                progressBar.hideLoading();
                RewardAdManager.getInstance().release();
                RewardAdManager2.getInstance(requireContext()).onBackPressed(rewardAdKey);
                return true;
            }
            EventReporter2.reportCategoryIdEvent("fun_preview_page", formSource, "back", null, null, "age", growOldAdapter.getSelectedYearLabel());
            return showExitDialog();
        }
        return true;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * When the exit-grow-old play type is enabled, it shows either the recommend dialog (after an
     * export, when the type is enabled for this context and a banner with an id exists) or the
     * exit-edit dialog, and returns true. When that type is disabled, an unexported result gets
     * the exit-edit dialog (true), and an exported one returns false.
     */
    private boolean showExitDialog() {
        if (GamelyPlayHelper.INSTANCE.isTypeEnabled(GamelyPlayType.TYPE_EXIT_GROW_OLD)) {
            BannerItem bannerItem = GamelyPlayHelper.INSTANCE.getFirstUnshownItem(requireContext());
            if (shouldSave &&
                    GamelyPlayHelper.INSTANCE.isEnabled(requireContext(), GamelyPlayType.TYPE_EXIT_GROW_OLD) &&
                    bannerItem != null && !TextUtils.isEmpty(bannerItem.getId())) {
                defPackage.ExitRecommendDialog exitRecommendDialog = defPackage.ExitRecommendDialog.Companion.newInstance(bannerItem.getId()
                        , bannerItem.getDeepLink(), bannerItem.getTitle(), bannerItem.getImgUrl(),
                        bannerItem.getPercent(), bannerItem.getButtonContent(), 1);
                exitRecommendDialog.setCancelCallback((BaseDialog.OnCancelCallback) this::finishFromAd);
                // 设置item 点击事件监听
                exitRecommendDialog.setClickListener(this::onExitRecommendClick);
                exitRecommendDialog.show(getChildFragmentManager(), "ExitCutEditRecommend");

            } else {
                showExitCutDialog();
            }
            return true;
        }

        if (!shouldSave) {
            showExitCutDialog();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancelling the recommend dialog restarts the camera.
     */
    private void finishFromAd() {
        if (hostActivity != null) {
            hostActivity.restartCamera();
        }
    }

    /**
     * A click on the recommend dialog finishes the activity after 1000 ms; recyclerView serves
     * only as the view to post the delay on.
     */
    private void onExitRecommendClick(View view) {
        if (hostActivity != null) {
            recyclerView.postDelayed(this::finishActivity, 1000);
        }
    }

    private void finishActivity() {
        hostActivity.finish();
    }

    private void showExitCutDialog() {
        defPackage.ExitEditDialog cutOutDialog = defPackage.ExitEditDialog.Companion.newInstance();
        cutOutDialog.setOnConfirmListener(this::onExitDialogConfirm);
        cutOutDialog.show(getChildFragmentManager(), "ExitCutEditDialogFragment");
    }

    /**
     * Confirming the exit dialog restarts the camera rather than finishing the activity.
     */
    private void onExitDialogConfirm(View view) {
        if (hostActivity != null) {
            hostActivity.restartCamera();
        }
    }
}
