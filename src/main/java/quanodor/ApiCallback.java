/*
 * Sends JSON POST requests and multipart uploads through one shared OkHttp client and delivers
 * their outcomes on the main thread. request builds the body from a Params, enqueues the call,
 * unwraps the envelope and hands its "data" to a Parser, while upload does the same with a form
 * body and also reports progress. Both register the call under a fresh id in CALLS before
 * enqueueing. Whichever of the OkHttp callbacks or cancel removes that id first decides whether
 * the caller hears anything, so each call ends in at most one final result.
 */
package quanodor;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Unit;

/**
 * Requests to the app's server: the params are posted as a JSON object, the answer is
 * {"code": 1, "message": ..., "data": ...}; the parser turns "data" into the result, and the
 * callback hears it on the main thread. Each request has an id for cancel.
 */
public class ApiCallback {

    /**
     * Local failure codes for onError and onUploadFailed; a server envelope whose code is not 1
     * reaches the same callbacks with its own code and message unchanged.
     */
    public static final int ERROR_NETWORK = -992;
    public static final int ERROR_HTTP = -993;
    public static final int ERROR_NO_DATA = -994;
    public static final int ERROR_PARSE = -995;
    public static final int ERROR_IO = -996;

    /** The result; each name hands on to the next, so a caller overrides the one it uses. */
    public interface Callback2<T> {
        /**
         * A caller overriding only onSubmitResult still hears successes. One overriding onFailure
         * hears every error, because fail calls onError, which reaches onFailure before
         * onSubmitError.
         */
        default void onSuccess(T result) {
            onSubmitResult(result);
        }

        default void onSubmitResult(T result) {}

        default void onError(int errorCode, String errorMsg) {
            onFailure(errorCode, errorMsg);
        }

        default void onFailure(int errorCode, String errorMsg) {
            onSubmitError(errorCode, errorMsg);
        }

        default void onSubmitError(int errorCode, String errorMsg) {}
    }

    /** Fills the request's JSON object. */
    public interface Params {
        void build(JSONObject json) throws JSONException;
    }

    public interface ParamsBuilder extends Params {}

    /** Turns the answer's "data" (a JSONObject, JSONArray or plain value) into the result. */
    public interface Parser<T> {
        T parse(Object data) throws JSONException;
    }

    public interface ResponseParser extends Parser<Object> {}

    public interface UploadCallback {
        void onUploadStart();

        void onUploadProgress(long curBytes, long totalBytes);

        void onUploadSuccess();

        void onUploadFailed(int code, String msg);
    }

    /**
     * One page of a list, with where the next one starts (the cursors the next request sends back,
     * MaterialPageLoader) and whether it was the last.
     */
    public static class ResultPage<T> {
        public final java.util.List<T> items;
        public final long lastCursor;
        public final long nextCursor;
        public final boolean exhausted;
        public final int total;

