/*
 * Hosts the image editing screen. It reads the image path, source tag and style from the launching
 * intent, builds an EditPresenter over a fresh AdjustItemRegistry, and uses the presenter's view
 * as the content. The presenter reports back through AdjustPageListener: onFinish closes the
 * screen and onSaved moves on to publishing or a result screen. The registry is attached to
 * AdjustRegistryStore in onCreate and detached and emptied in onDestroy, so the two steps must
 * stay paired. Page views and back events are logged under camera_edit_page with the source tag.
 */
package defPackage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher;
import com.belsaren.quanodor.free.community.bean.PublishBean;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.utils.EventBusUtils;

import quanodor.ActivityCleaner;
import quanodor.AdjustItemRegistry;
import quanodor.AdjustPageListener;
import quanodor.AdjustRegistryStore;
import quanodor.CommunityConfigKt;
import quanodor.GalleryDataManager;
import quanodor.RomNotchDetector;
import quanodor.StatusBarUtils;

public class ImageEditActivity extends BaseActivity implements AdjustPageListener {
    public final String emptyText = "";

    private String formSource;
    private String imagePath;
    private String extraStyle;

    private PermissionChecker permissionHelper;
    private AdjustItemRegistry adjustRegistry;
    private EditPresenter presenter;
    private boolean published = false;
    private boolean applyDefaultStyle = true;

    /**
     * A null context is ignored. The two extras written here are the ones onCreate reads back, and
     * no extra_style is set, so that field stays null when the screen is launched this way.
     */
    public static void start(Context context, String path, String formSource) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.putExtra("image_path", path);
        intent.putExtra("form_source", formSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyDefaultStyle = false;
        // Clearing the saved support-fragment state before super.onCreate stops old fragments from
        // being restored; the editor view is rebuilt from the presenter instead.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        if (this.permissionHelper == null) {
            this.permissionHelper = new PermissionChecker();
        }
        this.permissionHelper.checkAndRequest(this, "gallery", true);
        if (getIntent() != null) {
            this.imagePath = getIntent().getStringExtra("image_path");
            this.formSource = getIntent().getStringExtra("form_source");
            this.extraStyle = getIntent().getStringExtra("extra_style");
        }
        this.adjustRegistry = new AdjustItemRegistry();
        // The registry is attached to the shared store before the presenter is built on it, and
        // onDestroy detaches the same instance.
        AdjustRegistryStore.attach(this.adjustRegistry);
        this.presenter = new EditPresenter(this, this.adjustRegistry);
        this.presenter.setListener(this);
        // The content view comes from the presenter, inflated with this activity's inflater after
        // the listener has been set.
        setContentView(this.presenter.createView(this.getLayoutInflater()));
        // On devices with a display notch, the status bar is made transparent and the window goes
        // full screen into the cutout area.
        if (RomNotchDetector.hasNotch(this)) {
            StatusBarUtils.setTransparent(this);
            StatusBarUtils.setFullScreen(this, true);
            StatusBarUtils.setCutoutMode(this, true);
        }
        // The path and source tag reach the presenter only after its view has been created.
        this.bindIntentData();
        BrushStroke.updateSizes(this);
        GalleryDataManager.getInstance().load(GalleryEvent.ALBUMSET, 0L);
        EventReporter.logStyled("camera_edit_page", this.formSource, null);
    }

    private void bindIntentData() {
        this.presenter.setFormSource(this.formSource);
        this.presenter.setImagePath(this.imagePath);
    }

    @Override
    public void onFinish() {
        finish();
        EventReporter.logStyled("camera_edit_page", this.formSource, "back");
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the presenter says it cannot exit, and only an allowed exit is
        // logged as a back event.
        if (!this.presenter.canExit()) {
            return;
        }
        EventReporter.logStyled("camera_edit_page", this.formSource, "back");
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSaved(String resultPath, String imagePath) {
        // Setting published before navigating makes finish() skip the custom transition once the
        // user has moved on from this screen.
        this.published = true;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.fromSource = "camera_edit_page";
        // The flag picks the destination. The community publish flow gets the result as preview
        // and the source image as template, tagged as coming from edit; otherwise the result
        // screen gets both paths directly. In both cases the DownloadTask carries camera_edit_page
        // as its source.
        if (CommunityConfigKt.isPrimaryFlagEnabled()) {
            PublishBean publishBean = new PublishBean();
            publishBean.setVideoPreviewPath(resultPath);
            publishBean.setTemplateImagePath(imagePath);
            publishBean.setFrom("edit");
            CommunityPublishLauncher.launch(this, publishBean, downloadTask);
        } else {
            EditActivityLauncher.start(this, resultPath, imagePath, downloadTask, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onResume();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The custom in/out animation plays only when this activity is not the task root and
        // nothing was saved.
        if (!isTaskRoot() && !this.published) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1100 is turned into an event-bus message with code 4 and is not passed to super;
        // every other result goes up to the base class.
        if (requestCode == 1100) {
            EventBusUtils.post(new EventBusUtils.EventMessage(4));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
        // The registry is detached from the shared store first, and then its pages and state
        // holder are emptied.
        AdjustRegistryStore.detach(this.adjustRegistry);
        ActivityCleaner.clean(this);
        if (this.adjustRegistry != null) {
            this.adjustRegistry.clearPages();
            this.adjustRegistry.getStateHolder().clearAll();
        }
    }
}
