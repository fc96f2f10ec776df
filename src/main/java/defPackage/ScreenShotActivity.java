/*
 * Shows a floating preview of a screenshot file with buttons to share it or open it in the photo
 * editor on a chosen page, and then closes. showFloatingWindow starts it through an immutable
 * PendingIntent with the path as img_path. onCreate reads that path, sizes the preview and sets up
 * the click handlers. Sharing passes requestCode 1001, so onActivityResult can log a completed
 * share. A confirm-dialog listener is also held that turns the screenshot setting off and closes
 * the screen on a positive answer.
 */
package defPackage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.AdLauncher;
import com.fennomex.camera.lite.statistics.CameraLogger;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.SettingsManager;

import java.util.ArrayList;

import quanodor.ActivityCleaner;
import quanodor.ConfigManager;
import quanodor.ShareLauncher;

public class ScreenShotActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
    private final boolean shouldFinish = false;
    private final String title = "";

    private String imagePath;
    private ImageView imageView;

    private final int requestCode = 1001;
    /**
     * A positive answer switches the screenshot setting off and then closes the screen; a negative
     * answer does nothing.
     */
    private ConfirmDialogFragment.ButtonResultListener dialogListener = new ConfirmDialogFragment.ButtonResultListener() {
        @Override
        public void onPositive(int i) {
            SettingsManager.getInstance().setScreenShotsEnabled(false);
            ScreenShotActivity.this.finish();
        }

        @Override
        public void onNegative(int i) {
        }
    };

    void closeSelf() {
        finish();
    }

    public static void showFloatingWindow(Context context, String imgPath) {
        Intent intent = new Intent(context, ScreenShotActivity.class);
        // NEW_TASK lets the window start from any context, including one that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("img_path", imgPath);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
        // request code 0, so the latest img_path is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);// 启动Activity方式的Intent
        try {
            // If the PendingIntent has been cancelled, the stack trace is printed and the window
            // does not open.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    void shareScreenshot() {
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(imagePath);
        // The screen_shot_ui config switch chooses the share page variant passed to ShareLauncher.
        boolean sharePage = ConfigManager.getInstance().isEnabled("screen_shot_ui");
        ShareLauncher.share(this, imgUrls, false, sharePage, requestCode);
        EventReporter2.reportEvent("share_float_window", "screenshot_window");
    }

    void openEditor(int toPageId) {
        // The screen closes after handing off, whichever page was requested.
        AdLauncher.openPhotoEditorFromScreenShot(this, imagePath, "screenshot_window", "screenshot_window", toPageId);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);
        imagePath = getIntent().getStringExtra("img_path");

        initImage();
        bindClickListeners();
        EventReporter2.reportEvent("screen_shot_ui", null);
    }

    private void initImage() {
        imageView = findViewById(com.ellevan.edit.R.id.iv_image);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the image size is read and no pixels are allocated, so
        // the preview can be sized before Glide loads it.
        BitmapFactory.decodeFile(imagePath, options);
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The preview is 40% of the source size, using integer division. For example, a 1080 by
        // 2340 screenshot gives 432 by 936.
        params.width = options.outWidth * 4 / 10;
        params.height = options.outHeight * 4 / 10;
        imageView.setLayoutParams(params);

        Glide.with(this).load(imagePath).into(imageView);
    }

    private void bindClickListeners() {
        imageView.setOnClickListener(this::onImageClick);
        findViewById(com.ellevan.edit.R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.iv_share).setOnClickListener(this::onShareClick);
        findViewById(R.id.iv_crop).setOnClickListener(this::onCropClick);
        findViewById(R.id.iv_mosaic).setOnClickListener(this::onMosaicClick);
        findViewById(R.id.iv_brush).setOnClickListener(this::onBrushClick);
        findViewById(R.id.iv_text).setOnClickListener(this::onTextClick);
    }
    private void onImageClick(View v) {
        // Tapping the image opens the editor with page id 0, and each tool button below passes its
        // own page id.
        openEditor(0);
    }
    private void onCloseClick(View v) {
        closeSelf();
    }
    private void onShareClick(View v) {
        shareScreenshot();
    }
    private void onCropClick(View v) {
        openEditor(10010);
    }
    private void onMosaicClick(View v) {
        openEditor(10008);
    }
    private void onBrushClick(View v) {
        openEditor(10009);
    }
    private void onTextClick(View v) {
        openEditor(10003);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data is ignored, even when it is successful.
        if (data == null) {
            return;
        }
        // Only a successful result for the share request is logged, with screenshot_window_ui as
        // its source.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            data.getStringExtra("to_destination");
            Bundle bundle = new Bundle();
            bundle.putString("from_source_s", "screenshot_window_ui");
            CameraLogger.logBundle(67241845, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCleaner.clean(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every start, including when the user comes back from sharing.
        EventReporter.logStyled("screenshot_window", null, null);
    }
}
