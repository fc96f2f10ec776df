/*
 * Builds the settings screen and stores its toggles. onCreate picks a notch theme before
 * super.onCreate, reads the form_source extra for analytics, binds views, wires listeners and then
 * hides several rows. onStart reports the page and refreshes the premium banner, onResume
 * refreshes the quality label and the SD-card row, and onPause detaches the SD-card listener.
 * Several switches write straight to SettingsManager. High resolution, AI cutout and SD-card
 * saving go through a dialog first. SD-card saving ties copyTraceFile, a CommonTipsDialog with id
 * 2 and a document-tree picker with request code 1640 into one permission flow.
 */
package defPackage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import bolts.Task;

import com.nox.UpdateManager;
import com.ellevan.edit.R;

import com.fennomex.camera.base.SupportBaseActivity;
import com.fennomex.camera.lite.ad.AdManager;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.AppConfig;
import com.fennomex.camera.lite.utils.AppPaths;
import com.fennomex.camera.lite.utils.CacheUtils;
import com.fennomex.camera.lite.utils.CameraUtils;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.NotifyTimeUtils;
import com.fennomex.camera.lite.utils.PermissionException;
import com.fennomex.camera.lite.utils.ScreenUtils2;
import com.fennomex.camera.lite.utils.SettingsManager;
import com.fennomex.camera.lite.utils.SystemUtils;

import java.io.File;

import quanodor.AiImageUploader;
import quanodor.DialogUtils;
import quanodor.FeatureSwitch;
import quanodor.FollowInsManager;
import quanodor.RemoteConfig;
import quanodor.RomNotchDetector;
import quanodor.StatusBarUtils;
import quanodor.WhatsNewChecker;
import quanodor.WhatsNewDialogHelper;

/**
 * Acts as CommonTipsDialog.Listener for the SD-card permission dialog, recognised by id 2; the
 * high-resolution dialog uses its own anonymous listener. The View.OnClickListener onClick is left
 * empty because every row gets a lambda instead.
 */
public class SettingsActivity extends SupportBaseActivity implements View.OnClickListener, CommonTipsDialog.Listener {
    private WhatsNewDialogHelper whatsNewHelper;
    SwitchPreferenceView statusNotifyPref;
    SwitchPreferenceView screenShotsPref;
    SwitchPreferenceView autoMirrorPref;
    SwitchPreferenceView resolutionPref;
    SwitchPreferenceView sdCardSavePref;
    TextView qualityText;
    SwitchPreferenceView aiCutoutPref;
    PreferenceItemView authorizationPref;
    private PreferenceItemView whatsNewPref;
    PreferenceItemView aboutPref;
    PreferenceItemView uploadPicPref;
    ProgressBar progressBar;
    private TextView premiumStatusText;
    private TextView upgradePremiumText;
    private LinearLayout subscribeLayout;
    private TextView cacheSizeText;
    private TextView followUsText;
    private PreferenceItemView followInsPref;
    private PreferenceItemView followFacebookPref;

    /**
     * Created on the first AI cutout check and reused afterwards; its listener is attached only at
     * creation.
     */
    UploadTipsDialog agreementDialog;
    /**
     * Holds the form_source extra, or pageName when that is missing or empty, and is passed to
     * every analytics call and paywall launch.
     */
    private String formSource;
    private String pageName = "settings_page";

    void openAuthorization() {
        if (!ClickUtils.isClickable()) {
            return;
        }

        Intent authorizeIntent = new Intent(this, AuthorizationSettingActivity.class);
        startActivity(authorizeIntent);
    }

