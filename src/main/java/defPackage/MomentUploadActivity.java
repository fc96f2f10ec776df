/*
 * Runs the flow for posting a picture as a full-screen activity: check the login, get the UGC
 * agreement, upload the file, and report the outcome as 1001 (posted), 1002 (failed) or 1003
 * (cancelled). When no account is logged in, onCreate opens LoginDialogActivity under request 9100
 * and continues from onActivityResult. Otherwise it shows UgcAgreementDialog or goes straight to
 * doUpload. doUpload shrinks oversized pictures and starts ArtifactRepository.uploadMoment with
 * uploadCallback, whose methods drive the progress view, the success screen and the failure paths.
 * The uploadFinished and uploadSucceeded flags control when cancelling is still possible, and
 * onDestroy logs the final outcome.
 */
package defPackage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.lite.square.R;
import com.fennomex.camera.lite.square.SquareManager;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.EventBusUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.io.File;

import quanodor.ApiCallback;
import quanodor.ArtifactRepository;
import quanodor.CancelConfirmDialog;
import quanodor.ConnectivityWatcher;
import quanodor.ContactUsLauncher;
import quanodor.DialogHelper;
import quanodor.EventLogger;
import quanodor.SquareConstants;
import quanodor.SquareEventLogger;
import quanodor.SquareSpHelper;
import quanodor.SubscribePrefs;
import quanodor.UgcAgreementDialog;

public class MomentUploadActivity extends AppCompatActivity implements View.OnClickListener, UgcAgreementDialog.OnUgcResultListener {

    /**
     * Posts the delayed success dialog; onDestroy removes all its callbacks, so a pending post
     * cannot run after the activity is destroyed.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PercentProgressBar progressBar;
    private View cancelButton;
    private ImageView succeedImage;
    private TextView stateText;

    private View rootView;

    /**
     * Id returned by uploadMoment and passed to ApiCallback.cancelTask on cancel; it stays 0 if
     * doUpload never reached the upload.
     */
    private long uploadTaskId;
    private String momentFilePath;
    /**
     * Set only when doUpload had to shrink the picture; onUploadSuccess deletes this copy.
     */
    private String compressedFilePath;
    /**
     * -1 means no mission and makes ugcType "ugc"; 0 or more gives "challenge".
     */
    private long missionId;
    private String extraId = "";
    private String reuseEnable;
    private String tagsString;
    private int tagsNum;
    private String formSource;
    private String uploadTemplate = "";
    /**
     * Set by onUploadStart; onUploadSuccess unboxes it, so that call must come first.
     */
    private Long uploadStartTime;
    private int uploadDuration;
    private int fileSize;
    private String ugcType;
    private UgcAgreementDialog agreementDialog;
    private View uploadDialogContainer;
    private boolean loginChecked;
    private CancelConfirmDialog cancelDialog;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, i.e. twenty minutes; longer measured durations are stored as
     * 0.
     */
    private static final Long UPLOAD_TIMEOUT_MS = 20 * 60 * 1000L;

    /**
     * Starts at 1 and is replaced by the server code in onUploadFailed; it is returned in
     * extra_arg1 and logged in onDestroy.
     */
    private int errorCode = 1;
    /**
     * uploadFinished is set once all bytes are reported sent, or on success, and from then on back
     * presses do nothing. uploadSucceeded makes cancelUpload a no-op.
     */
    private boolean uploadFinished;
    private boolean uploadSucceeded;
    private ConnectivityWatcher networkWatcher;

    /**
     * Every extra read in onCreate is filled here; the caller can pass the returned code to
     * handleUploadResult.
     */
    public static void start(Activity activity, int requestCode, String momentFilePath, long missionId, String tagsString, int tagsNum,
                                  String formSource, String extraId) {
        Intent intent = new Intent(activity, MomentUploadActivity.class);
        intent.putExtra("moment_file", momentFilePath);
        intent.putExtra("mission_id", missionId);
        intent.putExtra("tags_string", tagsString);
        intent.putExtra("tags_num", tagsNum);
        intent.putExtra("form_source", formSource);
        intent.putExtra("extra_id", extraId);
        activity.startActivityForResult(intent, requestCode, ActivityOptions
                .makeCustomAnimation(activity, -1, -1).toBundle());
    }

    /** The share entry of the editor: a plain post (no mission) of the saved picture with its id. */
    public static void startForShare(Activity activity, int requestCode, String momentFilePath, String extraId) {
        start(activity, requestCode, momentFilePath, -1L, null, 0, "photo_edit_page", extraId);
    }

