/*
 * Serves Lottie guide animations from JSON files unpacked out of the bundled guide.7z asset into
 * the app's cache or files directory. playGuide shows an animation straight from disk when its
 * file exists; otherwise it extracts the archive on a background thread and sets the animation on
 * the UI thread afterwards. prepareGuides extracts ahead of time when any listed guide is missing.
 * Every path is built from getGuideCacheRoot plus a guide subfolder, so the archive's entries must
 * unpack into that folder.
 */
package com.belsaren.quanodor.free.widget;

import android.content.Context;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;

import java.io.File;

import quanodor.FileTextReader;

public class GuideAnimationLoader {
    /**
     * Checked by prepareGuides. A name listed here that the archive lacks stays missing after
     * extraction, so every later check fails and extraction runs again each time.
     */
    private static final String[] GUIDE_FILES = {
            "/awards_gift.json",
            "/eraser_course.json",
            "/pick_download.json",
            "/portrait_scan.json",
            "/img_ai_scan.json",
            "/main_cutout_guide.json",
            "/hand_touch.json",
            "/cut_guide.json",
            "/remake_render.json",
            "/camera_guide_star.json",
            "/camera_element_long_press.json"
    };

    private static String readGuideFile(Context context, String guideName) {
        // Any read failure is logged and yields an empty string rather than null.
        String filePath = getGuideCacheRoot(context) + "/" + "guide" + "/" + guideName;
        try {
            File guideFile = new File(filePath);
            return FileTextReader.readText(guideFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void playGuide(final LottieAnimationView view, final String guideName) {
        if (view == null) {
            return;
        }
        // Image files referenced by the animation JSON are looked up under the anim assets folder.
        view.setImageAssetsFolder("anim");
        final Context context = view.getContext();
        String folderPath = getGuideCacheRoot(context) + "/" + "guide" + "/";
        // The existence check and the read run on the caller's thread; only a missing file moves
        // work to the background.
        boolean guideFileAvailable = new File(folderPath + guideName).exists();
        if (guideFileAvailable) {
            String json = readGuideFile(context, guideName);
            if (json != null) {
                view.clearAnimation();
                // guideName also serves as Lottie's cache key for the parsed composition.
                view.setAnimationFromJson(json, guideName);
            }
        } else {
            Task.callInBackground(() -> extractAndPlay(context, view, guideName));
        }
    }

    private static String extractAndPlay(final Context context, final LottieAnimationView view, final String guideName) throws Exception {
        try {
            Z7Extractor.extractAsset(context.getAssets(), "guide.7z", getGuideCacheRoot(context), new IExtractCallback() {
                @Override
                public void onSucceed() {
                    // Posting through Task.UI_THREAD_EXECUTOR keeps the view update on the main
                    // thread, whatever thread reports success.
                    Task.call(() -> {
                        String json = readGuideFile(context, guideName);
                        view.setAnimationFromJson(json, guideName);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }

                // On an extraction error nothing is shown, and nothing is retried here.
                @Override
                public void onError(int errCode, String msg) {
                }
            });
        } catch (Exception e) {
            // Errors as well as Exceptions are logged, so the task always ends with a null result.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void prepareGuides(final Context context) {
        String folderPath = getGuideCacheRoot(context) + "/" + "guide" + "/";
        boolean allResourcesAvailable = true;
        // Stops at the first missing file, since one missing file is enough to re-extract the
        // whole archive.
        for (int i = 0; i < GUIDE_FILES.length; ++i) {
            File guideFile = new File(folderPath + GUIDE_FILES[i]);
            if (!guideFile.exists()) {
                allResourcesAvailable = false;
                break;
            }
        }
        if (allResourcesAvailable) {
            return;
        }
        // Extraction runs off the calling thread. Both callbacks are empty, so callers learn of
        // completion only through later existence checks.
        Task.callInBackground(() -> extractGuideAssets(context));
    }


    private static String extractGuideAssets(Context context) throws Exception {

        try {
            Z7Extractor.extractAsset(context.getAssets(), "guide.7z", getGuideCacheRoot(context), new IExtractCallback() {
                @Override
                public void onSucceed() {
                }

                @Override
                public void onError(int errCode, String msg) {
                }
            });
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getGuideCacheRoot(Context context) {
        String path;
        // Falls back to the files directory when getCacheDir returns null. The system may clear
        // the cache directory, after which prepareGuides or playGuide extract again.
        if (context.getCacheDir() != null) {
            path = context.getCacheDir().getPath();
        } else {
            path = context.getFilesDir().getPath();
        }
        return path;
    }
}
