/*
 * Shows a photo just taken by the camera or picked from the gallery, saves it, and passes it on to
 * editing, publishing or back out. onCreateContent finds the views and posts setupAfterLayout,
 * which reads the arguments, binds the buttons and decodes the photo on a background thread. It
 * also posts showMenuAndTip to run 300 ms later. onPhotoLoaded then sizes the preview on the UI
 * thread and, for a captured shot, saves it in the background; that save sets filePath and
 * noWatermarkPath, which Save, Edit, upload results and back-press cleanup all read.
 * deleteTempOnExit decides whether onBackPress deletes the saved file; Save and Edit clear it
 * first.
 */
package quanodor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import bolts.Task;

import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.camera.lite.business.filter.FilterManager;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher;
import com.belsaren.quanodor.free.community.bean.PublishBean;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.base.BaseFragment;
import com.fennomex.camera.lite.AdLauncher;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.square.SquareManager;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.SettingsManager;
import defPackage.CommonDialog;
import defPackage.EditActivity;
import defPackage.EditActivityLauncher;
import defPackage.MomentUploadActivity;
import defPackage.PhotoPreviewView;
import defPackage.SettingsActivity;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the save-location dialog's callback and as a BackPressHandler whose onBackPress cleans
 * up the saved shot.
 */
public class CameraCompleteFragment extends BaseFragment implements CommonDialog.Callback, BackPressHandler {

    private View saveButtonView;
    private View cameraFrameLayout;
    private View menuLayout;

    private PhotoPreviewView photoView;

    /**
     * Key into CaptureDataCache, taken from the "key_str" argument; decodePhoto reads it, so
     * readArguments must run first.
     */
    private String keyStr;

    private Animation slideAnimation;
    /**
     * Stays null until onSaveCompleted stores the saved path, or until decodePhoto points it at an
     * existing file on disk.
     */
    private String filePath = null;
    /**
     * Starts as the argument value, and saveImageToFile overwrites it with the path of the
     * unwatermarked copy.
     */
    private String noWatermarkPath = null;
    private EditActivity hostActivity;
    private Bitmap photoBitmap;

    /**
     * True when the photo's height/width ratio is 1.7 or less; it picks the icon colours and
     * whether the preview is shown after a delay.
     */
    private boolean isFullScreenPhoto;
    /**
     * Starts true; Save, Edit and the disk-photo case clear it so that onBackPress keeps the file.
     */
    private boolean deleteTempOnExit = true;
    private String imagePath;
    private String formSource;
    private int filterId;
    private ImageView backImageView;
    private ImageView cameraFrameImage;
    private boolean fromGallery;
    private GuideTip saveTipDialog;
    private MissionHelper missionManager;
    private SquareBundle cameraParam;
    /**
     * Read only when the photo came from the gallery: 21 opens the cutout editor, 20 returns the
     * image to the caller, and any other value opens the photo editor.
     */
    private int editMode;
    /**
     * After a hand-off, true calls finish() on the host and false goes through the host's
     * onBackPressed instead.
     */
    private boolean autoFinish;

    /**
     * Shown once: the "sp_tp_c_to_s" flag is set right after showing, so later calls return early;
     * it also returns when the fragment has no context.
     */
    private void showSaveTip(View anchor) {
        if (SettingsManager.getInstance().getBoolean("sp_tp_c_to_s")) {
            return;
        }
        if (getContext() == null) {
            return;
        }

        // The tip is anchored above the given view and dismisses on any touch, inside or outside.
        saveTipDialog = new GuideTip.GuideTipBuilder(getContext()).setAnchorView(anchor).setGravity(Gravity.TOP)
                .setBackgroundColor(ContextCompat.getColor(getContext(), com.ellevan.edit.R.color.permission_color_done_btn))
                .setLayoutRes(R.layout.item_layout_takephoto_tip).setTextRes(R.string.click_save_to_img)
                .setArrowWidth(DensityUtils.dp2px(13)).setArrowHeight(DensityUtils.dp2px(6)).setDismissOnTouchOutside(true).setDismissOnTouchInside(true)
                .setShowArrow(true).setAnimated(true).build();

        saveTipDialog.show();
        SettingsManager.getInstance().putBoolean("sp_tp_c_to_s", true);
    }

