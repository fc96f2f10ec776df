package quanodor;

import okhttp3.Response;

/** Whether a response body is gzip-compressed. */
public class ResponseUtils {
    public static boolean isGzipped(Response response) {
        return "gzip".equalsIgnoreCase(response.header("Content-Encoding"));
    }
}