        public ResultPage(java.util.List<T> items, long lastCursor, long nextCursor, boolean exhausted, int total) {
            this.items = items;
            this.lastCursor = lastCursor;
            this.nextCursor = nextCursor;
            this.exhausted = exhausted;
            this.total = total;
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call; a connect timeout after 15 s or a read timeout after 30 s
     * surfaces as an IOException and so as ERROR_IO.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * OkHttp runs its callbacks on its own threads, so every caller-facing callback except
     * onUploadStart is posted through this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /**
     * Calls still waiting for an outcome, keyed by id; every access locks the map because OkHttp
     * threads and cancel reach it concurrently.
     */
    private static final Map<Long, Call> CALLS = new HashMap<>();

    public static <T> long request(String url, Params params, Parser<T> parser, Callback2<? super T> callback) {
        // An id is taken even when no call starts, so callers always get one; cancel ignores an id
        // that was never registered.
        long id = NEXT_ID.getAndIncrement();
        // Offline: fails with ERROR_NETWORK without building or registering a call.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            fail(callback, ERROR_NETWORK, "net not connect");
            return id;
        }
        JSONObject json = new JSONObject();
        try {
            // A null params sends an empty object, {}.
            if (params != null) params.build(json);
        } catch (JSONException e) {
            fail(callback, ERROR_PARSE, e.getMessage());
            return id;
        }
        Call call = CLIENT.newCall(new Request.Builder().url(url).post(RequestBody.create(JSON, json.toString())).build());
        // Registered before enqueue, so a callback that fires at once still finds its id in done.
        synchronized (CALLS) {
            CALLS.put(id, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // After cancel, done is false, so the IOException a cancelled call raises is not
                // reported.
                if (done(id)) fail(callback, ERROR_IO, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body;
                try {
                    // The body is read before done(id) because a read error is routed to
                    // onFailure, which claims the id itself; claiming it here first would leave
                    // that failure unreported.
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                if (!done(id)) return;
                // A non-200 status or a missing body fails with ERROR_HTTP and the status as the
                // message, e.g. "500".
                if (response.code() != 200 || body == null) {
                    fail(callback, ERROR_HTTP, String.valueOf(response.code()));
                    return;
                }
                try {
                    JSONObject root = new JSONObject(body);
                    // A missing or non-numeric code reads as 0, so {"message":"x"} fails with code
                    // 0 and message "x".
                    int code = root.optInt("code");
                    if (code != 1) {
                        fail(callback, code, root.optString("message"));
                        return;
                    }
                    Object data = root.opt("data");
                    // A missing "data" and a parser returning null both end as ERROR_NO_DATA.
                    T result = data == null ? null : parser.parse(data);
                    if (result == null) {
                        fail(callback, ERROR_NO_DATA, "no data");
                        return;
                    }
                    MAIN.post(() -> callback.onSuccess(result));
                } catch (JSONException | RuntimeException e) {
                    fail(callback, ERROR_PARSE, e.getMessage());
                }
            }
        });
        return id;
    }

    @SuppressWarnings("unchecked")
    public static long request(String url, ParamsBuilder params, ResponseParser parser, Callback2<?> callback) {
        // The unchecked casts let callers holding the raw ResponseParser and an untyped callback
        // reuse the generic path; the result reaches onSuccess as an Object.
        return request(url, params, (Parser<Object>) parser, (Callback2<Object>) callback);
    }

    /**
     * Posts the fields and the file as a multipart form (file part named fileField). The callback
     * hears onUploadStart at once, then progress, then the answer's envelope (code 1: success, else
     * its code and message) on the main thread. The id cancels it like a request.
     */
    public static long upload(String url, Map<String, String> fields, String fileField, File file, UploadCallback callback) {
        long id = NEXT_ID.getAndIncrement();
        // Runs at once on the caller's thread, before the network check; the later callbacks are
        // posted to the main thread.
        callback.onUploadStart();
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            MAIN.post(() -> callback.onUploadFailed(ERROR_NETWORK, "net not connect"));
            return id;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Fields with null values are left out of the form rather than sent empty.
            if (field.getValue() != null) form.addFormDataPart(field.getKey(), field.getValue());
        }
        // The file part is labelled image/jpeg, whatever the file holds.
        form.addFormDataPart(fileField, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        // UploadRequestBody reports progress through a Kotlin function, hence the Unit return;
        // each report is posted to the main thread on its own.
        RequestBody body = new UploadRequestBody(form.build(), (cur, total) -> {
            MAIN.post(() -> callback.onUploadProgress(cur, total));
            return Unit.INSTANCE;
        });
        Call call = CLIENT.newCall(new Request.Builder().url(url).post(body).build());
        synchronized (CALLS) {
            CALLS.put(id, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (done(id)) MAIN.post(() -> callback.onUploadFailed(ERROR_IO, e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String text;
                try {
                    text = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                if (!done(id)) return;
                // Starts as an HTTP failure with the status as the message; only a 200 with a body
                // is read as an envelope, whose code and message then replace these.
                int code = ERROR_HTTP;
                String msg = String.valueOf(response.code());
                if (response.code() == 200 && text != null) {
                    try {
                        JSONObject root = new JSONObject(text);
                        code = root.optInt("code");
                        msg = root.optString("message");
                    } catch (JSONException e) {
                        code = ERROR_PARSE;
                        msg = e.getMessage();
                    }
                }
                if (code == 1) {
                    MAIN.post(callback::onUploadSuccess);
                } else {
                    // Copies are needed because code and msg are reassigned above, and a lambda
                    // may capture only effectively final locals.
                    int failCode = code;
                    String failMsg = msg;
                    MAIN.post(() -> callback.onUploadFailed(failCode, failMsg));
                }
            }
        });
        return id;
    }

    /**
     * Removes the id and answers whether it was still registered: true only for the first
     * claimant, and false for every callback once cancel has removed it.
     */
    private static boolean done(long id) {
        synchronized (CALLS) {
            return CALLS.remove(id) != null;
        }
    }

    private static void fail(Callback2<?> callback, int code, String msg) {
        // A null callback is skipped; otherwise the error is posted to the main thread, not
        // delivered on the OkHttp thread.
        if (callback != null) MAIN.post(() -> callback.onError(code, msg));
    }

    /** Cancels the requests; their callbacks hear nothing more. */
    public static void cancel(long... ids) {
        for (long id : ids) {
            Call call;
            synchronized (CALLS) {
                // Removed under the lock before cancelling, so the call's failure callback finds
                // done false and stays silent.
                call = CALLS.remove(id);
            }
            if (call != null) call.cancel();
        }
    }

    public static void cancelRequests(long[] ids) {
        cancel(ids);
    }

    public static void cancelTask(long id) {
        cancel(id);
    }
}
