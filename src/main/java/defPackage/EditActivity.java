/*
 * Hosts a camera screen and an edit screen in one container, swapping fragments in R.id.container.
 * onCreate reads the intent extras and shows CameraFragment. showEditFragment replaces it with
 * GrowOldFragment when the source is "grow_old_page", else with CameraCompleteFragment. Back from
 * edit restores the camera. showingCamera records which screen is up and gates volume-key capture
 * and back handling. Camera callbacks such as capture stats, crop changes, focus and captured
 * images are forwarded to CameraFragment only if that fragment is present.
 */
package defPackage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ellevan.edit.R;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.ad.AdPreloader;
import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.EventBusUtils;
import com.fennomex.camera.lite.utils.ScreenUtils2;

import quanodor.ActivityCleaner;
import quanodor.BackPressHandler;
import quanodor.CameraCompleteFragment;
import quanodor.CameraFragment;
import quanodor.CameraPageCallback;
import quanodor.FragmentListener;
import quanodor.GrowOldFragment;
import quanodor.TouchEventListener;

public class EditActivity extends BaseActivity implements CameraPageCallback, FragmentListener {

    private Fragment cameraFragment;

    private Fragment editFragment;

    private boolean showingCamera = true;

    private boolean galleryToCamera;

    private int editMode;

    private boolean firstTransition = true;

    private boolean fragmentReady = true;

    private boolean pendingFlag = false;

    private String formSource;

    private boolean autoFinish = false;

    private PermissionChecker permissionHelper;