    /**
     * Does nothing when ClickUtils.isValidClick rejects the click; otherwise it hands over to the
     * activity's back handling.
     */
    private void exitIfAllowed() {
        if (!ClickUtils.isValidClick()) {
            return;
        }
        hostActivity.onBackPressed();
    }

    /**
     * The MediaStore row is removed only when FileUtils2 reports the file was deleted; any
     * exception is swallowed so a back press never fails here.
     */
    private void deleteTempIfExists() {
        try {
            boolean deleted = FileUtils2.deleteFile(hostActivity, filePath);
            if (deleted) {
                removeFromMediaStore(new File(filePath));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes rows of the external Files collection whose _data column equals the file's canonical
     * path. If none match and the absolute path differs, such as through a symlinked storage root,
     * it retries with the absolute path.
     */
    private void removeFromMediaStore(File file) {
        ContentResolver resolver = hostActivity.getContentResolver();
        String filePathName;
        try {
            // The canonical form resolves symlinks and "..", and the absolute path is used when
            // that lookup throws.
            filePathName = file.getCanonicalPath();
        } catch (IOException e) {
            filePathName = file.getAbsolutePath();
        }

        Uri filesUri = MediaStore.Files.getContentUri("external");
        int deletedRows = resolver.delete(filesUri, "_data=?", new String[]{filePathName});

        if (deletedRows == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(filePathName)) {
                resolver.delete(filesUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Gallery photos go to a cutout editor, back to the caller, or to the photo editor, and the
     * activity then finishes. Publish mode opens the upload screen for a result. Otherwise the
     * shot goes to the community publisher or the editor, and this screen closes shortly after.
     */
    private void handleSaveAction() {
        if (fromGallery) {
            if (editMode == 21) {
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.fromSource = formSource;
                downloadTask.fromPage = "photograph_edit_page";
                AdLauncher.openCutoutEditor(getContext(), downloadTask, imagePath);
            } else if (editMode == 20) {
                if (getActivity() != null) {
                    Intent result = new Intent();
                    // The caller receives imagePath as the result's data URI with result code
                    // 3003.
                    result.setData(Uri.parse(imagePath));
                    getActivity().setResult(3003, result);
                    getActivity().finish();
                }
            } else {
                AdLauncher.openPhotoEditor(hostActivity, noWatermarkPath, "photograph_edit_page", formSource);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (isPublishMode()) {
            // Request code 10001 comes back through onActivityResult, which passes it to
            // startShareForResult.
            MomentUploadActivity.start(hostActivity, 10001, filePath, cameraParam.getTimestamp(), null, 0, "photograph_page", "");
        } else {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.fromSource = "photograph_page";

            Mission mission = null;
            if (missionManager != null) {
                // Mission 2 is passed on when initMission created a helper; otherwise the editor
                // gets null.
                mission = missionManager.getMission(2);
            }

            if (CommunityConfigKt.isPrimaryFlagEnabled()) {
                PublishBean bean = new PublishBean();
                bean.setImagePath(filePath);
                bean.setFrom("camera");
                CommunityPublishLauncher.launch(hostActivity, bean, downloadTask);
            } else {
                EditActivityLauncher.start(hostActivity, filePath, noWatermarkPath, downloadTask, mission);
            }

            // Closing is posted 100 ms later instead of run inline, so the new screen has been
            // started before this one goes away.
            photoView.postDelayed(() -> finishActivity(), 100);
        }
    }

    private void finishActivity() {
        if (hostActivity != null) {
            if (autoFinish) {
                hostActivity.finish();
            } else {
                hostActivity.onBackPressed();
            }
        }
    }

    /**
     * deleteTempOnExit is cleared before the hand-off, so the back press that may follow in
     * finishActivity no longer deletes the saved file.
     */
    private void onSaveClicked() {
        if (!ClickUtils.isValidClick()) {
            return;
        }
        deleteTempOnExit = false;
        handleSaveAction();
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    /**
     * autoFinish is passed to the editor as well, and this screen closes 100 ms later in the same
     * way as finishActivity.
     */
    private void openEditAndFinish() {
        AdLauncher.openPhotoEditorAutoFinish(hostActivity, noWatermarkPath, "photograph_edit_page", formSource, autoFinish);
        photoView.postDelayed(() -> finishActivityAfterEdit(), 100);
    }

    private void finishActivityAfterEdit() {
        if (hostActivity != null) {
            if (autoFinish) {
                hostActivity.finish();
            } else {
                hostActivity.onBackPressed();
            }
        }
    }

    private void onEditButtonClicked() {
        if (!ClickUtils.isValidClick()) {
            return;
        }

        // Editing is ignored for gallery photos; readArguments also hides the frame icon in that
        // case.
        if (fromGallery) {
            return;
        }

        deleteTempOnExit = false;
        openEditAndFinish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EditActivity, or this cast throws ClassCastException.
        hostActivity = (EditActivity) context;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentLayout(R.layout.fragment_camera_complete);

        // Read once here; isPublishMode depends on its order field.
        cameraParam = ContentHolder.getCurrentBundle();
        View rootView = getContentView();
        // Only posts work, so initViews below has already found every view by the time those
        // runnables run.
        postInitTasks(rootView);
        initViews();
        initMission();
    }

    /**
     * Missions load only when SquareManager is ready and the page is not in publish mode;
     * otherwise missionManager stays null.
     */
    private void initMission() {
        if (!SquareManager.isReady()) {
            return;
        }
        if (isPublishMode()) {
            return;
        }
        missionManager = new MissionHelper();
        missionManager.load(null);
    }

    private void postInitTasks(View rootView) {
        rootView.post(() -> setupAfterLayout());
        rootView.postDelayed(() -> showMenuAndTip(), 300);
    }

    private void setupAfterLayout() {
        // Arguments are read before loading, because decodePhoto needs keyStr, imagePath and
        // filterId.
        readArguments();
        bindClickListeners();
        loadPhotoInBackground();
    }

    private void showMenuAndTip() {
        showMenu();
        if (!isPublishMode()) {
            showSaveTip(saveButtonView);
        }
    }

    private void initViews() {
        photoView = (PhotoPreviewView) findView(R.id.show_photo_view);
        saveButtonView = findView(R.id.fl_save);
        cameraFrameLayout = findView(R.id.ll_camera_frame);
        menuLayout = findView(R.id.menu_layout);
        backImageView = (ImageView) findView(R.id.iv_camera_back);
        cameraFrameImage = (ImageView) findView(R.id.iv_camera_frame);

        View saveTextView = findView(R.id.camera_save);
        View publishTextView = findView(R.id.tv_publish);
        // readArguments has not run yet, so fromGallery is still false and only cameraParam.order
        // decides; the publish label replaces the save label only when both views exist.
        if (isPublishMode() && publishTextView != null && saveTextView != null) {
            publishTextView.setVisibility(View.VISIBLE);
            saveTextView.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        saveButtonView.setOnClickListener(v -> onSaveClick(v));
        cameraFrameLayout.setOnClickListener(v -> onEditClick(v));

        View backLayout = findView(R.id.ll_camera_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(v -> onBackClick(v));
        }
    }

    /**
     * The action runs first, then an analytics event named for publish or save is sent.
     */
    private void onSaveClick(View v) {
        onSaveClicked();
        if (isPublishMode()) {
            EventReporter2.reportSourceEvent("publish", "photograph_edit_page");
        } else {
            EventReporter2.reportSourceEvent("save_btn", "photograph_edit_page");
        }
    }

    private void onEditClick(View v) {
        onEditButtonClicked();
        EventReporter2.reportSourceEvent("photo_edit_btn", "photograph_edit_page");
    }

    private void onBackClick(View v) {
        exitIfAllowed();
        EventReporter2.reportSourceEvent("back_btn", "photograph_edit_page");
    }

    private void readArguments() {
        if (getArguments() != null) {
            keyStr = getArguments().getString("key_str");
            imagePath = getArguments().getString("image_path");
            noWatermarkPath = getArguments().getString("no_water_mark_image_path");
            formSource = getArguments().getString("form_source");

            // The default is the original filter's id, which makes decodePhoto skip the extra
            // filter pass.
            filterId = getArguments().getInt("filter_id", FilterManager.INSTANCE.getOriginalFilter().filterId);

            fromGallery = getArguments().getBoolean("gallery_to_camera", false);
            autoFinish = getArguments().getBoolean("isAutoFinish", false);
            editMode = getArguments().getInt("EDIT_MODE", 0);

            EventReporter2.reportEvent("photograph_edit_page", formSource);
            if (fromGallery) {
                // The frame icon is hidden for gallery photos, matching the early return in
                // onEditButtonClicked.
                cameraFrameImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Set by decodePhoto on the background thread and read by onPhotoLoaded after the task
     * completes; true means the photo is already on disk and is not saved again.
     */
    private boolean fromFilePath = false;

    /**
     * From JELLY_BEAN_MR1 on, getRealSize includes the system bars; older devices fall back to
     * getSize, which excludes window decorations.
     */
    private Point getScreenSize() {
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload request is handled; other request codes are ignored.
        if (requestCode == 10001) {
            startShareForResult(resultCode);
        }
    }

    private void loadPhotoInBackground() {
        // continueWith runs on the UI thread even when decoding throws; onPhotoLoaded checks
        // isFaulted itself.
        Task.callInBackground(() -> decodePhoto())
                .continueWith(task -> onPhotoLoaded(task), Task.UI_THREAD_EXECUTOR);
    }

    private Bitmap decodePhoto() throws Exception {
        // This blocks the background thread until the cache returns the capture for keyStr.
        CaptureData data = (CaptureData) CaptureDataCache.getInstance().fetch(keyStr).get();
        byte[] jpegData = data.getJpegData();
        CaptureRenderInfo renderInfo = data.getRenderInfo();

        Bitmap bitmap;

        // Sources are tried in order: render info that needs rendering, raw JPEG bytes scaled to
        // the screen, then the image file on disk; with none of them the bitmap is null.
        if (renderInfo != null && renderInfo.needsRender()) {
            bitmap = renderInfo.decode(jpegData);

            if (renderInfo.getPrimaryFilter() != null) {
                // The primary filter is applied first, and its output is the input to the
                // secondary filter.
                bitmap = applyFilter(renderInfo.getPrimaryFilter(), bitmap);
            }

            if (renderInfo.getSecondaryFilter() != null) {
                bitmap = applyFilter(renderInfo.getSecondaryFilter(), bitmap);
            }
        } else if (jpegData != null) {
            Point screenSize = getScreenSize();
            bitmap = BitmapSaver.decode(jpegData, screenSize.x, screenSize.y, true);
        } else if (!TextUtils.isEmpty(imagePath)) {
            // No captured data; the photo already exists on disk
            fromFilePath = true;
            // filePath points at the existing file for Save and Edit; a back press keeps it, as it
            // is the user's photo and not a shot this page saved.
            filePath = imagePath;
            deleteTempOnExit = false;
            Point screenSize = getScreenSize();
            bitmap = BitmapSaver.decode(imagePath, screenSize.x, screenSize.y, true);
        } else {
            bitmap = null;
        }

        // The chosen filter runs last and is skipped when it is the original filter or decoding
        // gave nothing.
        if (filterId != FilterManager.INSTANCE.getOriginalFilter().filterId && bitmap != null) {
            bitmap = applyFilter(FilterManager.INSTANCE.createFilterById(hostActivity, filterId), bitmap);
        }

        return bitmap;
    }

    private Object onPhotoLoaded(Task task) throws Exception {
        // A faulted task is treated the same as a null bitmap.
        photoBitmap = task.isFaulted() ? null : (Bitmap) task.getResult();

        if (photoBitmap == null) {
            // The toast shows the delete_fail string, and the screen backs out without drawing
            // anything.
            Toast.makeText(hostActivity, hostActivity.getString(com.ellevan.edit.R.string.delete_fail), Toast.LENGTH_LONG).show();
            hostActivity.onBackPressed();
            return null;
        }

        // For example, 1080x1920 gives 1.78, which is above 1.7, so the photo is not full screen;
        // 3000x4000 gives 1.33, so it is.
        float aspectRatio = (float) photoBitmap.getHeight() / photoBitmap.getWidth();

        if (aspectRatio > 1.7f) {
            isFullScreenPhoto = false;
        } else {
            isFullScreenPhoto = true;
            // Leave room below the photo for the menu on tall screens
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            Point screenSize = getScreenSize();
            float screenRatio = (float) screenSize.y / screenSize.x;
            // On a 1080x2340 screen the ratio is 2.17, so the target is 1.42 and the margin is
            // 2340 - 1533.6, or 806 px. On a 1080x1920 screen the ratio is 1.78, so the target is
            // 1.33 and the margin is 483 px.
            float targetRatio = screenRatio > 1.8 ? 1.42f : 1.33f;
            int bottomMargin = (int) (screenSize.y - screenSize.x * targetRatio);
            params.setMargins(0, 0, 0, bottomMargin);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // removeRule exists only from JELLY_BEAN_MR1 on; without the ABOVE anchor, the
                // bottom margin sets where the preview ends.
                params.removeRule(RelativeLayout.ABOVE);
            }
            photoView.setLayoutParams(params);
        }

        // Posted so that the new layout params are applied before the bitmap is set and the scale
        // is reset.
        photoView.post(() -> showPhoto());

        if (isFullScreenPhoto) {
            // Full-screen photos are revealed after 250 ms and tall ones at once; both paths
            // dismiss the "Loading" dialog and make the preview visible.
            photoView.postDelayed(() -> hideLoadingAndShow(), 250);
        } else {
            photoView.post(() -> showPhotoImmediately());
        }

        // Full-screen photos get black icons and tall photos white ones.
        updateIconColors(isFullScreenPhoto);

        // Only captured shots are saved; a disk photo already has its file.
        if (!fromFilePath) {
            saveImageInBackground();
        }

        return null;
    }

    private void showPhoto() {
        photoView.setPhoto(photoBitmap);
        photoView.resetScale();
    }

    private void hideLoadingAndShow() {
        DialogFragment loadingDialog = (DialogFragment) hostActivity.getSupportFragmentManager().findFragmentByTag("Loading");
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        photoView.setVisibility(View.VISIBLE);
    }

    private void showPhotoImmediately() {
        DialogFragment loadingDialog = (DialogFragment) hostActivity.getSupportFragmentManager().findFragmentByTag("Loading");
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        photoView.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the source through the filter into an offscreen target of the same size and reads
     * the result back. The filter, renderer and target are then released, so each filter object is
     * used only once. On OutOfMemoryError the unfiltered source is returned.
     */
    private Bitmap applyFilter(ImageFilter filter, Bitmap source) {
        try {
            FilterRenderer2 renderer = new FilterRenderer2(filter);
            OffscreenRenderTarget renderTarget = new OffscreenRenderTarget(source.getWidth(), source.getHeight());
            renderTarget.setRenderer(renderer);
            renderer.setImageBitmap(source, false);
            Bitmap result = renderTarget.getBitmap();
            filter.destroy();
            renderer.release();
            renderTarget.destroy();
            return result;
        } catch (OutOfMemoryError e) {
            return source;
        }
    }

    private void saveImageInBackground() {
        // Save is kept unclickable while the file is being written, since filePath is not set yet.
        saveButtonView.setClickable(false);

        int storageState = FileUtils2.getStorageState();
        // Storage state 2 asks the user for a save location and state 1 shows a low-storage toast;
        // in both cases nothing is saved.
        if (storageState == 2) {
            showSaveLocationDialog();
            return;
        }

        if (storageState == 1) {
            Toast.makeText(hostActivity, com.ellevan.edit.R.string.not_enough_storage, Toast.LENGTH_LONG).show();
            return;
        }

        // onSuccess runs the continuation only when saving did not throw.
        Task.callInBackground(() -> saveImageToFile())
                .onSuccess(task -> onSaveCompleted(task), Task.UI_THREAD_EXECUTOR);
    }

    private String saveImageToFile() throws Exception {
        ImageSaver saver;
        // The unwatermarked copy is written first, replacing the argument value; ImageSaver then
        // writes the main image with the save config and returns its path.
        noWatermarkPath = ImageSaver.saveWithoutWatermark(AppHelper.getAppContext(), photoBitmap, false);
        saver = new ImageSaver(hostActivity.getBaseContext(), filePath, photoBitmap,
                SettingsManager.getInstance().getSaveConfig());
        return saver.save();
    }

    private Object onSaveCompleted(Task task) throws Exception {
        saveButtonView.setClickable(true);
        // Both paths now point at the saved file, so Save, Edit and the back-press delete all act
        // on it.
        filePath = (String) task.getResult();
        imagePath = (String) task.getResult();
        clearDownListener();
        return null;
    }

    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
        animateMenuIn(menuLayout);
    }

    private void clearDownListener() {
        photoView.setDownListner(null);
    }

    private void showSaveLocationDialog() {
        FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
        String title = getString(com.ellevan.edit.R.string.setting_save_location);
        String message = getString(com.ellevan.edit.R.string.setting_save_location_description);
        String cancelText = getString(com.ellevan.edit.R.string.camera_internal_cancel);
        String okText = getString(com.ellevan.edit.R.string.ok);

        // Type 3 comes back as the requestId in onButtonClick, and this fragment receives the
        // callback.
        CommonDialog dialog = CommonDialog.newInstance(hostActivity, title, message, 3, cancelText, okText, true, true);
        dialog.setCallback(this);
        dialog.show(fragmentManager, "sdCardSaveLocationDialog");
    }

    private void updateIconColors(boolean isDark) {
        if (isDark) {
            backImageView.setColorFilter(0xFF000000);
            cameraFrameImage.setColorFilter(0xFF000000);
        } else {
            backImageView.setColorFilter(0xFFFFFFFF);
            cameraFrameImage.setColorFilter(0xFFFFFFFF);
        }
    }

    private void animateMenuIn(final View view) {
        // The animation is created once and reused: over 300 ms it moves the view from one full
        // height of its own below its place up to its final position.
        if (slideAnimation == null) {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(300);
        }

        // The listener is replaced on each call, so it always makes the current view visible.
        slideAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(slideAnimation);
    }

    @Override
    public void onButtonClick(int requestId) {
        // 3 is the type of the save location dialog
        if (requestId == -1) {
            // -1 backs out like the back button; ids other than -1 and 3 are ignored.
            goBack();
        } else if (requestId == 3) {
            startActivity(new Intent(hostActivity, SettingsActivity.class));
        }
    }

    private void goBack() {
        hostActivity.onBackPressed();
    }

    @Override
    public void onDialogCancel(int requestId) {
    }

    @Override
    public boolean onBackPress() {
        if (saveTipDialog != null && saveTipDialog.isShowing()) {
            saveTipDialog.dismiss();
            saveTipDialog = null;
        }

        if (deleteTempOnExit) {
            deleteTempIfExists();
        }

        return false;
    }

    private boolean isPublishMode() {
        // Publish mode needs a camera shot, not a gallery pick, whose bundle order is 2.
        if (!fromGallery && cameraParam != null) {
            return cameraParam.order == 2;
        }
        return false;
    }

    private void startShareForResult(int code) {
        if (hostActivity == null) {
            return;
        }
        // Passes the upload result code on together with both the saved path and the unwatermarked
        // path.
        MomentUploadActivity.handleUploadResult(hostActivity, code, filePath, noWatermarkPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
