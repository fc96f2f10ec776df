/*
 * Hosts the story editor screen. It reads a Story and three extras from its launch intent, builds
 * a StoryEditBoard over a shared PanelManager and EditHistory, and fills the board with a parsed
 * StoryTemplate. The template comes from one of three places: the story's stored JSON, a config
 * file already on disk, or a download that ends by reading that file. Each of these paths parses
 * the JSON and posts the result to the board's root view. A back press, or the board's own back
 * request, opens a reusable discard dialog when the board reports unsaved changes. onDestroy
 * undoes what onCreate registered.
 */
package com.ellevan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.apollo.downloadlibrary.e;
import com.okdownload.DownloadInfo;
import com.ellevan.bean.Story;
import com.ellevan.bean.StoryTemplate;
import com.ellevan.edit.R;
import com.ellevan.edit.ui.StoryEditBoard;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.MarketUtils;

import defPackage.ResourceNotSupportedDialog;
import defPackage.TypefaceCache;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import quanodor.ActivityCleaner;
import quanodor.ConfigHolder;
import quanodor.DialogHelper;
import quanodor.DialogUtils;
import quanodor.DownloadProgressDialog;
import quanodor.EditHistory;
import quanodor.FileCallback;
import quanodor.KeyboardHelper;
import quanodor.PageCallback;
import quanodor.UriPathResolver;
import quanodor.PanelManager;
import quanodor.ResourceRegistry;
import quanodor.RomNotchDetector;
import quanodor.StatusBarUtils;
import quanodor.StoryDownloader;
import quanodor.UploadProgressDialog2;