    /**
     * With a non-Activity context the plain start may need FLAG_ACTIVITY_NEW_TASK, which
     * startClearTop adds along with CLEAR_TOP so an existing instance is brought forward and
     * activities above it are removed. Neither builder sets "gallery_to_camera" or "EDIT_MODE", so
     * onCreate falls back to false and 0.
     */
    public static void start(Context context, String formSource, boolean isFromHome, boolean isAutoFinish) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("form_source", formSource);
        intent.putExtra("isFromHome", isFromHome);
        intent.putExtra("isAutoFinish", isAutoFinish);
        context.startActivity(intent);
    }

    public static void startClearTop(Context context, String formSource, boolean isFromHome, boolean isAutoFinish) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("form_source", formSource);
        intent.putExtra("isFromHome", isFromHome);
        intent.putExtra("isAutoFinish", isAutoFinish);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Either volume key takes a photo while the camera is shown. The key is consumed either
        // way, so volume never changes on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (showingCamera && cameraFragment != null && cameraFragment instanceof CameraFragment) {
                ((CameraFragment) cameraFragment).takePhoto();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void forwardCameraEvent(int width, int height) {
        if (cameraFragment != null && cameraFragment instanceof CameraFragment) {
            ((CameraFragment) cameraFragment).sendCameraTakeStats(width, height);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryToCamera = getIntent().getBooleanExtra("gallery_to_camera", false);
        editMode = getIntent().getIntExtra("EDIT_MODE", 0);
        // formSource must be read before showCameraFragment, which copies it into the camera
        // fragment's arguments.
        formSource = getIntent().getStringExtra("form_source");
        autoFinish = getIntent().getBooleanExtra("isAutoFinish", false);
        showCameraFragment();

        // This only affects showEditFragment and back handling, so setting it after the camera is
        // shown is fine.
        if ("grow_old_page".equals(formSource)) {
            fromGrowOldPage = true;
        }
        AdPreloader.preloadHomeAds(getApplicationContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches in the bottom 160dp of the screen skip handleTouch. For example, a 2400px screen
        // at density 3 gives a threshold of 2400 - 480 = 1920, so y = 2000 is not forwarded. Every
        // touch still reaches normal dispatch.
        if (editFragment != null && (editFragment instanceof TouchEventListener)) {
            int offset = dpToPx(160);
            int threshold = ScreenUtils2.getScreenHeight(this) - offset;
            if (event.getY() > threshold) {
                return super.dispatchTouchEvent(event);
            } else {
                ((TouchEventListener) editFragment).handleTouch(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5px.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    @Override
    public int getLayoutId() {
        return com.ptu.photoeditor.R.layout.snapshot_complete_layout;
    }

    private void showCameraFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The enter animation plays only on the first show and after restartCamera, which sets
        // this flag again.
        if (firstTransition) {
            transaction.setCustomAnimations(R.anim.activity_in, 0);
            firstTransition = false;
        }
        // The same CameraFragment instance is reused when returning from edit. Its arguments are
        // replaced on each show.
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", false);
        bundle.putString("form_source", formSource);
        cameraFragment.setArguments(bundle);
        transaction.replace(R.id.container, cameraFragment);
        // State loss is allowed here, so the swap back to the camera does not throw if state was
        // already saved. showEditFragment uses commit, which does throw in that case.
        transaction.commitAllowingStateLoss();
        showingCamera = true;

        fragmentReady = true;
    }

    public void restartCamera() {
        firstTransition = true;
        showCameraFragment();
    }

    private boolean fromGrowOldPage = false;

    public void showEditFragment(String path, String noWatermarkPath, String keyStr, int filterId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The grow-old page gets only the key string and the source. The image paths and filter id
        // are not passed.
        if (fromGrowOldPage) {
            editFragment = new GrowOldFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_str", keyStr);
            bundle.putString("form_source", formSource);
            editFragment.setArguments(bundle);
            transaction.replace(R.id.container, editFragment);
            EventReporter2.reportCategoryContainerEvent("photograph_page",
                    "fun_unlock_guide", "shutter", null, null, "age");
        } else {
            editFragment = new CameraCompleteFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_path", path);
            bundle.putString("no_water_mark_image_path", noWatermarkPath);
            bundle.putString("key_str", keyStr);
            bundle.putString("form_source", formSource);
            bundle.putInt("filter_id", filterId);
            bundle.putBoolean("gallery_to_camera", galleryToCamera);
            bundle.putInt("EDIT_MODE", editMode);
            bundle.putBoolean("isAutoFinish", autoFinish);
            editFragment.setArguments(bundle);
            transaction.replace(R.id.container, editFragment);
        }

        transaction.commit();
        showingCamera = false;
    }

    @Override
    public boolean isGalleryToCamera() {
        return galleryToCamera;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionHelper == null) {
            permissionHelper = new PermissionChecker();
        }
        permissionHelper.checkPermission(this, "camera");
    }

    @Override
    public void onDestroy() {
        ActivityCleaner.cleanUp(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1100 also posts event message 4 on the event bus.
        if (requestCode == 1100) {
            EventBusUtils.post(new EventBusUtils.EventMessage(4));
        }
        if (editFragment != null) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (cameraFragment != null) {
            // The camera fragment always gets request code 9000, whatever code came in.
            cameraFragment.onActivityResult(9000, resultCode, data);
        }
    }

    public void forwardCropModeChange(int cropType) {
        if (cameraFragment != null && cameraFragment instanceof CameraFragment) {
            ((CameraFragment) cameraFragment).onCropModeChanged(cropType);
        }
    }

    public void hideCameraFocus() {
        if (cameraFragment != null && cameraFragment instanceof CameraFragment) {
            ((CameraFragment) cameraFragment).hideFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the edit fragment may consume back, first as a BackPressHandler and then as
        // a GrowOldFragment. If neither does, the camera is restored instead of closing the
        // activity.
        if (showingCamera == false
                && (editFragment instanceof BackPressHandler && ((BackPressHandler) editFragment).onBackPress())) {
            return;
        } else if (showingCamera == false && (editFragment instanceof GrowOldFragment &&
                ((GrowOldFragment) editFragment).onBackPressed())) {
            return;
        }
        if (showingCamera == false) {
            restartCamera();
        } else {
            if (fromGrowOldPage) {
                EventReporter2.reportCategoryContainerEvent("photograph_page",
                        "fun_unlock_guide", "back", null, null, "age");
            }
            // The exit transition is set before the default back handling finishes the activity.
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            super.onBackPressed();
        }
    }

    @Override
    public void onImageCaptured(String imagePath, int width, int height) {
        // Captures are forwarded only while fragmentReady is set, which showCameraFragment sets on
        // each show.
        if (fragmentReady) {
            if (cameraFragment != null && cameraFragment instanceof CameraFragment) {
                ((CameraFragment) cameraFragment).onImageCaptured(imagePath, width, height);
            }
        }
    }
}
