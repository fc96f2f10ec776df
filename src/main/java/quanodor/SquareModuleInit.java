/*
 * Connects the community and square modules to the app's own screens and logging. CommunityManager
 * receives the context and a proxy for the rate prompt, the gallery picker, the main screen and
 * the remake editor. SquareManager receives an analytics callback that forwards to EventReporter
 * and CameraLogger. It also receives a navigator that routes profile, mission and material
 * requests, plays guide animations and saves bitmaps. For missions, the navigator picks a launch
 * by ext type code and, for codes 0 to 3, stores a SquareBundle in ContentHolder.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.CommunityProxy;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.widget.GuideAnimationLoader;
import com.belsaren.quanodor.gallery.model.MediaSelectConfig;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.lite.square.SquareManager;
import com.fennomex.camera.lite.statistics.CameraLogger;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.utils.MarketUtils;

import defPackage.CutoutEditActivity;
import defPackage.GalleryActivity;
import defPackage.MaterialDetailNavigator;
import defPackage.MissionNavigator;
import defPackage.MyCenterActivity;
import defPackage.ResourceNotSupportedDialog;
import defPackage.UserCenterActivity;

public class SquareModuleInit {

    public static void initModules(final Context context) {
        CommunityManager.INSTANCE.setContext(context);
        CommunityManager.INSTANCE.setProxy(new CommunityProxy() {
            @Override
            public void togglePromptCount() {
                RateUsChecker.getInstance().togglePromptCount();
            }

            @Override
            public void openPicker(Activity cxt, int requestCode, int maxCount, boolean isPick) {
                // Only requestCode, maxCount and isPick come from the caller; the other
                // constructor arguments are fixed at false or null.
                MediaSelectConfig mediaSelectConfig = new MediaSelectConfig(
                        false,
                        requestCode,
                        maxCount,
                        false,
                        false,
                        null,
                        isPick);
                GalleryActivity.Launcher.launch(cxt, mediaSelectConfig);
            }

            @Override
            public void toMainActivity(Context context, boolean fromCommunityPublish) {
                Intent intent = new Intent(context, MainActivity.class);
                // Tells MainActivity whether the call came from a community publish.
                intent.putExtra("extra_from_community_publish", fromCommunityPublish);
                context.startActivity(intent);
            }

            @Override
            public void openRemake(Context context, CommunityContent communityContent, String source) {
                // The DownloadTask carries only the source.
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.source = source;
                CutoutEditActivity.launchRemake(context, downloadTask, communityContent);
            }
        });

        SquareManager.setCallback(context, new SquareManager.AnalyticsCallback() {
            @Override
            public void onEvent(String event, String instName, String opt1, String opt2, String opt3) {
                // The five values go to the six-argument logger with null as the fourth argument,
                // so opt2 and opt3 land in the fifth and sixth positions.
                EventReporter.logSix(event, instName, opt1, null, opt2, opt3);
            }

            @Override
            public void onBundleEvent(int eventId, Bundle bundle) {
                CameraLogger.logBundle(eventId, bundle);
            }

            @Override
            public void onAltEvent(String event, String instName, String opt1, String opt2, String opt3) {
                // Unlike onEvent, the five values go straight to the five-argument logger with no
                // null inserted.
                EventReporter.logFive(event, instName, opt1, opt2, opt3);
            }
        });

        SquareManager.setNavigator(new SquareManager.SquareNavigator() {
            @Override
            public void openUserProfile(final Activity from, final String id, String source) {
                // TextUtils.equals treats two nulls as equal, so a null id with no getSupaNo value
                // also opens MyCenterActivity.
                if (TextUtils.equals(id, AccountManager2.INSTANCE.getSupaNo())) {
                    MyCenterActivity.start(from, source);
                    return;
                }
                UserCenterActivity.start(from, id, source);
            }

            @Override
            public void openMissionPage(Activity from, Mission mission) {
                // Codes 0 to 3 each open a module with source "community_activity": 0 opens 105
                // through launchWithSource, 3 opens 104, 1 opens 109 and 2 opens 101.
                if (mission.getExtTypeCode() == 0) {
                    ModuleLauncher.launchWithSource(from, 105, "community_activity");
                } else if (mission.getExtTypeCode() == 3) {
                    ModuleLauncher.launch(from, 104, "community_activity");
                } else if (mission.getExtTypeCode() == 1) {
                    ModuleLauncher.launch(from, 109, "community_activity");
                } else if (mission.getExtTypeCode() == 2) {
                    ModuleLauncher.launch(from, 101, "community_activity");
                } else if (mission.getExtTypeCode() == 4) {
                    // Code 4 opens the mission page only when the artifact count is not 1. With
                    // exactly one artifact nothing is launched, but ContentHolder is still cleared
                    // below.
                    if (mission.artifacts.size() != 1) {
                        MissionNavigator.openMission(from, mission, "community_activity", "");
                    }
                } else if (mission.getExtTypeCode() == Integer.MAX_VALUE) {
                    ResourceNotSupportedDialog d = new ResourceNotSupportedDialog(from);
                    d.setListener(new ResourceNotSupportedDialog.ResourceDialogListener() {
                        @Override
                        public void onConfirm() {
                            MarketUtils.openGooglePlay(from, "com.ptu.photoeditor");
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                    DialogHelper.show(d);
                    return;
                } else {
                    // Any other code throws, also before ContentHolder is cleared.
                    throw new IllegalStateException("unexpected type " + mission.getExtTypeCode());
                }

                // Reached only for codes 0 to 4, so earlier content is dropped before this
                // mission's bundle is set.
                ContentHolder.clear();

                if (mission.getExtTypeCode() == 0) {
                    SquareBundle bundle = new SquareBundle();
                    bundle.oneClassId = (int) mission.getMaterialMainClass();
                    bundle.twoClassId = (int) mission.getMaterialSubClass();
                    bundle.topicId = (int) mission.getMaterialSpecialSubject();
                    bundle.topicName = mission.getMaterialSsName();
                    // topicId above 0 selects 8, otherwise 7. For example, topicId 12 gives 8 and
                    // topicId 0 gives 7.
                    bundle.categoryType = bundle.topicId > 0 ? 8 : 7;
                    // The mission id goes into timestamp and the type code into order, the same as
                    // for codes 1 to 3 below.
                    bundle.timestamp = mission.getMissionId();
                    bundle.order = mission.getExtTypeCode();
                    ContentHolder.setCurrentBundle(bundle);
                } else if (mission.getExtTypeCode() == 3
                        || mission.getExtTypeCode() == 2
                        || mission.getExtTypeCode() == 1) {
                    // Codes 1 to 3 carry only timestamp and order. Code 4 sets no bundle, so
                    // ContentHolder stays cleared.
                    SquareBundle bundle = new SquareBundle();
                    bundle.timestamp = mission.getMissionId();
                    bundle.order = mission.getExtTypeCode();
                    ContentHolder.setCurrentBundle(bundle);
                }
            }

            @Override
            public void openMyCenter(Activity from, String source) {
                MyCenterActivity.start(from, source);
            }

            @Override
            public void playGuide(LottieAnimationView lottieAnimationView, String jsonName) {
                GuideAnimationLoader.playGuide(lottieAnimationView, jsonName);
            }

            @Override
            public void openMaterialById(Context context, String id, String material, String materialFrom) {
                MaterialDetailNavigator.openMaterialById(context, id, material, materialFrom);
            }

            @Override
            public String saveBitmapFromPath(Context context, String path) {
                // A path that cannot be decoded returns null before anything is saved.
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return null;
                }
                // The suffix check is case-sensitive, so "a.png" saves as PNG and "a.PNG" does
                // not.
                boolean isPng = path.endsWith(".png");
                final String savedPath = ImageSaver.save(context, bitmap, isPng);
                // The decoded bitmap is recycled after saving to release its pixels; the
                // isRecycled check avoids recycling it twice.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return savedPath;
            }

            @Override
            public void onMissionSelected(Context context, String missionName, String missionId, String missionFrom
                    , long timestamp, Mission mission) {
            }
        });
    }

}
