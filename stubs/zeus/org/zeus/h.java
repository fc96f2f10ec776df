// Stand-in for the HTTP request framework's request runner (org.zeus, minified name h): it POSTs
// the request body to the request's server URL with OkHttp on a worker thread, parses the answer
// with the parser and hands the result, with its HTTP status, to the callback.
package org.zeus;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import quanodor.BaseRequestBody;
import quanodor.BaseResponseParser;

public class h<T> {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final BaseRequestBody request;
    private final BaseResponseParser<T> parser;
    private final a customizer;

    public h(Context context, BaseRequestBody request, BaseResponseParser<T> parser) {
        this(context, request, parser, false, null);
    }

    public h(Context context, BaseRequestBody request, BaseResponseParser<T> parser, boolean retryOnFailure, a customizer) {
        this.request = request;
        this.parser = parser;
        this.customizer = customizer;
    }

    /** Runs the request asynchronously. */
    public void a(RequestCallback<T> callback) {
        WORKERS.execute(() -> {
            RequestResult<T> result;
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                if (customizer != null) {
                    customizer.a(builder);
                }
                Request httpRequest = new Request.Builder().url(request.getServerUrl()).post(request).build();
                try (Response response = builder.build().newCall(httpRequest).execute()) {
                    result = parser.parser(response);
                    if (result != null) {
                        result.httpCode = response.code();
                    }
                }
            } catch (Exception e) {
                callback.onException(e);
                return;
            }
            callback.onResponse(result);
        });
    }
}
