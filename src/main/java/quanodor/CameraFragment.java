/*
 * Drives the camera screen by registering itself as the listener of the preview, top menu, bottom
 * bar, focus overlay and countdown views, then turning their callbacks into camera actions. Setup
 * runs in onViewInit after onAttach and onCreate, and reads crop, lens, shoot mode and flash from
 * the SettingsManager singleton. onPageResume and onPagePause wrap the preview's own resume and
 * pause calls, and they create or release the storage helper. A shot starts in takePhoto, either
 * at once or through the countdown, and onImageCaptured finishes it by refreshing the recent-image
 * thumbnail and clearing the busy flag. A grow-old launch argument replaces the normal top bar
 * with a face-guide layout and blocks swipe gestures.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.belsaren.quanodor.gallery.utils.GalleryUtils;
import com.fennomex.camera.base.BaseFragment;
import com.fennomex.camera.lite.statistics.CameraLogger;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.AppConfig;
import com.fennomex.camera.lite.utils.AppPaths;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.PermissionException;
import com.fennomex.camera.lite.utils.ScreenUtils2;
import com.fennomex.camera.lite.utils.SettingsManager;
import com.fennomex.camera.lite.utils.StorageHelper;

import java.io.File;

import app.CameraBottomBar;
import app.CameraPreviewView;
import defPackage.CameraTopMenu;
import app.CaptureHandler;
import defPackage.CommonDialog;
import app.CountDownView;
import defPackage.FocusView;
import defPackage.FunctionUnlockMenu;
import defPackage.GuideHelper;
import defPackage.ImageDetailActivity;
import defPackage.MenuManager;
import defPackage.SettingsActivity;
import defPackage.ShootMode;
import app.TouchLayer;
import defPackage.ZoomView;

/**
 * Acts as the one listener for the storage helper, touch layer, preview, focus view, bottom bar,
 * countdown, capture handler, dialog and orientation callbacks, so every UI event ends up in this
 * object's shared state.
 */