public class StoryEditActivity extends BaseActivity implements PageCallback,
        UploadProgressDialog2.UploadProgressListener {

    /**
     * The board receives this at construction; ResourceRegistry registers it in onCreate, and
     * onDestroy unregisters it and then releases it.
     */
    private PanelManager resourceHolder;
    private EditHistory paramsHolder;
    private StoryEditBoard editPanel;
    private PermissionChecker permissionHelper;
    private KeyboardHelper keyboardHelper;
    /**
     * Created on the first discard prompt and reused after that; this activity is its listener.
     */
    private UploadProgressDialog2 discardDialog;

    private Story story;
    private String formSource;
    /**
     * extraLong and extraFlag come from the extra_arg1 and extra_arg2 extras (defaults 0 and
     * false) and go to setStoryIdentity once a template is applied.
     */
    private long extraLong;
    private boolean extraFlag;

    public final String source = "";

    /**
     * The extra keys here must match the ones onCreate reads, or onCreate falls back to null, 0
     * and false.
     */
    public static void start(Context context, String formSource, Story data, long arg1, boolean arg2) {
        Intent starter = new Intent(context, StoryEditActivity.class);
        starter.putExtra("extra_data", data);
        starter.putExtra("form_source", formSource);
        starter.putExtra("extra_arg1", arg1);
        starter.putExtra("extra_arg2", arg2);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop the saved fragment state so fragments are not restored
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);

        if (permissionHelper == null) {
            permissionHelper = new PermissionChecker();
        }
        // loadStory runs here only when hasPermission returns false; otherwise the only other call
        // to loadStory is in the 9000 branch of onActivityResult.
        boolean permissionFlag = !permissionHelper.hasPermission(this, "gallery", true);

        if (getIntent() != null) {
            story = getIntent().getParcelableExtra("extra_data");
            formSource = getIntent().getStringExtra("form_source");
            extraLong = getIntent().getLongExtra("extra_arg1", 0);
            extraFlag = getIntent().getBooleanExtra("extra_arg2", false);
        }
        paramsHolder = new EditHistory();
        resourceHolder = new PanelManager();
        ResourceRegistry.register(resourceHolder);
        // The board shares the panel manager and edit history, and calls back into the
        // PageCallback methods at the end of this class.
        editPanel = new StoryEditBoard(this, resourceHolder, paramsHolder);
        editPanel.setListener(this);
        editPanel.setSource(formSource);
        setContentView(editPanel.createView(getLayoutInflater()));
        // On devices with a notch, the status bar is made transparent and set to light mode, and
        // the window goes full screen.
        if (RomNotchDetector.hasNotch(this)) {
            StatusBarUtils.makeTransparent(this);
            StatusBarUtils.setLightStatusBar(this, true);
            StatusBarUtils.setFullScreen(this, true);
        }

        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        keyboardHelper = new KeyboardHelper(rootView);
        keyboardHelper.addListener(keyboardListener);
        if (permissionFlag) {
            loadStory();
        }
    }

    /**
     * Pauses the board's canvas while the soft keyboard is shown and resumes it when the keyboard
     * hides; onDestroy removes it.
     */
    private KeyboardHelper.KeyboardListener keyboardListener = new KeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShow(int keyboardHeight) {
            if (editPanel != null) {
                editPanel.pauseCanvas();
            }
        }

        @Override
        public void onKeyboardHide() {
            if (editPanel != null) {
                editPanel.resumeCanvas();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (editPanel != null) {
            editPanel.refreshCanvas();
        }
    }

    @Override
    public void onBackPressed() {
        // The board gets the first chance to consume the back press; the unsaved-changes check
        // runs only when the board returns false.
        if (editPanel != null && editPanel.onBackPressed()) {
            return;
        }
        boolean isDirty = editPanel.hasUnsavedChanges();
        if (isDirty) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The listener is set again on each call. Confirming in this dialog reaches onRetry, which
     * finishes the activity.
     */
    private void showDiscardDialog() {
        if (discardDialog == null) {
            discardDialog = UploadProgressDialog2.create(StoryEditActivity.this);
        }
        DialogUtils.show(discardDialog);
        discardDialog.setListener(StoryEditActivity.this);
        discardDialog.showTipsOnly(getString(R.string.discard_all_changes));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page event each time the screen starts, tagged with the launch source and the
        // story id, so story must have come with the launch intent.
        StatisticsEvents.trackDetailedEvent("story_edit_page", formSource,
                null, null, String.valueOf(story.getId())
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editPanel != null) {
            editPanel.onResume();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The template directory comes from the template URL, or from an empty name when the URL is
     * null. A story with a non-zero autoId is parsed from its stored JSON. Otherwise the config
     * file is read if it exists, and downloaded first if it does not.
     */
    private void loadStory() {
        String templateName = "";
        if (story.getTemplateUrl() != null) {
            templateName = story.getTemplateUrl();
        }
        String templatePath = StoryDownloader.getTemplateDir(templateName);
        if (story.getAutoId() != 0) {
            String json = story.getTemplateJson();
            parseStoryJson(json, templatePath);
        } else {
            String configPath = StoryDownloader.getConfigPath(templateName);
            File file = new File(configPath);
            if (!file.exists()) {
                // The directory path is passed as downloadStory's templateName and ends up as the
                // template's name.
                downloadStory(templatePath);
            } else {
                loadStoryFile(file, templatePath);
            }
        }
    }

    /**
     * Cancelling or dismissing the progress dialog finishes the activity. When the file is ready,
     * it is loaded the same way as a config file already on disk.
     */
    private void downloadStory(String templateName) {
        DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
        progressDialog.setListener(new DownloadProgressDialog.DownloadListener() {
            @Override
            public void onCancel() {
                DialogUtils.dismiss(progressDialog);
                StatisticsEvents.trackSizedEvent("story_download", String.valueOf(story.getId()),
                        null, null, formSource, "cancel", null
                );
                e.a(StoryEditActivity.this).b(story.getId());
                finish();
            }

            @Override
            public void onDismiss() {
                DialogUtils.dismiss(progressDialog);
                e.a(StoryEditActivity.this).b(story.getId());
                finish();
            }
        });
        DialogUtils.show(progressDialog);
        progressDialog.setPercentFixed(true);

        StoryDownloader.download(this, story, new FileCallback() {
            // Set when the download starts. The success and error events report the elapsed whole
            // seconds; for example, 2500 ms becomes 2.
            Long startTime = 0L;
            final DownloadProgressDialog dialog = progressDialog;

            @Override
            public void onDownloadStart() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(int progress) {
                dialog.setProgress(progress);
            }

            @Override
            public void onUnzip(String name) {
                dialog.showMessage("unzip...");
            }

            @Override
            public void onDownloadSuccess(DownloadInfo downloadInfo) {
                int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
                StatisticsEvents.trackSizedEvent("story_download", String.valueOf(story.getId()),
                        downloadInfo.g, duration, formSource, "ok", "200"
                );
            }

            @Override
            public void onDownloadError(DownloadInfo downloadInfo) {
                int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
                StatisticsEvents.trackSizedEvent("story_download", String.valueOf(story.getId()),
                        downloadInfo.g, duration, formSource, "error", String.valueOf(downloadInfo.b)
                );
                dialog.showDownloadFailed();
            }

            @Override
            public void onFileReady(File configFile) {
                // The callback can arrive after the screen is closing. In that case nothing is
                // loaded and the dialog is not dismissed here.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                loadStoryFile(configFile, templateName);
                DialogUtils.dismiss(dialog);
            }

            @Override
            public void onStart() {
                dialog.showError("template error");
            }
        });
    }

    /**
     * Parses the template stored with the story, passing true to parse. loaded is set when the
     * template has no origin JSON or the story has no dynamic URL. Empty JSON does nothing, and an
     * exception leaves the board without a story.
     */
    private void parseStoryJson(String configJson, String templateName) {
        try {
            if (!TextUtils.isEmpty(configJson)) {
                JSONObject jsonObject = new JSONObject(configJson);
                StoryTemplate template = StoryTemplate.parse(jsonObject, true);
                template.loaded = TextUtils.isEmpty(template.originJson)
                        || TextUtils.isEmpty(story.getDynamicUrl());
                template.name = templateName;
                // Posting to the root view queues the apply on the main-thread message queue, so
                // it runs after the current work finishes.
                editPanel.getRootView().post(() -> applyStoryData(template));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives the board the template and story, then the identity extras; applyLoadedStory does the
     * same for the file path.
     */
    private void applyStoryData(StoryTemplate template) {
        editPanel.setStory(template, story);
        editPanel.setStoryIdentity(extraLong, extraFlag);
    }

    /**
     * Reads and parses a config file from disk, passing false to parse. Here loaded depends only
     * on the story's dynamic URL being empty. A template flagged unsupported is never applied; the
     * upgrade dialog is shown instead. Bad JSON is ignored, and a read failure is only logged.
     */
    private void loadStoryFile(File configFile, String templateName) {
        try {
            String configJson = StoryDownloader.readConfigFile(configFile);
            if (!TextUtils.isEmpty(configJson)) {
                JSONObject jsonObject = new JSONObject(configJson);
                StoryTemplate template = StoryTemplate.parse(jsonObject, false);
                template.loaded = TextUtils.isEmpty(story.getDynamicUrl());
                boolean unsupported = template.unsupported;
                if (unsupported) {
                    showUpgradeDialog(this);
                } else {
                    template.name = templateName;
                    editPanel.getRootView().post(() -> applyLoadedStory(template));
                }
            }
        } catch (JSONException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void applyLoadedStory(StoryTemplate template) {
        editPanel.setStory(template, story);
        editPanel.setStoryIdentity(extraLong, extraFlag);
    }

    /**
     * Every way out of this dialog finishes the activity. Confirm opens the store listing first,
     * close finishes directly, and the dismiss listener finishes too.
     */
    private void showUpgradeDialog(Context context) {
        ResourceNotSupportedDialog dialog = new ResourceNotSupportedDialog(context);
        dialog.setListener(new ResourceNotSupportedDialog.ResourceDialogListener() {
            @Override
            public void onConfirm() {
                MarketUtils.openGooglePlay(context, "com.ptu.photoeditor");
                StoryEditActivity.this.finish();
            }

            @Override
            public void onClose() {
                StoryEditActivity.this.finish();
            }
        });
        dialog.setOnDismissListener(dialogInterface -> onUpgradeDismissed(dialogInterface));
        DialogHelper.show(dialog);
        dialog.setDescription(com.ellevan.edit.R.string.story_upgrade_des);
    }

    private void onUpgradeDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result with no intent or no Uri ends handling.
            case 1001:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                String imagePath = UriPathResolver.getPath(this, uri);
                if (editPanel != null) {
                    if (imagePath != null) {
                        // A picked image is applied only when the current layer holds image data.
                        if (editPanel.getCurrentLayer() != null
                                && editPanel.getCurrentLayer().imageData != null) {
                            String stickerDir = FileUtils2.getDirectory(this, "/Sticker/");
                            // A cutout layer whose image lies outside the Sticker directory goes
                            // through the picker first and returns under request code 1002. Every
                            // other case loads the path at once; for example, a path under the
                            // Sticker directory loads directly even on a cutout layer.
                            if (stickerDir != null && !imagePath.startsWith(stickerDir)
                                    && "cutout".equals(editPanel.getCurrentLayer().imageData.sourceType)) {
                                DownloadTask picInfo = new DownloadTask();
                                picInfo.source = formSource;
                                ConfigHolder.getListener().showPicker(this, imagePath,
                                        editPanel.getImageLayerSize(), picInfo, 1002);
                            } else {
                                editPanel.loadPickedImage(imagePath);
                            }
                        }
                    }
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    // The picker returns the resulting image path in extra_data.
                    String storedPath = data.getStringExtra("extra_data");
                    if (editPanel != null) {
                        editPanel.loadPickedImage(storedPath);
                    }
                }
                break;

            case 20002:
                if (resultCode == RESULT_OK) {
                    if (editPanel != null) {
                        editPanel.hideSaveLockAndReload();
                    }
                }
                break;

            case 9000:
                // Loads once the storage permission is granted; without it the screen closes.
                if (!permissionHelper.isDenied(this)) {
                    loadStory();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown clears the typeface cache, unregisters the panel manager, resets the history
        // and removes the keyboard listener. After that the board is destroyed, and the panel
        // manager is released last, after the board that used it.
        super.onDestroy();
        TypefaceCache.Loader.clearCache();
        ResourceRegistry.unregister(resourceHolder);
        paramsHolder.reset();
        if (keyboardHelper != null) {
            keyboardHelper.removeListener(keyboardListener);
            keyboardHelper.destroy();
        }
        if (editPanel != null) {
            editPanel.onDestroy();
        }
        ActivityCleaner.clean(this);
        if (resourceHolder != null) {
            resourceHolder.release();
        }
    }

    /**
     * Called by the board. It skips the board's own back handling and calls finish directly when
     * nothing is unsaved.
     */
    @Override
    public void onBackRequested() {
        boolean isDirty = editPanel.hasUnsavedChanges();
        if (isDirty) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * In the discard dialog, onRetry confirms the discard and closes the screen, while onCancel
     * and onBackPressed2 only close the dialog.
     */
    @Override
    public void onRetry() {
        if (discardDialog != null) {
            discardDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onCancel() {
        if (discardDialog != null) {
            discardDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed2() {
        if (discardDialog != null) {
            discardDialog.dismiss();
        }
    }

    /**
     * Always 0 for this page.
     */
    @Override
    public int getPageType() {
        return 0;
    }
}
