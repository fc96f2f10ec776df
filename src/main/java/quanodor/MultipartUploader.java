/*
 * Uploads one local file plus optional text fields as a multipart form POST and reports the
 * response text or an error to an UploadCallback2. All uploads share one lazily built OkHttpClient
 * and one static activeCall. Each upload cancels the call before it, and each result handler
 * returns early for canceled calls, so only the newest upload reaches its callback.
 */
package quanodor;

import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class MultipartUploader implements Callback {
    /**
     * Holds the most recent enqueued call; cleared when that call finishes or fails.
     */
    private static Call activeCall;
    private static final MediaType jpgMediaType = MediaType.parse("image/jpg");
    private static OkHttpClient sharedClient;
    /**
     * Each enqueued call gets its own uploader, so results go to the callback passed with that
     * upload.
     */
    private UploadCallback2 callback;

    private MultipartUploader(UploadCallback2 callback) {
        this.callback = callback;
    }

    /**
     * The file part is always labelled image/jpg under the field name fileField, whatever the file
     * holds. A null or empty map adds no text fields.
     */
    public static void upload(String url, String filePath, HashMap<String, String> fields, String fileField, UploadCallback2 callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (fields != null && fields.size() > 0) {
            for (String name : fields.keySet()) {
                builder.addFormDataPart(name, fields.get(name));
            }
        }
        File file = new File(filePath);
        builder.addFormDataPart(fileField, file.getName(), RequestBody.create(jpgMediaType, file));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // Only one upload runs at a time; a new one cancels the previous call.
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
        Call newCall = getClient().newCall(request);
        activeCall = newCall;
        newCall.enqueue(new MultipartUploader(callback));
    }

    /**
     * Built on first use with 60-second connect, write and read timeouts, then reused by every
     * later upload.
     */
    private static OkHttpClient getClient() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).followRedirects(true).retryOnConnectionFailure(true).build();
        }
        return sharedClient;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException iOException) {
        // A canceled call returns without touching activeCall, because activeCall already holds
        // the newer call that replaced it.
        if (call.isCanceled()) {
            return;
        }
        activeCall = null;
        UploadCallback2 uploadCallback2 = this.callback;
        if (uploadCallback2 != null) {
            // Transport failures and the read failures in onResponse both report code 499 with the
            // exception message.
            uploadCallback2.onError(499, iOException.getMessage());
        }
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        if (call.isCanceled()) {
            return;
        }
        activeCall = null;
        FilterInputStream filterInputStream = null;
        try {
            ResponseBody body = response.body();
            // A missing body throws here inside the try and is reported as error 499.
            WrappedInputStream bodyStream = new WrappedInputStream(body.byteStream());
            // When the response is gzipped, the wrapped stream is decompressed before reading.
            if (ResponseUtils.isGzipped(response)) {
                filterInputStream = new GZIPInputStream(bodyStream);
            } else {
                filterInputStream = bodyStream;
            }
            byte[] bytes = StreamUtils.readBytes(filterInputStream);
            // The whole body is read into memory and decoded as UTF-8 regardless of the declared
            // charset.
            String text = new String(bytes, "utf-8");
            UploadCallback2 uploadCallback2 = this.callback;
            if (uploadCallback2 != null) {
                uploadCallback2.onSuccess(text);
            }
        } catch (Exception e) {
            UploadCallback2 uploadCallback2 = this.callback;
            if (uploadCallback2 != null) {
                uploadCallback2.onError(499, e.getMessage());
            }
        } finally {
            // Closes whichever stream was opened; it is still null if the failure came before any
            // stream was made, which closeQuietly accepts.
            IOUtils.closeQuietly((Closeable) filterInputStream);
        }
    }
}