public class CameraFragment extends BaseFragment implements
        StorageHelper.Callback, TouchLayer.Listener, CameraPreviewView.Listener, FocusView.Listener, CameraBottomBar.Listener,
        CountDownView.Listener , CaptureHandler.Listener
        , CommonDialog.Listener, OrientationListener
{

    private CameraTopMenu topBar;
    private CameraPreviewView cameraView;
    private CameraBottomBar bottomBar;
    private FocusView focusView;
    private ImageView recentButton;
    private CountDownView countDownView;
    /**
     * Read once in onCreate, only when the host implements CameraPageCallback, and handed to the
     * top bar in onViewInit; otherwise it stays false.
     */
    private boolean noSetting;

    /**
     * Path behind the thumbnail button; it stays null when no gallery image is found, and
     * openGallery then does nothing.
     */
    private String recentPath = null;


    FragmentActivity hostActivity;
    /**
     * Static, so the mode loaded in onViewInit is shared by every instance; it is mirrored into
     * CameraSettings.shootMode, and the stats compare it with HDR.
     */
    public static ShootMode shootMode = ShootMode.NONE;
    /**
     * Label sent as mode_s in the capture stats; onCropModeChanged sets it to full, square or
     * photo.
     */
    private String modeName = "photo";

    private final int initialValue = 1;

    private OrientationHelper2 orientationListener = null;
    /**
     * Last icon rotation applied by updateOrientation. It is static, so it outlives a single
     * fragment instance. The swipe and brightness-scroll handlers react only when it is 0, 90 or
     * -90.
     */
    private static int currentRotation = 0;

    /**
     * Set at the moment the shutter fires; the stats report the elapsed time since then in 200 ms
     * units.
     */
    private long startTime = 0;

    private Uri outputUri = null;


    private GuideTip guideTip = null;
    private View floatingTip;


    /**
     * Created on resume and released and nulled on pause, so onImageCaptured registers files only
     * while the page is active.
     */
    private StorageHelper storageHelper = null;
    private FunctionUnlockMenu growOldTopBar;
    private View tipFaceLine;
    private View tvTipFace;
    /**
     * Source of filter_id_l in both stats bundles.
     */
    private Filter selectedFilter = FilterManager.INSTANCE.getOriginalFilter();
    /**
     * Set only in onViewInit when form_source is grow_old_page. It fixes the 4:3 crop and the
     * front lens, swaps the top bars, and makes swipes and request 9000 skip their usual work.
     */
    private boolean growOldMode = false;
    /**
     * Filter currently applied to the preview, returned by getFilter and replaced in
     * onFilterSelected.
     */
    Filter filter = FilterManager.INSTANCE.getOriginalFilter();
    /**
     * False from a capture request until onImageCaptured or the next resume; while it is false,
     * swipe and brightness-scroll gestures are ignored.
     */
    private boolean shutterReady = true;
    /**
     * Created in onViewInit and shared by the top bar, the grow-old bar and the preview;
     * onPageResume checks it for null because it may not exist yet.
     */
    private MenuManager menuManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a FragmentActivity, or this cast throws ClassCastException before any
        // view exists.
        hostActivity = (FragmentActivity) context;
        // On devices where BitmapLoader.shouldUseSquareCrop is true, a saved 4:3 crop becomes 1:1
        // before onViewInit reads it; any other saved crop is kept.
        if (BitmapLoader.shouldUseSquareCrop(context) && SettingsManager.getInstance().getCropType() == CropType.CROP_TYPE_4_3) {
            SettingsManager.getInstance().setCropType(CropType.CROP_TYPE_1_1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Hosts that don't implement CameraPageCallback leave noSetting at false.
        if (activity instanceof CameraPageCallback) {
            noSetting = ((CameraPageCallback) activity).isSettingHidden();
        }
    }

    @Override
    protected void onViewInit(Bundle savedInstanceState) {
        super.onViewInit(savedInstanceState);
        // The layout must be set before initViews, since every findView lookup there depends on
        // it.
        setContentLayout(com.ptu.photoeditor.R.layout.camera_act);
        initViews();
        SettingsManager.getInstance().setSessionState(0);
        SettingsManager.getInstance().setSessionFlag(false);

        // A missing saved crop is filled from CameraGlobals.cropType, and a saved one overwrites
        // the global, so the setting and the global agree before the preview receives the crop.
        CropType selectedCrop = SettingsManager.getInstance().getCropType();
        if (selectedCrop == null) {
            SettingsManager.getInstance().setCropType(CameraGlobals.cropType);
        } else {
            CameraGlobals.cropType = selectedCrop;
        }
        cameraView.setActiveCropType(CameraGlobals.cropType);

        // The lens starts from the saved setting, but a grow-old launch forces the front camera
        // and the 4:3 crop just below.
        boolean defaultFace = SettingsManager.getInstance().isFrontCamera();
        Bundle arguments = getArguments();
        if (arguments != null) {
            String source = arguments.getString("form_source");
            if ("grow_old_page".equals(source)) {
                growOldMode = true;
                bottomBar.setGrowOldUI(true);
                cameraView.setActiveCropType(CropType.CROP_TYPE_4_3);
                defaultFace = true;
            }
        }
        // The lens and crop are set on the preview before its init call on the following lines.
        cameraView.setActiveCamera(defaultFace);

        ScreenUtils2.setupWindow(hostActivity);
        cameraView.init(hostActivity, this, null);
        orientationListener = new OrientationHelper2(hostActivity, this);
        // A null path makes setRecentImage look up the newest gallery image itself.
        setRecentImage(null, false);

        // The stored int goes through ShootMode.fromValue and is then assigned to both this
        // class's static field and CameraSettings.
        CameraSettings.shootMode = shootMode = ShootMode.fromValue(SettingsManager.getInstance().getShootMode());


        // This value lies outside the -0.5..0.5 range that the brightness handlers write into the
        // same field.
        CameraLogger2.brightness = -1.0f;

        // Each of these views calls back into this fragment, and those handlers use the views
        // found in initViews.
        bottomBar.setListener(this);
        cameraView.setListener(this);
        focusView.setListener(this);
        countDownView.setListener(this);

        //menu
        menuManager = new MenuManager(topBar);
        topBar.setNoSetting(noSetting);
        topBar.setListener(menuManager);
        growOldTopBar.bind(menuManager, getActivity());
        cameraView.setMenuFunctioinManager(menuManager);

        // Keeps the menu in step with the lens chosen above.
        if (defaultFace) {
            menuManager.onFrontCamera();
        } else {
            menuManager.onBackCamera();
        }

        // Flash mode 3 is never kept across a launch; it is reset to 0 here and again on every
        // resume.
        if (SettingsManager.getInstance().getFlashMode() == 3) {
            SettingsManager.getInstance().setFlashMode(0);
        }
        // Grow-old mode shows the face guide, hides the normal top bar and locks both the crop
        // switch and the camera guide; the default filter and the take-photo guide are skipped.
        if (growOldMode) {
            growOldTopBar.setVisibility(View.VISIBLE);
            tipFaceLine.setVisibility(View.VISIBLE);
            tvTipFace.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            cameraView.disableCropSwitch();
            cameraView.setCameraGuideEnable(false);
        } else {
            // Only outside grow-old mode: the first downloaded filter is applied 900 ms after setup.
            cameraView.postDelayed(this::applyDefaultFilter, 900);
            GuideHelper.showTakePhotoGuide(hostActivity, 1);
        }
        // form_source is read a second time here. When arguments exist, the page-open event is
        // reported: in grow-old mode it is tagged as the unlock guide with "age", otherwise with
        // the raw source.
        if( arguments != null )
        {
            String source = arguments.getString("form_source");
            EventReporter2.reportTimedEvent("photograph_page",
                    growOldMode ? "fun_unlock_guide" : source,
                    null,null,0,
                    growOldMode ? "age" : null);
        }
    }
    /**
     * If the first downloaded filter comes back as null, onFilterSelected substitutes the original
     * filter.
     */
    private void applyDefaultFilter() {
        onFilterSelected(FilterManager.INSTANCE.pickFirstDownloadedFilter());
    }

    /**
     * Each cast assumes the layout declares that view type under the given id; a mismatch throws
     * ClassCastException during setup.
     */
    private void initViews() {
        cameraView = (CameraPreviewView) findView(com.ptu.photoeditor.R.id.camera_view);
        floatingTip = findView(com.ptu.photoeditor.R.id.floating_tip);
        topBar = (CameraTopMenu) findView(com.ptu.photoeditor.R.id.camera_top);

        growOldTopBar = (FunctionUnlockMenu) findView(com.ptu.photoeditor.R.id.camera_top2);
        tipFaceLine = findView(com.ptu.photoeditor.R.id.tip_face_line);
        tvTipFace = findView(com.ptu.photoeditor.R.id.tv_tip_face);

        bottomBar = (CameraBottomBar) findView(com.ptu.photoeditor.R.id.camera_bottom);
        focusView = (FocusView) findView(com.ptu.photoeditor.R.id.camera_focus);

        recentButton = (ImageView) findView(com.ptu.photoeditor.R.id.camera_recent_button);
        countDownView = (CountDownView) findView(com.ptu.photoeditor.R.id.count_down_view);
    }

    /**
     * Called after each shutter press that doesn't cancel a countdown, so the hand gesture guide
     * goes away once the user shoots.
     */
    public void showGuide() {
        GuideHelper.dismissHandGestureGuide(hostActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the preview save its own state next to the fragment's.
        cameraView.saveState(outState);
    }


    @Override
    public void onPageResume() {
        // Mode 3 is reset both in the stored setting and in the menu's flash item, so the menu
        // never shows a mode the settings no longer hold.
        if (SettingsManager.getInstance().getFlashMode() == 3) {
            SettingsManager.getInstance().setFlashMode(0);
        }

        if (menuManager!=null &&  menuManager.getFlashMode() == 3) {
            if( menuManager.getFlashItem() != null ){
                menuManager.getFlashItem().setMode(0);
            }
        }
        if( menuManager !=null )
        {
            menuManager.refresh();
        }


        if( topBar!=null ) {
            topBar.closeFunctionMenu();
        }

        floatingTip.setVisibility(View.INVISIBLE);
        // The preview's resume is split: beforeResume runs before the base class resume, and
        // afterResume runs after the orientation listener is back on.
        cameraView.beforeResume();
        super.onPageResume();
        // A new helper replaces the one released in onPagePause.
        if (storageHelper == null) {
            storageHelper = new StorageHelper(hostActivity, this);
        }

        setRecentImage(null, false);

        if (orientationListener != null) {
            orientationListener.enable();
        }

        cameraView.afterResume();
        // The trace copy runs only when an external directory is known, SD saving is on and SD
        // card support is enabled.
        if (AppPaths.externalDir != null && !AppPaths.externalDir.isEmpty()){
            if (SettingsManager.getInstance().isSaveToSdCard() && AppConfig.sdCardSupported) {
                copyTraceFile();
            }
        }
        // Restores controls that a countdown hid, and re-enables gestures in case a capture was
        // pending when the page paused.
        showControls();
        shutterReady = true;
    }

    /**
     * Creates an empty trace.txt in the internal directory if it is missing, then copies it under
     * the same name to the external directory. Every exception is swallowed; only a
     * PermissionException opens the SD card dialog.
     */
    private void copyTraceFile() {
        try {
            File localTraceFile = new File(AppPaths.internalDir, "trace.txt");
            if (!localTraceFile.exists()) {
                localTraceFile.createNewFile();
            }
            File newFile = new File(AppPaths.externalDir, "trace.txt");
            FileUtils2.copyFile(hostActivity, localTraceFile.getAbsolutePath(), newFile.getAbsolutePath());
        } catch (Exception ex) {
            if (ex instanceof PermissionException) {
                showSdCardPermissionDialog();
            }
        }
    }

    private void showSdCardPermissionDialog() {
        // The flag is cleared before the dialog is shown, so it appears at most once while
        // shouldShowSdCardDialog was true. This fragment receives its callbacks.
        if (!SettingsManager.getInstance().shouldShowSdCardDialog()) {
            return;
        }
        SettingsManager.getInstance().setShowSdCardDialog(false);
        String title = getString(com.ellevan.edit.R.string.sd_card_permission_title);
        String description = getString(com.ellevan.edit.R.string.sd_card_permission_description);
        String cancel = getString(com.ellevan.edit.R.string.camera_internal_cancel);
        String confirm = getString(com.ellevan.edit.R.string.turn_on);
        FragmentManager manager = hostActivity.getSupportFragmentManager();
        CommonDialog dialog = CommonDialog.newInstance(hostActivity, title, description, 2, cancel, confirm, true, true);
        dialog.setListener(this);
        dialog.show(manager, "sdCardPermissionDialog");
    }

    /**
     * A null path means "find the newest gallery image". If none exists, the button is cleared,
     * made unclickable and hidden. Otherwise the image loads 300 ms later from the button's
     * message queue.
     */
    public void setRecentImage(final String path, final boolean animate) {
        recentPath = path;
        if (path == null) {
            recentPath = GalleryUtils.getLatestImagePath(hostActivity);
        }


        if (recentPath != null) {
            recentButton.postDelayed(() -> loadRecentImage(animate), 300);
        } else {
            recentButton.post(new Runnable() {
                @Override
                public void run() {
                    recentButton.setClickable(false);
                    recentButton.setImageDrawable(null);
                    recentButton.clearAnimation();
                    recentButton.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadRecentImage(boolean animate) {
        // runOnUiThread runs the load immediately when already on the main thread, which is the
        // case when it is reached through the button's postDelayed.
        hostActivity.runOnUiThread(() -> loadRecentBitmap(animate));
    }

    private void loadRecentBitmap(final boolean animate) {
        // Glide.with throws for a destroyed activity, hence the checks. isDestroyed only exists
        // from API 17, so older versions rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (hostActivity.isDestroyed()) {
                return;
            }
        }
        if (hostActivity.isFinishing()) {
            return;
        }

        // The thumbnail keeps no disk cache entry, and centerCrop fills the button's bounds by
        // trimming the overflow.
        Glide.with(hostActivity).asBitmap()
                .load(recentPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .into(new BitmapImageViewTarget(recentButton) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        recentButton.setClickable(true);
                        recentButton.setVisibility(View.VISIBLE);
                        recentButton.setImageBitmap(resource);
                        // With animate set, the button pops in with a 200 ms scale from 0 to full
                        // size around its centre.
                        if (animate) {
                            recentButton.setVisibility(View.INVISIBLE);
                            int animatorTimer = 200;
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(animatorTimer);
                            scaleAnimation.setRepeatCount(0);
                            recentButton.startAnimation(scaleAnimation);
                            recentButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // A null filter is treated as the original filter, so the preview always receives a filter
        // object.
        if(filter ==null)
        {
            filter = FilterManager.INSTANCE.getOriginalFilter();
        }

        this.filter = filter;

        cameraView.setFilter(filter);
        updatePreviewFilter(filter);
    }


    public void updatePreviewFilter(Filter filter) {
        cameraView.updateFilter(filter);
    }

    public void onImageCaptured(String imagePath, int width, int height) {

        // The file is registered only while the page is active; the thumbnail then animates to the
        // new path, and gestures are re-enabled.
        if (storageHelper != null) {
            storageHelper.addFile(imagePath);
        }

        setRecentImage(imagePath, true);


        shutterReady = true;
    }


    /**
     * Codes 3, 4 and 2 map to 16:9 "full", 1:1 "square" and 4:3 "photo"; each is saved to settings
     * and applied to the preview. Only 1:1 switches the top bar theme to true, and only 16:9
     * clears the bottom bar's solid background. Code 0 only renames the mode, and other codes do
     * nothing.
     */
    @Override
    public void onCropModeChanged(int cropType) {
        switch (cropType) {
            case 3:
                modeName = "full";
                SettingsManager.getInstance().setCropType(CropType.CROP_TYPE_16_9);
                applyCropType(CropType.CROP_TYPE_16_9);

                topBar.updateTheme(false);
                bottomBar.setSolidBackground(false);
                break;
            case 4:
                modeName = "square";
                SettingsManager.getInstance().setCropType(CropType.CROP_TYPE_1_1);
                applyCropType(CropType.CROP_TYPE_1_1);

                topBar.updateTheme(true);
                bottomBar.setSolidBackground(true);

                break;
            case 2:
                modeName = "photo";
                SettingsManager.getInstance().setCropType(CropType.CROP_TYPE_4_3);
                applyCropType(CropType.CROP_TYPE_4_3);


                topBar.updateTheme(false);
                bottomBar.setSolidBackground(true);
                break;
            case 0:
                modeName = "photo";
                break;
            default:
                break;
        }
    }

    /**
     * setActiveCropType records the choice and changeCropType applies it; onViewInit calls only
     * the first one, before the preview's init.
     */
    public void applyCropType( CropType type ){

        cameraView.setActiveCropType(type);
        cameraView.changeCropType(type);
    }

    @Override
    public void openGallery() {
        // Debounced through ClickUtils. Request code 1 is matched in onActivityResult, which shows
        // a no_photo toast when the viewer returns RESULT_OK.
        if (!ClickUtils.isClickAllowed()) return;
        if (recentPath != null) {
            SettingsManager.getInstance().onGalleryOpened();
            Intent intent = new Intent(hostActivity, ImageDetailActivity.class);
            intent.putExtra("isFromDCIM", true);
            intent.putExtra("canShowRate", true);
            intent.putExtra("form_source", "photograph_page");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Camera2 path. It extends the bundle supplied by the preview with display rotation, size,
     * elapsed time and setting values, logs it, and then logs a shorter second bundle.
     * camera_api_s is "2" here and "1" in the legacy path.
     */
    private void sendTakePhotoStats(final int width, final int height, final Bundle extendValues) {
        WindowManager windowManager = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        extendValues.putString("rotation_s", String.valueOf(rotation));
        extendValues.putInt("width_l", width);
        extendValues.putInt("height_l", height);
        String fromSource = "main";
        extendValues.putString("from_source_s", fromSource);

        // Elapsed time is in 200 ms units: 1,000 ms after the shutter gives 5, and 150 ms gives 0
        // through integer division.
        long takeTime = (System.currentTimeMillis() - startTime) / 200;
        extendValues.putLong("take_l", takeTime);
        // The first bundle stores the lens as the string "1" or "0", while the second stores
        // camera_face_l as an int.
        extendValues.putString("camera_face_s", cameraView.getActiveCamera()  ? "1" : "0");
        int filterID = selectedFilter.filterId;
        extendValues.putInt("filter_id_l", filterID);
        int cameraTimer = SettingsManager.getInstance().getTimer();
        extendValues.putInt("timer_l", cameraTimer);
        String cropType = CropType.toStatValue(SettingsManager.getInstance().getCropType());
        extendValues.putString("crop_s", cropType);


        extendValues.putString("camera_api_s", "2");
        extendValues.putBoolean("is_hdr_b", shootMode == ShootMode.HDR);
        extendValues.putString("mode_s", modeName);


        // Both capture paths log under the same two event codes and are told apart by
        // camera_api_s.
        CameraLogger.logBundle(67240053, extendValues);

        Bundle bundle = new Bundle();
        bundle.putString("rotation_s", String.valueOf(rotation));
        bundle.putLong("take_l", takeTime);
        bundle.putInt("camera_face_l", cameraView.getActiveCamera()  ? 1 : 0);
        bundle.putString("camera_api_s", "2");
        bundle.putString("mode_s", modeName);
        String model = SettingsManager.getInstance().isHdMode() ? "hd" : "fast";
        bundle.putString("model_s", model);
        bundle.putString("flow_s", "default");
        CameraLogger.logBundle(84043125, bundle);
    }

    /**
     * Null legacy Camera.Parameters leads to the Camera2 stats only when the preview reports
     * Camera2 and supplies event data; in every other case nothing is logged.
     */
    public void sendCameraTakeStats(final int width, final int height) {
        Camera.Parameters parameters = cameraView.getCameraParameters();
        if (parameters == null) {
            if (cameraView.isCamera2()) {
                Bundle extendValues = cameraView.getPhotoTakeEventData();
                if (extendValues != null) {
                    sendTakePhotoStats(width, height, extendValues);
                }
            }
            return;
        }


        Bundle extendValues = new Bundle();

        WindowManager windowManager = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        extendValues.putString("rotation_s", String.valueOf(rotation));

        if (parameters.isAutoExposureLockSupported()) {
            extendValues.putBoolean("auto_exposure_lock_b", parameters.getAutoExposureLock());
        }
        if (parameters.isAutoWhiteBalanceLockSupported()) {
            extendValues.putBoolean("auto_white_balance_lock_b", parameters.getAutoWhiteBalanceLock());
        }

        extendValues.putInt("exposure_compensation_index_l", parameters.getExposureCompensation());
        extendValues.putFloat("exposure_compensation_step_d", parameters.getExposureCompensationStep());


        // getFocusDistances fills index 0 with the near distance, 1 with the optimal distance and
        // 2 with the far distance. Infinity, which the far distance often reports, is stored as
        // -100 so the stat holds a finite number.
        float[] distances = new float[3];
        parameters.getFocusDistances(distances);
        for (int i = 0; i < 3; i++) {
            if (distances[i] == Float.POSITIVE_INFINITY) {
                distances[i] = -100;
            }
        }

        extendValues.putFloat("focus_distance_far_index_d", distances[2]);
        extendValues.putFloat("focus_distance_near_index_d", distances[0]);
        extendValues.putFloat("focus_distance_optimal_index_d", distances[1]);


        // Each optional setting is logged only when the device lists supported values for it,
        // because its getter returns null otherwise.
        if (parameters.getSupportedAntibanding() != null) {
            extendValues.putString("antibanding_s", parameters.getAntibanding());
        }
        if (parameters.getSupportedFlashModes() != null) {
            extendValues.putString("flash_mode_s", parameters.getFlashMode());
        }
        extendValues.putString("focus_mode_s", parameters.getFocusMode());
        if (parameters.getSupportedSceneModes() != null) {
            extendValues.putString("scene_mode_s", parameters.getSceneMode());
        }
        if (parameters.getSupportedWhiteBalance() != null) {
            extendValues.putString("white_balance_s", parameters.getWhiteBalance());
        }
        if (parameters.isZoomSupported()) {
            extendValues.putInt("zoom_l", parameters.getZoom());
        }
        extendValues.putFloat("focal_length_d", parameters.getFocalLength());


        extendValues.putInt("width_l", width);
        extendValues.putInt("height_l", height);
        String fromSource = "main";
        extendValues.putString("from_source_s", fromSource);

        long takeTime = (System.currentTimeMillis() - startTime) / 200;
        extendValues.putLong("take_l", takeTime);
        extendValues.putString("camera_face_s", cameraView.getActiveCamera() ? "1" : "0");
        int filterID = selectedFilter.filterId;
        extendValues.putInt("filter_id_l", filterID);
        int cameraTimer = SettingsManager.getInstance().getTimer();
        extendValues.putInt("timer_l", cameraTimer);
        String cropType = CropType.toStatValue(SettingsManager.getInstance().getCropType());
        extendValues.putString("crop_s", cropType);


        extendValues.putString("camera_api_s", "1");
        extendValues.putBoolean("is_hdr_b", shootMode == ShootMode.HDR);
        extendValues.putString("mode_s", modeName);

        CameraLogger.logBundle(67240053, extendValues);


        Bundle bundle = new Bundle();
        bundle.putString("rotation_s", String.valueOf(rotation));
        bundle.putLong("take_l", (System.currentTimeMillis() - startTime) / 200);
        bundle.putInt("camera_face_l", cameraView.getActiveCamera() ? 1 : 0);
        bundle.putString("camera_api_s", "1");
        bundle.putString("mode_s", modeName);
        String model = SettingsManager.getInstance().isHdMode() ? "hd" : "fast";
        bundle.putString("model_s", model);
        bundle.putString("flow_s", "default");
        CameraLogger.logBundle(84043125, bundle);
    }

    /**
     * Pressing the shutter during a countdown cancels it and restores the controls without taking
     * a picture. With timer 0 the picture is taken at once, and gestures stay blocked until
     * onImageCaptured. Otherwise the countdown starts for the stored number and the controls hide;
     * takePhotoNow later performs the same capture steps.
     */
    @Override
    public void takePhoto() {
        if( countDownView.isCounting()){
            countDownView.cancel();
            showControls();
            return;
        }
        else
        {
            int cameraTimer = SettingsManager.getInstance().getTimer();
            if (cameraTimer==0)
            {
                // Both timestamps are taken just before capture; startTime feeds take_l in the
                // stats.
                CameraLogger2.takeStartTime = System.currentTimeMillis();
                startTime = System.currentTimeMillis();
                cameraView.takePicture(outputUri);
                shutterReady = false;
            }
            else
            {
                countDownView.start(cameraTimer);
                hideControls();
            }
        }
        showGuide();
    }


    @Override
    public int getCameraState() {
        return cameraView.getCameraState();
    }

    @Override
    public void onStateChanged(boolean b) {

    }



    @Override
    public boolean interceptTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onPreviewClosed() {

    }

    @Override
    public void onPreviewReady() {

    }



    public void hideFocus() {
        if (focusView != null) {
            focusView.hide();
        }
    }

    /**
     * Pause mirrors resume. The storage helper is released, and a running countdown is cancelled
     * so no shot fires while paused. Then come the preview's beforePause, the orientation listener
     * going off, the base pause, and afterPause last.
     */
    @Override
    public void onPagePause() {
        if(storageHelper !=null)
        {
            storageHelper.release();
            storageHelper = null;
        }
        if( countDownView.isCounting()){
            countDownView.cancel();
            showControls();
        }
        cameraView.beforePause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPagePause();
        cameraView.afterPause();
    }


    /**
     * In grow-old mode the grow-old bar and face guides go INVISIBLE, keeping their layout space,
     * while the normal top bar stays GONE; otherwise the reverse applies. The shutter button is
     * left visible so the countdown can still be cancelled through takePhoto.
     */
    private void hideControls() {
        if (growOldMode) {
            growOldTopBar.setVisibility(View.INVISIBLE);
            tipFaceLine.setVisibility(View.INVISIBLE);
            tvTipFace.setVisibility(View.INVISIBLE);
            topBar.setVisibility(View.GONE);
        } else {
            growOldTopBar.setVisibility(View.GONE);
            tipFaceLine.setVisibility(View.GONE);
            tvTipFace.setVisibility(View.GONE);
            topBar.setVisibility(View.INVISIBLE);
        }

        focusView.setVisibility(View.INVISIBLE);
        bottomBar.setVisibilityWithoutTakePicBtn(View.INVISIBLE);
    }

    /**
     * Shows the same views that hideControls hid, using the same grow-old split.
     */
    private void showControls() {
        if (growOldMode) {
            growOldTopBar.setVisibility(View.VISIBLE);
            tipFaceLine.setVisibility(View.VISIBLE);
            tvTipFace.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
        } else {
            growOldTopBar.setVisibility(View.GONE);
            tipFaceLine.setVisibility(View.GONE);
            tvTipFace.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }

        focusView.setVisibility(View.VISIBLE);
        bottomBar.setVisibilityWithoutTakePicBtn(View.VISIBLE);
    }


    @Override
    public void releaseCamera() {
        super.releaseCamera();
        cameraView.release();
        if (guideTip != null) {
            guideTip = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The raw angle goes to the preview on every call. Icons rotate only when roundOrientation
     * returns something other than -1, and that value is then mapped through
     * CameraGlobals.rotationMap.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        cameraView.setOrientation(orientation);
        int fixedOrientation = ScreenUtils2.roundOrientation(orientation);
        if (fixedOrientation != -1) {
            int rotation = CameraGlobals.rotationMap.get(fixedOrientation);

            updateOrientation(rotation);

            cameraView.setIconOrientation(rotation);
        }
    }

    private void updateOrientation(int currentRotation) {
        // The parameter shadows the static field, hence the class-qualified name. Icons rotate
        // only on a real change, and the stored value then gates onTouchDirection and
        // onScrollBrightness.
        if (currentRotation != CameraFragment.currentRotation) {

            topBar.setIconRotation(currentRotation);
            bottomBar.setIconRotation(currentRotation);


            focusView.setIconRotation(currentRotation);


            CameraFragment.currentRotation = currentRotation;
        }
    }

    /**
     * Code 0 closes the host, and 1 opens this app's system details page when some activity can
     * handle it. Code 2 starts the SD card folder picker and 3 opens SettingsActivity; other codes
     * are ignored.
     */
    @Override
    public void handleSettingsAction(int code) {
        switch (code) {

            case 0:
                hostActivity.finish();
                break;
            case 1:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", hostActivity.getPackageName(), null);
                intent.setData(uri);
                if (intent.resolveActivity(hostActivity.getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case 2:
                openDocumentTree();
                break;
            case 3:
                Intent intentSettings = new Intent(hostActivity, SettingsActivity.class);
                startActivity(intentSettings);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogAction(int code) {
        // Only code 2 has an effect: it turns SD card saving off.
        switch (code) {
            case 1:
                break;
            case 2:
                SettingsManager.getInstance().setSaveToSdCard(false);
                break;
            default:
                break;
        }
    }

    /**
     * Ignored during a countdown. When the focus view accepts a tap at that point, the brightness
     * control appears and the preview receives the current progress as an offset; for example,
     * progress 50 gives 0.0.
     */
    @Override
    public void onBrightnessChanged(int touchX, int touchY) {
        if (countDownView.isCounting()) {
            return;
        }
        if ( focusView.showFocus(touchX, touchY, focusView.getBrightness())) {
            focusView.showBrightness();
            float brightness = progressToBrightness(focusView.getBrightness());
            if (!cameraView.isBrightnessEnabled()) {
                cameraView.enableBrightness();
            }
            cameraView.setBrightness(brightness);
            CameraLogger2.brightness = brightness;
        }
    }

    /**
     * Direction codes are read relative to the last icon rotation. At 0, code 0 steps forward and
     * 1 steps back; at 90, code 2 steps forward and 3 back; at -90, code 3 steps forward and 2
     * back, with reversed stepping while the bottom panel is closed. Any other code switches the
     * camera unless the brightness control is showing. Other rotations do nothing.
     */
    @Override
    public void onTouchDirection(int direction) {
        if (growOldMode) {
            return;
        }
        if( countDownView.isCounting() || !shutterReady )
        {
            return;
        }
        if ( currentRotation == 0) {
            if (direction==0) {
                if (bottomBar.isPanelOpen()) {
                    bottomBar.showNext();
                } else {
                    bottomBar.showNext();
                }
                focusView.resetFocusState();
            } else if (direction==1) {
                if (bottomBar.isPanelOpen()) {
                    bottomBar.showPrevious();
                } else {
                    bottomBar.showPrevious();
                }
                focusView.resetFocusState();
            } else {
                if (!focusView.isBrightnessShown()) {
                    cameraView.switchCamera();
                    focusView.resetFocusState();
                }
            }
        } else if (currentRotation == 90) {
            if (direction==2) {
                if (bottomBar.isPanelOpen()) {
                    bottomBar.showNext();
                } else {
                    bottomBar.showNext();
                }
                focusView.resetFocusState();
            } else if (direction==3) {
                if (bottomBar.isPanelOpen()) {
                    bottomBar.showPrevious();
                } else {
                    bottomBar.showPrevious();
                }
                focusView.resetFocusState();
            } else {
                if (!focusView.isBrightnessShown()) {
                    cameraView.switchCamera();
                    focusView.resetFocusState();
                }
            }
        } else if (currentRotation == -90) {
            if (direction==3) {
                if (bottomBar.isPanelOpen()) {
                    bottomBar.showNext();
                } else {
                    bottomBar.showNextReversed();
                }
                focusView.resetFocusState();
            } else if (direction==2) {
                if (bottomBar.isPanelOpen()) {
                    bottomBar.showPrevious();
                } else {
                    bottomBar.showPreviousReversed();
                }
                focusView.resetFocusState();
            } else {
                if (!focusView.isBrightnessShown()) {
                    cameraView.switchCamera();
                    focusView.resetFocusState();
                }
            }
        }
    }

    /**
     * Drag distance becomes progress along the upright axis: 200 dp vertically at rotation 0, or
     * 180 dp horizontally at 90 or -90, moves it by 50. Example: at density 2, dpToPx(200) is 400,
     * so diffY of -80 adds 80/400*50 = 10. The int cast truncates partial steps.
     */
    @Override
    public void onScrollBrightness(float diffX, float diffY) {
        if( countDownView.isCounting() || !shutterReady )
        {
            return;
        }
        if (focusView.isBrightnessShown() && currentRotation == 0) {
            focusView.setBrightness((int) (focusView.getBrightness() - diffY / dpToPx(200) * 50));
            float brightness = progressToBrightness(focusView.getBrightness());
            if (!cameraView.isBrightnessEnabled()) {
                cameraView.enableBrightness();
            }
            cameraView.setBrightness(brightness);
            CameraLogger2.brightness = brightness;
        } else if (focusView.isBrightnessShown() && currentRotation == 90) {
            focusView.setBrightness((int) (focusView.getBrightness() + diffX / dpToPx(180) * 50));
            float brightness = progressToBrightness(focusView.getBrightness());
            if (!cameraView.isBrightnessEnabled()) {
                cameraView.enableBrightness();
            }
            cameraView.setBrightness(brightness);
            CameraLogger2.brightness = brightness;
        } else if (focusView.isBrightnessShown() && currentRotation == -90) {
            focusView.setBrightness((int) (focusView.getBrightness() - diffX / dpToPx(180) * 50));
            float brightness = progressToBrightness(focusView.getBrightness());
            if (!cameraView.isBrightnessEnabled()) {
                cameraView.enableBrightness();
            }
            cameraView.setBrightness(brightness);
            CameraLogger2.brightness = brightness;
        }
    }

    // Maps a 0..100 progress value to a brightness offset in -0.5..0.5.
    private float progressToBrightness(int progress) {
        // Example: progress 75 gives -0.5 + 0.75 = 0.25. Values outside 0..100 are not clamped
        // here.
        float brightness = -0.5f;
        brightness += 1.0f * progress / 100;
        return brightness;
    }

    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 180 dp at density 2.625 is
        // 472.5, plus 0.5 gives 473.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onZoomGesture(int type, ScaleGestureDetector detector) {
        // Types 0, 1 and 2 forward the begin, scale and end phases; nothing happens when the
        // preview has no zoom renderer.
        ZoomView zoomRender = cameraView.getZoomRender();
        if (zoomRender != null) {
            switch (type) {
                case 0:
                    zoomRender.onScaleBegin(detector);
                    break;
                case 1:
                    zoomRender.onScale(detector);
                    break;
                case 2:
                    zoomRender.onScaleEnd(detector);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void resetTopBar() {

        topBar.closeFunctionMenu();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onPathChanged(String path) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1640 comes from openDocumentTree. A tree URI that passes isValidTreeUri is saved
        // and given persistable read and write permission, so access lasts across restarts. An
        // invalid URI or a cancelled pick turns SD saving off. RESULT_OK while SD support is
        // disabled changes nothing.
        if (requestCode == 1640) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (AppConfig.sdCardSupported) {
                    if (FileUtils2.isValidTreeUri(uri)) {
                        FileUtils2.saveTreeUri(uri.toString());
                        getHostContext().getContentResolver()
                                .takePersistableUriPermission(Uri.parse(uri.toString()), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Toast.makeText(hostActivity, com.ellevan.edit.R.string.authorization_success, Toast.LENGTH_LONG).show();
                    } else {
                        SettingsManager.getInstance().setSaveToSdCard(false);
                        Toast.makeText(hostActivity, com.ellevan.edit.R.string.authorization_failed, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                SettingsManager.getInstance().setSaveToSdCard(false);
                Toast.makeText(hostActivity, com.ellevan.edit.R.string.authorization_failed, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String toastMsg = getString(com.ellevan.edit.R.string.no_photo);
                Toast.makeText(hostActivity, toastMsg, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode== 9000) {
            // Request 9000 shows the shooting guide again, except in grow-old mode, where
            // onViewInit never showed it.
            if (!growOldMode ) {
                GuideHelper.showTakePhotoGuide(hostActivity, 1);
            }
        }
    }

    /**
     * Uses the same theme and background pairs as onCropModeChanged, read back from the preview's
     * current crop; an unmatched crop leaves both bars unchanged.
     */
    @Override
    public void syncCropLayout() {
        if (CropType.CROP_TYPE_1_1.equals(cameraView.getSelectedCrop())) {
            topBar.updateTheme( true);
            bottomBar.setSolidBackground(true);

        } else if (CropType.CROP_TYPE_4_3.equals(cameraView.getSelectedCrop())) {
            topBar.updateTheme(false);
            bottomBar.setSolidBackground(true);

        } else if (CropType.CROP_TYPE_16_9.equals(cameraView.getSelectedCrop())) {
            topBar.updateTheme(false);
            bottomBar.setSolidBackground(false);

        }
    }

    @Override
    public void onShutterClick() {
        takePhoto();
    }

    /**
     * Same capture steps as the no-timer branch of takePhoto, plus showControls to undo the hiding
     * done when the countdown started.
     */
    @Override
    public void takePhotoNow() {
        CameraLogger2.takeStartTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        cameraView.takePicture(outputUri);
        shutterReady = false;
        showControls();
    }


    /**
     * ACTION_OPEN_DOCUMENT_TREE needs API 21. Any exception from starting it, such as no activity
     * being able to handle it, is swallowed, so the tap then does nothing. The picker result
     * returns to onActivityResult under 1640.
     */
    private void openDocumentTree() {
        if (AppConfig.sdCardSupported) {
            try {
                //noinspection NewApi
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 1640);
            } catch (Exception e) {
            }
        }
    }
}