    /**
     * Template-reuse variant: reuseObjId is stored as extra_id and reuseEnable as reuse_enable. A
     * reuse_enable of "1" later tags the upload log as "template".
     */
    public static void start(Activity activity, int requestCode, String momentFilePath, long missionId, String tagsString, int tagsNum,
                                  String formSource, String reuseEnableStr, String reuseEnable, String reuseObjId) {
        Intent intent = new Intent(activity, MomentUploadActivity.class);
        intent.putExtra("moment_file", momentFilePath);
        intent.putExtra("mission_id", missionId);
        intent.putExtra("tags_string", tagsString);
        intent.putExtra("tags_num", tagsNum);
        intent.putExtra("form_source", formSource);
        intent.putExtra("extra_id", reuseObjId);
        intent.putExtra("reuse_enable", reuseEnable);
        activity.startActivityForResult(intent, requestCode, ActivityOptions
                .makeCustomAnimation(activity, -1, -1).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_upload_moment_activity);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        Intent intent = getIntent();
        // With no intent or no file path there is nothing to post, so the screen closes at once
        // with the failure toast and result 1002.
        if (intent == null) {
            finishWithFailure();
            return;
        }
        momentFilePath = intent.getStringExtra("moment_file");
        if (TextUtils.isEmpty(momentFilePath)) {
            finishWithFailure();
            return;
        }
        missionId = intent.getLongExtra("mission_id", -1);
        ugcType = missionId < 0 ? "ugc" : "challenge";
        tagsString = intent.getStringExtra("tags_string");
        tagsNum = intent.getIntExtra("tags_num", 0);
        extraId = intent.getStringExtra("extra_id");
        reuseEnable = intent.getStringExtra("reuse_enable");
        bindViews();

        // The home and recent-apps callbacks both cancel, so leaving the app ends any upload that
        // has not yet succeeded.
        networkWatcher = new ConnectivityWatcher(this);
        networkWatcher.setListener(new ConnectivityWatcher.ConnectivityListener() {
            @Override
            public void onHomePressed() {
                cancelUpload();
                SquareEventLogger.logUploadDialogCategory("home", formSource);
            }

            @Override
            public void onRecentAppsPressed() {
                cancelUpload();
                SquareEventLogger.logUploadDialogCategory("home", formSource);
            }
        });
        networkWatcher.startWatch();
        formSource = intent.getStringExtra("form_source");
        // loginChecked comes from bindViews. Without an account, the login screen opens under 9100
        // and the flow continues in onActivityResult. With an account, the agreement dialog
        // appears unless it was already accepted, and its onAgree starts the upload.
        if (!loginChecked) {
            LoginDialogActivity.start(this, 9100, "release");
        } else {
            if (!SubscribePrefs.INSTANCE.hasUgcAgreement(this)) {
                agreementDialog = new UgcAgreementDialog();
                agreementDialog.setListener(this);
                agreementDialog.show(getSupportFragmentManager(), "UGCAgreementDialogFragment");
            } else {
                startUploadFlow();
            }
        }
    }

    /**
     * Reached from onCreate, after a login result, or from onAgree; it starts the upload and logs
     * that the upload dialog was shown.
     */
    private void startUploadFlow() {
        doUpload();
        SquareEventLogger.logUploadDialog(formSource);
    }

    /**
     * The same choice as the logged-in branch of onCreate, used once the login screen returns
     * 1001.
     */
    private void showAgreementOrUpload() {
        if (!SubscribePrefs.INSTANCE.hasUgcAgreement(this)) {
            agreementDialog = new UgcAgreementDialog();
            agreementDialog.setListener(this);
            agreementDialog.show(getSupportFragmentManager(), "UGCAgreementDialogFragment");
        } else {
            startUploadFlow();
        }
    }

    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        uploadDialogContainer = findViewById(R.id.upload_dialog_container);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        // The card starts hidden, so nothing shows behind the login or agreement dialogs; doUpload
        // makes it visible.
        this.rootView.setVisibility(View.GONE);
        succeedImage = (ImageView) findViewById(R.id.succeed_img);
        progressBar = (PercentProgressBar) findViewById(R.id.progress_bar);
        stateText = (TextView) findViewById(R.id.upload_state_txt);
        // Read once here; a login finished later is reported through onActivityResult instead.
        loginChecked = AccountManager2.INSTANCE.isLoggedIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher, the progress animation and any delayed success post, then logs "ok"
        // or "failed" with the error code, the duration in ms and the byte size. This runs on
        // every close, including cancels.
        overridePendingTransition(-1, -1);
        if (networkWatcher != null) {
            networkWatcher.setListener(null);
            networkWatcher.stopWatch();
        }
        if (progressBar != null && progressBar.isAnimating()) {
            progressBar.stopAnimation();
        }
        mainHandler.removeCallbacksAndMessages(null);
        SquareEventLogger.logPostUpload(uploadSucceeded ? "ok" : "failed", formSource,
                String.valueOf(missionId), ugcType, tagsNum, String.valueOf(errorCode),
                uploadDuration, fileSize, "1".equals(reuseEnable) ? "template" : null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 from LoginDialogActivity means logged in. Any other code, including its default
        // 1002, shows the login title as a toast and closes.
        if (requestCode == 9100) {
            if (1001 == resultCode) {
                showAgreementOrUpload();
            } else {
                ToastUtils2.show(this, R.string.square_login_dialog_title);
                finishActivity();
            }
        }
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(-1, -1);
    }