    /**
     * Opens the in-app H5BrowserActivity, passing the title and page address as the extra_title
     * and extra_url extras.
     */
    void openFeedback() {
        Intent intent = new Intent(this, H5BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_title", getString(R.string.feedback));
        String feedbackUrl = "https://wj.qq.com/s2/7596485/4d42/";
        intent.putExtra("extra_url", feedbackUrl);
        startActivity(intent);
    }

    void checkUpdate() {
        UpdateManager.checkUpdate(this);
    }

    /**
     * Passes extra_type 0 to ContractUsActivity; bindClickListeners hides the row that calls this.
     */
    void openContactUs() {
        if (ClickUtils.isClickable()) {
            final Intent intent = new Intent(this, ContractUsActivity.class);
            intent.putExtra("extra_type", 0);
            startActivity(intent);
        }
    }

    void openImageQualityPage() {
        if (!ClickUtils.isClickable()) {
            return;
        }

        Intent intent = new Intent(this, ImageQualityActivity.class);
        startActivity(intent);
    }

    void openAboutPage() {
        Intent about = new Intent(this, AboutActivity.class);
        startActivity(about);
    }

    void toggleStatusNotify() {
        statusNotifyPref.toggle();
    }

    /**
     * Passes -1L as the id argument; the upload row that calls this is hidden in onCreate.
     */
    void openMaterialUpload() {
        ClassifyNavigator.openClassify(this, "settings_page", -1L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView for the notch style to apply
        // to the inflated layout; the bar colours are set after the content exists.
        if (RomNotchDetector.hasNotch(this)) {
            setTheme(R.style.NotchActivityStyle);
        }

        super.onCreate(savedInstanceState);
        setContentView(com.ptu.photoeditor.R.layout.activity_setting);
        if (RomNotchDetector.hasNotch(this)) {
            StatusBarUtils.setTransparentStatusBar(this);
            StatusBarUtils.setStatusBarLightMode(this, true);
            StatusBarUtils.setNavigationBarLightMode(this, true);
            StatusBarUtils.setNavigationBarColor(this, Color.WHITE);
        }
        if (getIntent() != null) {
            formSource = getIntent().getStringExtra("form_source");
        }
        // An empty extra is treated like a missing one, so analytics always receive a non-empty
        // source.
        if (TextUtils.isEmpty(formSource)) {
            formSource = pageName;
        }
        StatisticsEvents.trackTypedClick(pageName, formSource);

        // bindViews fills the fields every later call dereferences. The setup calls may make rows
        // visible (aiCutoutPref, screenShotsPref) that the block below hides again, so the hiding
        // must stay after them.
        bindViews();
        authorizationPref.setVisibility(View.VISIBLE);
        bindClickListeners();
        setupPreferences();
        setupCaptureOptions();

        ScreenUtils2.adjustScreen(this);

        // Also refreshed in onStart, so coming back from a paywall updates the banner.
        updatePremiumBanner(AdManager.getProvider().isReady());

        loadCacheSize();
        // These rows are hidden after their setup; their listeners remain attached but cannot be
        // tapped while GONE.
        subscribeLayout.setVisibility(View.GONE);
        findViewById(com.ptu.photoeditor.R.id.tv_more_set_tip).setVisibility(View.GONE);
        statusNotifyPref.setVisibility(View.GONE);
        screenShotsPref.setVisibility(View.GONE);
        aiCutoutPref.setVisibility(View.GONE);
        uploadPicPref.setVisibility(View.GONE);
        followUsText.setVisibility(View.GONE);
        followInsPref.setVisibility(View.GONE);
        followFacebookPref.setVisibility(View.GONE);

        // The What's New row stays visible only when the remote flag is on and the checker reports
        // something new.
        if (!RemoteConfig.isWhatsNewEnabled() || !WhatsNewChecker.hasWhatsNew(this)) {
            whatsNewPref.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        authorizationPref = findViewById(com.ptu.photoeditor.R.id.preference_authorization_setting);
        screenShotsPref = findViewById(com.ptu.photoeditor.R.id.preference_screen_shots);
        qualityText = findViewById(com.ptu.photoeditor.R.id.selected_photo_quality);
        aiCutoutPref = findViewById(com.ptu.photoeditor.R.id.preference_ai_cutout);
        sdCardSavePref = findViewById(com.ptu.photoeditor.R.id.preference_border_save_sd_card);
        autoMirrorPref = findViewById(com.ptu.photoeditor.R.id.preference_auto_mirror);
        resolutionPref = findViewById(com.ptu.photoeditor.R.id.preference_resolution);
        statusNotifyPref = findViewById(com.ptu.photoeditor.R.id.preference_status_notify);
        aboutPref = findViewById(com.ptu.photoeditor.R.id.preference_about);
        whatsNewPref = findViewById(com.ptu.photoeditor.R.id.preference_whatsnew);
        uploadPicPref = findViewById(com.ptu.photoeditor.R.id.preference_upload_pic);
        // The progress bar id comes from the com.nox R class, unlike the other views.
        progressBar = findViewById(com.nox.R.id.progressBar);
        premiumStatusText = findViewById(R.id.tv_premium_status);
        upgradePremiumText = findViewById(com.ptu.photoeditor.R.id.tv_upgrade_premium);
        subscribeLayout = findViewById(R.id.ll_subscribe_background);
        cacheSizeText = findViewById(com.ptu.photoeditor.R.id.tv_cache_size);
        followUsText = findViewById(com.ptu.photoeditor.R.id.tv_follow_us);
        followInsPref = findViewById(com.ptu.photoeditor.R.id.preference_follow_ins);
        followFacebookPref = findViewById(com.ptu.photoeditor.R.id.preference_follow_facebook);
    }

    private void bindClickListeners() {
        authorizationPref.setOnClickListener(v -> onAuthorizationItemClick(v));
        statusNotifyPref.setOnClickListener(v -> onStatusNotifyClick(v));
        uploadPicPref.setOnClickListener(v -> onUploadPicClick(v));
        whatsNewPref.setOnClickListener(v -> onWhatsNewClick(v));
        // The update, feedback, image-quality, about and clear-cache rows have no field and are
        // looked up inline; preference_about is the same view already held by aboutPref.
        findViewById(com.ptu.photoeditor.R.id.preference_update).setOnClickListener(v -> onUpdateClick(v));
        findViewById(com.ptu.photoeditor.R.id.preference_feedback).setOnClickListener(v -> onFeedbackClick(v));
        View contactUs = findViewById(com.ptu.photoeditor.R.id.preference_contract_us);
        contactUs.setVisibility(View.GONE);
        contactUs.setOnClickListener(v -> onContactUsClick(v));
        findViewById(com.ptu.photoeditor.R.id.image_quality_container).setOnClickListener(v -> onImageQualityClick(v));
        findViewById(com.ptu.photoeditor.R.id.preference_about).setOnClickListener(v -> onAboutClick(v));
        upgradePremiumText.setOnClickListener(v -> onUpgradeClick(v));
        subscribeLayout.setOnClickListener(v -> onSubscribeClick(v));
        findViewById(com.ptu.photoeditor.R.id.ll_clear_cache).setOnClickListener(v -> onClearCacheClick(v));
        followInsPref.setOnClickListener(v -> onInsClick(v));
        followFacebookPref.setOnClickListener(v -> onFacebookClick(v));
    }

    @Override
    public void onClick(View v) {

    }

    private void onAuthorizationItemClick(View v) {
        openAuthorization();
    }

    private void onStatusNotifyClick(View v) {
        toggleStatusNotify();
    }

    private void onUploadPicClick(View v) {
        openMaterialUpload();
    }

    private void onWhatsNewClick(View v) {
        showWhatsNewDialog();
    }

    private void onUpdateClick(View v) {
        checkUpdate();
    }

    private void onFeedbackClick(View v) {
        openFeedback();
    }

    private void onContactUsClick(View v) {
        openContactUs();
    }

    private void onImageQualityClick(View v) {
        openImageQualityPage();
    }

    private void onAboutClick(View v) {
        openAboutPage();
    }

    private void onUpgradeClick(View v) {
        openPaywall();
    }

    private void onSubscribeClick(View v) {
        openPremiumPage();
    }

    private void onClearCacheClick(View v) {
        showClearCacheDialog();
    }

    /**
     * Static because it uses no activity state; it records a template_unlock_guide event tagged
     * ins from settings_page before opening Instagram.
     */
    private static void onInsClick(View v) {
        if (!ClickUtils.isClickable()) {
            return;
        }
        StatisticsEvents.trackMaxEvent("template_unlock_guide", null, null, "ins", null, null, "native", null, null, null, "settings_page");
        FollowInsManager.INSTANCE.openInstagram(false);
    }

    private static void onFacebookClick(View v) {
        if (!ClickUtils.isClickable()) {
            return;
        }
        StatisticsEvents.trackMaxEvent("template_unlock_guide", null, null, "facebook", null, null, "native", null, null, null, "settings_page");
        FollowInsManager.INSTANCE.openFacebook();
    }

    /**
     * The helper is created on the first tap and reused for later ones.
     */
    private void showWhatsNewDialog() {
        if (whatsNewHelper == null) {
            whatsNewHelper = new WhatsNewDialogHelper();
        }
        whatsNewHelper.show(this, "settings");
    }

    /**
     * Returns early while the activity is finishing, so no dialog fragment is added to a closing
     * screen.
     */
    private void showClearCacheDialog() {
        if (isFinishing()) {
            return;
        }

        StatisticsEvents.trackContentEvent("clear_cache_dialog", "", "clear_cache");
        ClearCacheDialog dialog = new ClearCacheDialog();
        dialog.setConfirmListener(includingAlbum -> confirmClearCache(includingAlbum));
        dialog.show(getSupportFragmentManager(), "ClearCacheDialogFragment");
    }

    /**
     * CacheUtils calls onCacheCleared when done, which recomputes the size label.
     */
    private void confirmClearCache(boolean clearAlbum) {
        CacheUtils.clearCache(this, clearAlbum, () -> onCacheCleared());
    }

    /**
     * Declared as returning kotlin.Unit so it fits the Kotlin callback type that
     * CacheUtils.clearCache takes.
     */
    private kotlin.Unit onCacheCleared() {
        loadCacheSize();
        return null;
    }

    /**
     * The size is computed with bolts Task.callInBackground off the UI thread and shown through
     * Task.UI_THREAD_EXECUTOR, since setText must run on the UI thread. If computeCacheSize
     * throws, onSuccess skips the continuation and the old label stays.
     */
    private void loadCacheSize() {
        Task.callInBackground(() -> computeCacheSize()).onSuccess(t -> showCacheSize(t), Task.UI_THREAD_EXECUTOR);
    }

    private String computeCacheSize() throws Exception {
        return CacheUtils.getTotalCacheSize(this);
    }

    /**
     * Returns null only because a bolts continuation must return a value.
     */
    private Object showCacheSize(Task<String> t) throws Exception {
        String size = t.getResult();
        cacheSizeText.setText(size);
        return null;
    }

    /**
     * Opens the already-subscribed page only when the provider reports ready, the same value
     * updatePremiumBanner treats as premium; for other users this tap does nothing, and the
     * upgrade link leads to openPaywall instead.
     */
    private void openPremiumPage() {
        if (AdManager.getProvider().isReady()) {
            StatisticsEvents.trackContentAction(pageName, formSource, "", "pay");
            SubscribeAlreadyActivity.Launcher.launch(this, formSource, null, pageName, "pay");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only on creation, so each return to this screen is reported.
        EventReporter2.reportEvent("settings_page", formSource);
        boolean isPremium = AdManager.getProvider().isReady();
        updatePremiumBanner(isPremium);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so a quality chosen in ImageQualityActivity shows when the user
        // comes back.
        updateQualityText();
        setupSdCardPref();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener here means that on the next onResume, setupSdCardPref's setChecked
        // runs with no listener attached and does not write the setting back or start a copy.
        sdCardSavePref.setOnCheckedChangeListener(null);
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is used only when another activity lies below in the task; as
        // task root the default transition stays.
        if (!isTaskRoot()) {
            overridePendingTransition(0, R.anim.slide_right_out);
        }
    }

    /**
     * Has no ClickUtils gate, unlike most openers here; it logs a pay action and then launches the
     * subscription page.
     */
    private void openPaywall() {
        StatisticsEvents.trackContentAction(pageName, formSource, "", "pay");
        SubscribeActivity.Companion.launch(this, formSource, null, pageName, "pay", null);
    }

    /**
     * Each switch gets its stored state before its listener, so restoring the value does not fire
     * the listener and write it back.
     */
    private void setupPreferences() {
        // autoMirror
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The auto-mirror row is shown only when a front camera is found; its stored value is
        // applied either way.
        if (CameraUtils.hasFrontCamera(cameraInfo)) {
            autoMirrorPref.setVisibility(View.VISIBLE);
        } else {
            autoMirrorPref.setVisibility(View.GONE);
        }
        boolean isAutoMirror = SettingsManager.getInstance().isAutoMirror();
        autoMirrorPref.setChecked(isAutoMirror);
        autoMirrorPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsManager.getInstance().setAutoMirror(isChecked);
            }
        });

        // hight resolution
        boolean isHighRes = SettingsManager.getInstance().isHighResolution();
        // The red dot marks high resolution as new. The listener below clears the flag and hides
        // the dot on the first change in either direction.
        if (SettingsManager.getInstance().isHighResolutionNew()) {
            findViewById(com.ptu.photoeditor.R.id.high_red_dot).setVisibility(View.VISIBLE);
        }
        resolutionPref.setChecked(isHighRes);

        resolutionPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (SettingsManager.getInstance().isHighResolutionNew()) {
                    SettingsManager.getInstance().setHighResolutionNew(false);
                }
                findViewById(com.ptu.photoeditor.R.id.high_red_dot).setVisibility(View.GONE);
                // Turning on saves nothing yet: the dialog saves true only on OK. Turning off
                // saves false at once. Example: the user turns it on and then cancels;
                // onNegativeClick unchecks the switch, which re-enters here with false and stores
                // false.
                if (isChecked) {
                    showHighResolutionDialog();
                } else {
                    SettingsManager.getInstance().setHighResolution(false);
                }
            }
        });

        boolean isNotifyOn = NotifyTimeUtils.isEnabled();
        statusNotifyPref.setChecked(isNotifyOn);
        // The summary joins the formatted morning and evening notify times with " & ".
        statusNotifyPref.setSummary(getResources().getString(com.ptu.photoeditor.R.string.morning_time_title, NotifyTimeUtils.getMorningTime())
                + " & " + getResources().getString(com.ptu.photoeditor.R.string.evening_time_title, NotifyTimeUtils.getEveningTime()));

        statusNotifyPref.setOnCheckedChangeListener((buttonView, isChecked) -> saveStatusNotifyState(buttonView, isChecked));
    }

    /**
     * Stores the toggle through SettingsManager under the raw key sp_s_n_e_s.
     */
    private static void saveStatusNotifyState(CompoundButton button, boolean isChecked) {
        SettingsManager.getInstance().putBoolean("sp_s_n_e_s", isChecked);
    }

    private void showHighResolutionDialog() {
        // The id -1 is never checked, because this dialog gets its own anonymous listener rather
        // than the activity.
        CommonTipsDialog dialog = CommonTipsDialog.newInstance(this, getString(R.string.tips),
                getString(R.string.high_resolution_tip_message), -1, getString(org.n.activity.R.string.cancel), getString(R.string.ok), true, true);
        dialog.setListener(new CommonTipsDialog.Listener() {
            @Override
            public void onPositiveClick(int id) {
                SettingsManager.getInstance().setHighResolution(true);
                // The switch is already checked at this point, so setChecked(true) changes nothing
                // and does not re-fire the listener or reopen the dialog.
                resolutionPref.setChecked(true);
            }
            @Override
            public void onNegativeClick(int id) {
                resolutionPref.setChecked(false);
            }
        });
        dialog.show(getSupportFragmentManager().beginTransaction(), "HighResolutionDialog");
    }

    /**
     * Maps stored quality 0, 1 and 2 to the high, standard and low labels; any other value leaves
     * the previous text as it was.
     */
    private void updateQualityText() {
        int quality = SettingsManager.getInstance().getImageQuality();
        // better, good, poor
        switch (quality) {
            case 0: {
                qualityText.setText(getString(R.string.quality_high));
                break;
            }
            case 1: {
                qualityText.setText(getString(R.string.quality_standard));
                break;
            }
            case 2: {
                qualityText.setText(getString(R.string.quality_low));
                break;
            }
        }
    }

    private void setupSdCardPref() {
        // One-shot check. When the pending flag is set, and saving to a non-empty SD path is on
        // with document-tree support, copyTraceFile tests write access. The flag is then cleared
        // whatever the outcome.
        if (SettingsManager.getInstance().isSdCardCheckPending()) {
            boolean isUseSdCard = AppPaths.sdCardPath != null && !AppPaths.sdCardPath.isEmpty()
                    && SettingsManager.getInstance().isSaveToSdCard() && AppConfig.supportsDocumentTree;
            if (isUseSdCard) {
                copyTraceFile();
            }
            SettingsManager.getInstance().setSdCardCheckPending(false);
        }

        // The row is hidden when there is no SD card path. Otherwise the saved state is restored
        // before the listener is attached, so restoring does not start a copy.
        if (AppPaths.sdCardPath == null || AppPaths.sdCardPath.isEmpty()) {
            // Not support
            sdCardSavePref.setVisibility(View.GONE);
        } else {
            boolean selected = SettingsManager.getInstance().isSaveToSdCard();
            sdCardSavePref.setVisibility(View.VISIBLE);
            sdCardSavePref.setChecked(selected);
            sdCardSavePref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsManager.getInstance().setSaveToSdCard(isChecked);
                    // The setting is saved as true first; copyTraceFile then tests access and
                    // turns it back off on PermissionException.
                    if (isChecked) {
                        if (AppConfig.supportsDocumentTree) {
                            copyTraceFile();
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes sure trace.txt exists in internal storage, then copies it to the SD card path as a
     * write test. Only PermissionException has an effect: the permission dialog opens and SD
     * saving is turned off. Other exceptions are swallowed. The switch stays checked until the
     * dialog buttons or onActivityResult change it.
     */
    private void copyTraceFile() {
        try {
            File source =  new File(AppPaths.internalPath, "trace.txt");
            if (!source.exists()) {
                source.createNewFile();
            }
            File dest = new File(AppPaths.sdCardPath, "trace.txt");
            FileUtils2.copyFile(this, source.getAbsolutePath(), dest.getAbsolutePath());
        } catch (Exception e) {
            if (e instanceof PermissionException) {
                showSdCardPermissionDialog();
                SettingsManager.getInstance().setSaveToSdCard(false);
            }
        }
    }

    private void showSdCardPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // Id 2 is what onPositiveClick and onNegativeClick compare to recognise this dialog.
        CommonTipsDialog dialog = CommonTipsDialog.newInstance(this, getString(R.string.sd_card_permission_title),
                getString(R.string.sd_card_permission_description), 2, getString(R.string.camera_internal_cancel), getString(R.string.turn_on), true, true);
        dialog.setListener(this);
        dialog.show(fm, "sdCardPermissionDialog");
    }

    @Override
    public void onNegativeClick(int id) {
        // Cancel turns SD saving off and unchecks the switch; the switch listener then receives
        // false and saves false again.
        if (id == 2) {
            SettingsManager.getInstance().setSaveToSdCard(false);
            sdCardSavePref.setChecked(false);
        }
    }

    @Override
    public void onPositiveClick(int id) {
        if (id == 2) {
            openDocumentTree();
        }
    }

    /**
     * Request code 1640 is what onActivityResult matches. Exceptions from starting the picker are
     * ignored, which leaves the setting as copyTraceFile left it.
     */
    private void openDocumentTree() {
        if (AppConfig.supportsDocumentTree) {
            try {
                final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 1640);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the returned tree URI is validated. A valid one is stored, a persistable
        // read/write grant is taken so access outlasts this process, and SD saving is turned on.
        // Any other result code turns saving off and unchecks the switch.
        if (requestCode == 1640) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = data.getData();
                if (AppConfig.supportsDocumentTree) {
                    boolean success = FileUtils2.isValidTreeUri(uri);
                    if (success) {
                        FileUtils2.saveTreeUri(uri.toString());
                        getApplicationContext().getContentResolver().takePersistableUriPermission(Uri.parse(uri.toString()), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        SettingsManager.getInstance().setSaveToSdCard(true);
                        Toast.makeText(this, R.string.authorization_success, Toast.LENGTH_LONG).show();
                    } else {

                        // An invalid tree turns the setting off, but only the non-OK branch below
                        // also unchecks the switch.
                        SettingsManager.getInstance().setSaveToSdCard(false);
                        Toast.makeText(this, R.string.authorization_failed, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                SettingsManager.getInstance().setSaveToSdCard(false);
                sdCardSavePref.setChecked(false);
                Toast.makeText(this, R.string.authorization_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setupCaptureOptions() {
        // The screenshot row is hidden when unsupported or restricted; when shown here, onCreate
        // still hides it afterwards.
        if (SystemUtils.isScreenShotsUnsupported() || SystemUtils.isScreenShotsRestricted()) {
            screenShotsPref.setVisibility(View.GONE);
        } else {

            boolean selected = SettingsManager.getInstance().isScreenShotsEnabled();
            screenShotsPref.setChecked(selected);
            screenShotsPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsManager.getInstance().setScreenShotsEnabled(isChecked);
                }
            });
        }

        new AiImageUploader();
        if (AiImageUploader.isSupported()) {
            aiCutoutPref.setVisibility(View.VISIBLE);
            // The saved agree_face_api_key value sets the initial state before the listener is
            // attached, so restoring it does not open the agreement dialog.
            boolean isCheck = FeatureSwitch.getBoolean("agree_face_api_key", false);
            aiCutoutPref.setChecked(isCheck);
            aiCutoutPref.setOnCheckedChangeListener((buttonView, isChecked) -> onFaceDetectToggled(buttonView, isChecked));
        } else {
            aiCutoutPref.setVisibility(View.GONE);
        }
    }

    /**
     * Turning on shows the upload agreement, and only onNext stores true. Back or cancel uncheck
     * the switch, which re-enters here with false and stores false. Turning off stores false
     * directly.
     */
    private void onFaceDetectToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (agreementDialog == null) {
                agreementDialog = UploadTipsDialog.create(this);
                agreementDialog.setListener(new UploadTipsDialog.UploadTipsListener() {
                    @Override
                    public void onBack() {
                        aiCutoutPref.setChecked(false);
                    }

                    @Override
                    public void onCancel() {
                        aiCutoutPref.setChecked(false);
                    }

                    @Override
                    public void onNext() {
                        FeatureSwitch.putBoolean("agree_face_api_key", true);
                    }
                });
            }
            DialogUtils.safeShow(agreementDialog);
        } else {
            FeatureSwitch.putBoolean("agree_face_api_key", false);
        }
    }

    /**
     * isPremium is the provider's isReady value. Premium shows the subscribed background and hides
     * the upgrade link; otherwise the unsubscribed background, upgrade link and access text are
     * shown.
     */
    private void updatePremiumBanner(boolean isPremium) {
        if (isPremium) {
            subscribeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_setting_subscribed));
            upgradePremiumText.setVisibility(View.GONE);
            premiumStatusText.setText(getString(R.string.premium_active));
        } else {
            subscribeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_setting_unsubscribed));
            upgradePremiumText.setVisibility(View.VISIBLE);
            premiumStatusText.setText(getString(com.ptu.photoeditor.R.string.premium_access));
        }
    }
}
