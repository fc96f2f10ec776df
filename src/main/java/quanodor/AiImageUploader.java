/*
 * Sends a bitmap to the server's face-cutout endpoint and reports the parsed reply through
 * UploadCallback. uploadBitmap first checks availability: a stored setting must equal 1 and the
 * user must be logged in. It then logs a start event and writes the bitmap to a temp JPEG on a
 * background thread, and a continuation on the UI thread passes that path to uploadFile.
 * uploadFile posts the file as multipart along with the package name, gray and client info, logs
 * the outcome with elapsed milliseconds, deletes the temp file and maps the reply to UploadResult.
 * Failure codes are -1 (not available), -2 (no file), -3 (upload error) and -4 (unusable reply).
 */
package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.statistics.CameraLogger;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.RequestInfoUtils;

import defPackage.SettingsStore;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class AiImageUploader {

    /**
     * Both conditions must hold. A missing setting reads as 0, so the feature stays off until the
     * key is set to 1.
     */
    public boolean isUploadAvailable() {
        Context context = CameraApp.getGlobalContext();
        return isAiCutoutEnabled() && ObjectUtils.isLoggedIn(context);
    }

    public static boolean isAiCutoutEnabled() {
        return 1 == SettingsStore.getInt("lPTOobc", 0);
    }

    public static boolean isModeCutoutEnabled() {
        return 1 == SettingsStore.getInt("3GxJ9uP", 0);
    }

    /**
     * Unlike the two flags above, this one defaults to 1, so a missing key reads as supported.
     */
    public static boolean isSupported() {
        return 1 == SettingsStore.getInt("SarpKGw", 1);
    }

    /**
     * 上传图片到服务端 格式为jpg 大小90%
     */
    public void uploadBitmap(final Bitmap bitmap, final int gray, final UploadCallback callback) {
        // The callback may be null anywhere in this flow, and each call to it is null-checked.
        if (!isUploadAvailable()) {
            if (callback != null) {
                callback.onFailure(-1, "cannot upload!");
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "ai_image_upload");
        CameraLogger.logBundle(67244405, bundle);

        // Compression and file writing run off the UI thread. onSuccess then runs the next step on
        // the UI thread, and only when this task completes without an exception.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return saveBitmap();
            }

            public String saveBitmap() throws Exception {
                return saveBitmapToTemp(bitmap);
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                final String filePath = task.getResult();
                // saveBitmapToTemp returns null for a null bitmap or for any write error, and that
                // case arrives here as code -2.
                if (TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        callback.onFailure(-2, "get file failed!");
                    }
                } else {
                    uploadFile(filePath, gray, callback);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private String getFaceCutoutUrl() {
        String baseUrl = ApiConfig.getBaseUrl();
        // A slash is added only when the base lacks one, so a base ending in "api" and one ending
        // in "api/" both give "api/cut/v1/artifact/facecutout".
        return new StringBuilder().append(baseUrl).append(baseUrl.endsWith("/") ? "" : "/").append("cut/v1/artifact/facecutout").toString();
    }

    private void uploadFile(final String filePath, final int gray, final UploadCallback callback) {
        String url = getFaceCutoutUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", CameraApp.getGlobalContext().getPackageName());
        // gray is sent as its decimal string; for example, 1 becomes "1".
        params.put("gray", gray + "");

        JSONObject baseInfo = new JSONObject();
        // If client info cannot be written, base_info is left out and the upload still proceeds.
        try {
            RequestInfoUtils.putClientInfo(baseInfo);
            params.put("base_info", baseInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Captured before the request so that both callbacks can log elapsed milliseconds under
        // the same key.
        final long startTime = System.currentTimeMillis();
        MultipartUploader.upload(url, filePath, params, "file", new UploadCallback2() {
            @Override
            public void onSuccess(String response) {
                final Bundle bundle = new Bundle();
                bundle.putString("name_s", "ai_image_upload");
                bundle.putString("result_code_s", "true");
                bundle.putLong("from_position_x_l", System.currentTimeMillis() - startTime);
                CameraLogger.logBundle(67244405, bundle);

                // The temp file is deleted on both outcomes and before parsing, so it is removed
                // even when parsing fails.
                FileUtils2.deleteFile(filePath);
                try {
                    JSONObject root = new JSONObject(response);
                    // getJSONObject throws when "data" is absent, which falls through to code -4.
                    // The fields use optString, so any missing field becomes an empty string.
                    JSONObject jsonObject = root.getJSONObject("data");
                    UploadResult result = new UploadResult();
                    result.requestId = jsonObject.optString("request_id");
                    result.result = jsonObject.optString("result");
                    result.imageId = jsonObject.optString("image_id");
                    result.timeUsed = jsonObject.optString("time_used");
                    result.errorMessage = jsonObject.optString("error_message");
                    result.bodyImage = jsonObject.optString("body_image");
                    // A reply counts as success only when result or bodyImage is non-empty. For
                    // example, data holding only an error_message gives code -4.
                    if (callback != null && (!TextUtils.isEmpty(result.result) || !TextUtils.isEmpty(result.bodyImage))) {
                        callback.onSuccess(result);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onFailure(-4, "json parse failed!");
                }
            }

            @Override
            public void onError(int error, String msg) {
                final Bundle bundle = new Bundle();
                bundle.putString("name_s", "ai_image_upload");
                bundle.putString("result_code_s", "false");
                bundle.putLong("from_position_x_l", System.currentTimeMillis() - startTime);
                CameraLogger.logBundle(67244405, bundle);

                FileUtils2.deleteFile(filePath);
                if (callback != null) {
                    callback.onFailure(-3, "upload failed!");
                }
            }
        });
    }

    private String saveBitmapToTemp(Bitmap bitmap) {
        Context context = CameraApp.getGlobalContext();
        String path = null;
        if (bitmap != null) {
            String filePath = FileUtils2.createTempFile(context, ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                // Quality is 90 of 100. path is set only after flush and close succeed, so any
                // exception leaves it null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                path = filePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

}