    /**
     * Returns early if the activity is closing. The global attempt counter goes up on every try
     * and is reset to 0 only after a successful post.
     */
    private void doUpload() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(momentFilePath)) {
            finishWithFailure();
            return;
        }
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.startAnimation();
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (succeedImage != null) {
            succeedImage.setVisibility(View.GONE);
        }
        if (stateText != null) {
            stateText.setText(R.string.square_moment_upload_going);
        }
        SquareConstants.uploadAttemptCount++;
        // The bounds-only decode reads the size without loading pixels. For example, a 4000x3000
        // picture is replaced by the saved copy, while 2048x1536 is kept. An empty path from
        // saving keeps the original.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(momentFilePath, opts);
        // 原始图片宽或高大于2048，就压缩一下
        if (opts.outWidth > 2048 || opts.outHeight > 2048) {
            compressedFilePath = SquareManager.getNavigator().saveBitmapFromPath(this, momentFilePath);
            if (!TextUtils.isEmpty(compressedFilePath)) {
                momentFilePath = compressedFilePath;
            }
        }
        // Size in bytes of the file actually sent, cast to int for the log; File.length is 0 when
        // the file does not exist.
        fileSize = (int) new File(momentFilePath).length();
        // The returned id is kept so cancelUpload can stop this task.
        uploadTaskId = ArtifactRepository.getInstance().uploadMoment(
                momentFilePath, missionId, tagsString,
                -1L, extraId, reuseEnable, uploadTemplate, uploadCallback);
    }

    private void cancelUpload() {
        // Once the post has succeeded, a home or back press during the success screen cannot turn
        // the result into 1003.
        if (uploadSucceeded) {
            return;
        }
        ApiCallback.cancelTask(uploadTaskId);
        setResult(1003);
        finishActivity();
    }

    private void finishWithFailure() {
        ToastUtils2.show(this, R.string.square_moment_upload_failed);
        Intent intent = new Intent();
        // The error code goes back in extra_arg1 so the caller can see why the upload failed.
        intent.putExtra("extra_arg1", errorCode);
        setResult(1002, intent);
        finishActivity();
    }

    /**
     * Used for code 44008. After the toast, a TipsDialog offers contact; both buttons return 1002
     * with the error code and close, and the positive button first opens the contact screen.
     */
    private void showPermissionForbidden() {
        ToastUtils2.show(this, R.string.square_moment_upload_failed);
        TipsDialog dialog = new TipsDialog(this, Html.fromHtml(getResources()
                .getString(R.string.suqare_upload_upload_user_permission_forbidden)), "", new TipsDialog.OnActionListener() {
            @Override
            public void onNegativeClick() {
                Intent intent = new Intent();
                intent.putExtra("extra_arg1", errorCode);
                setResult(1002, intent);
                finishActivity();
            }

            @Override
            public void onPositiveClick() {
                ContactUsLauncher.launch(MomentUploadActivity.this);
                Intent intent = new Intent();
                intent.putExtra("extra_arg1", errorCode);
                setResult(1002, intent);
                finishActivity();
            }
        });
        dialog.setPositiveText(getResources().getString(R.string.contact_us));
        dialog.showDialog();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes this screen by itself. Before the upload
        // finishes it cancels with 1003; after that it is ignored.
        if (!uploadFinished) {
            cancelUpload();
            SquareEventLogger.logUploadDialogCategory("back", formSource);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            // cancelUpload overwrites this 1002 with 1003 unless the upload already succeeded.
            setResult(1002);
            cancelUpload();
            SquareEventLogger.logUploadDialogCategory("cancel", formSource);
        }
    }

    /**
     * Start records the time, progress hides cancel at the end of sending, success shows the done
     * state and schedules the guide, and failure ends the activity.
     */
    private ApiCallback.UploadCallback uploadCallback = new ApiCallback.UploadCallback() {
        @Override
        public void onUploadStart() {
            uploadStartTime = System.currentTimeMillis();
        }

        @Override
        public void onUploadSuccess() {
            // The shrunken copy is deleted even when the activity is already closing, before the
            // guard below.
            if (!TextUtils.isEmpty(compressedFilePath)) {
                FileUtils2.deleteFile(new File(compressedFilePath));
            }
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Elapsed ms cast to int. A negative value, as after the clock moves back, or one over
            // twenty minutes is stored as 0. For example, a start at 1,000 and success at 4,500
            // gives 3,500.
            int duration = (int) (System.currentTimeMillis() - uploadStartTime);
            if (duration < 0 || duration > UPLOAD_TIMEOUT_MS) {
                uploadDuration = 0;
            }
            else {
                uploadDuration = duration;
            }
            uploadFinished = true;
            if (succeedImage != null) {
                succeedImage.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            if (stateText != null) {
                stateText.setText(R.string.send_success);
            }
            setResult(1001);
            uploadSucceeded = true;
            // The done state stays on screen for one second before showUploadSuccessDialog runs.
            mainHandler.postDelayed(() -> showUploadSuccessDialog(), 1000L);
        }

        @Override
        public void onUploadFailed(int code, String msg) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            errorCode = code;
            // 44008 takes the permission dialog path; every other code closes with the generic
            // failure.
            if (code == 44008) {
                showPermissionForbidden();
            } else {
                finishWithFailure();
            }
            SquareEventLogger.logMomentUploadState(code, msg);
        }

        @Override
        public void onUploadProgress(long curBytes, long totalBytes) {
            // A report with curBytes reaching totalBytes sets uploadFinished and hides cancel,
            // so back presses are ignored from then on.
            if (curBytes >= totalBytes) {
                uploadFinished = true;
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * In the dialog branch, closing the dialog in any way reaches onCancelDialogDismissed, which
     * repeats the else branch: toast, event 6, result 1001, close, reset the attempt counter.
     * Confirm also records the guide as watched, which stops it from showing again.
     */
    private void showUploadSuccessDialog() {
        SquareSpHelper appTopicSpHelper = SquareSpHelper.getInstance();
        int uploadGuideCount = appTopicSpHelper.getUploadGuideCount();
        // 引导弹窗最多展示两次，看过后不再展示
        if (!appTopicSpHelper.isUploadBubbleWatched() && uploadGuideCount < 2) {
            cancelDialog = new CancelConfirmDialog(this);
            cancelDialog.setListener(new CancelConfirmDialog.CancelConfirmListener() {
                @Override
                public void onCancel() {
                    cancelDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    appTopicSpHelper.setUploadBubbleWatched();
                    cancelDialog.dismiss();
                }
            });

            cancelDialog.setOnDismissListener(dialogInterface -> {
                onCancelDialogDismissed(dialogInterface);
            });
            cancelDialog.setCancelable(true);
            // Hides the upload card, so only the guide dialog is visible over the activity.
            uploadDialogContainer.setVisibility(View.GONE);
            DialogHelper.showDialog(cancelDialog);
            // Counted on each showing; with counts 0 and 1 it shows, and at 2 it stops.
            appTopicSpHelper.setUploadGuideCount(uploadGuideCount + 1);
        } else {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            ToastUtils2.show(getApplicationContext(), R.string.square_moment_upload_success);
            EventBusUtils.post(new EventBusUtils.EventMessage(6));
            setResult(1001);
            finishActivity();
            SquareConstants.uploadAttemptCount = 0;
        }
        // Logged on both branches: after the else branch the counter is already 0, while the
        // dialog branch logs the current attempt count.
        SquareEventLogger.logMomentUploadState(0, String.valueOf(SquareConstants.uploadAttemptCount));
        EventLogger.logEvent("a9q7lz");
    }

    private void onCancelDialogDismissed(DialogInterface dialogInterface) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        ToastUtils2.show(getApplicationContext(), R.string.square_moment_upload_success);
        EventBusUtils.post(new EventBusUtils.EventMessage(6));
        setResult(1001);
        finishActivity();
        SquareConstants.uploadAttemptCount = 0;
    }

    /**
     * Meant for the caller's onActivityResult. On 1001 it clears ContentHolder, opens
     * ArtifactReporter with the original picture and finishes the caller. On 1003 it deletes the
     * original and passes it to FileUtils2.scanFile. compressedFilePath is deleted for every code.
     */
    public static void handleUploadResult(Activity activity, int resultCode, String originalFilePath, String compressedFilePath) {
        if (1001 == resultCode) {
            ContentHolder.clear();
            ArtifactReporter.start(activity, originalFilePath);
            activity.finish();
        } else if (1003 == resultCode && originalFilePath != null) {
            File originalFile = new File(originalFilePath);
            FileUtils2.deleteFile(originalFile);
            FileUtils2.scanFile(activity.getApplicationContext(), originalFile);
        }
        FileUtils2.deletePath(compressedFilePath);
    }

    @Override
    public void onAgree() {
        startUploadFlow();
    }

    @Override
    public void onDisagree() {
        // Closes after 200 ms without setting a result here, so the caller gets any result set
        // earlier, or RESULT_CANCELED if none was.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, 200);
    }
}
