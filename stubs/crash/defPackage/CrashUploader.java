/*
 * Builds a JSON body from the crash record and the package name, posts it to crash/upload under
 * ApiConfig's base URL with 10-second timeouts, and returns true only for HTTP 200 with a JSON
 * code of 1; any exception gives false.
 */
package defPackage;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import quanodor.ApiConfig;

/**
 * Stand-in for the crash reporter's uploader (see org.hera.crash.CrashReporter): posts the crash
 * as JSON to crash/upload on the app's server (ApiConfig; the server stand-in here). upload is
 * true when the server took it.
 */
public class CrashUploader {
    private final Context context;
    private final CrashUploadBean bean;

    public CrashUploader(Context context, CrashUploadBean bean) {
        this.context = context;
        this.bean = bean;
    }

    public boolean upload() {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject()
                    .put("package", context.getPackageName())
                    .put("app", bean.appName)
                    .put("version_name", bean.versionName)
                    .put("version_code", bean.versionCode)
                    .put("channel", bean.channel)
                    .put("thread", bean.threadName)
                    .put("stack", bean.stackTrace)
                    .put("time", bean.time);
            connection = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + "crash/upload").openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) return false;
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            return new JSONObject(answer.toString("UTF-8")).optInt("code") == 1;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
