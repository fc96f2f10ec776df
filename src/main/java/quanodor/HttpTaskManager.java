package quanodor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP requests to the app's server: type 1 posts the bytes, any other type is a GET.
 * The answer's status and bytes come back in an HttpResult (status 0 and an errorMessage when
 * the request could not be made).
 */
public class HttpTaskManager {

    /** One answer; the names are the ones callers read. */
    public static class HttpResult {
        public int statusCode;
        public int httpStatusCode;
        public byte[] rawBytes;
        public byte[] body;
        public byte[] responseBody;
        public String errorMessage;
    }

    public interface HttpCallback {
        void onResult(HttpResult result);

        default void onResponse(HttpResult result) {
            onResult(result);
        }
    }

    private static final HttpTaskManager INSTANCE = new HttpTaskManager();
    private static final MediaType OCTETS = MediaType.parse("application/octet-stream");
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Map<String, Call> calls = new HashMap<>();

    public static HttpTaskManager getInstance() {
        return INSTANCE;
    }

    public HttpResult request(String url, byte[] body, int type) {
        return requestSync(url, body, type, null);
    }

    public HttpResult requestSync(String url, byte[] body, int type, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (type == 1) builder.post(RequestBody.create(OCTETS, body == null ? new byte[0] : body));
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) builder.header(h.getKey(), h.getValue());
        }
        Call call = client.newCall(builder.build());
        synchronized (calls) {
            calls.put(url, call);
        }
        HttpResult result = new HttpResult();
        try (Response response = call.execute()) {
            result.statusCode = result.httpStatusCode = response.code();
            ResponseBody rb = response.body();
            byte[] bytes = rb == null ? null : rb.bytes();
            result.rawBytes = result.body = result.responseBody = bytes;
        } catch (IOException e) {
            result.errorMessage = String.valueOf(e.getMessage());
        } finally {
            synchronized (calls) {
                calls.remove(url);
            }
        }
        return result;
    }

    /**
     * Forgets the task of this URL. The repositories call it once their own answer is handled; by
     * then another request to the same URL (another store tab's page) may be running, and it runs
     * on.
     */
    public void remove(String url) {
        synchronized (calls) {
            calls.remove(url);
        }
    }

    public void removeTask(String url) {
        remove(url);
    }
}
