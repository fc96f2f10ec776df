package quanodor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** Hands a camera shot from the camera screen to the page that shows it, under a key. */
public class CaptureDataCache {
    private static final CaptureDataCache INSTANCE = new CaptureDataCache();
    private final Map<String, CompletableFuture<Object>> entries = new HashMap<>();

    public static CaptureDataCache getInstance() {
        return INSTANCE;
    }

    private synchronized CompletableFuture<Object> entry(String key) {
        CompletableFuture<Object> future = entries.get(key);
        if (future == null) {
            future = new CompletableFuture<>();
            entries.put(key, future);
        }
        return future;
    }

    public void put(String key, Object data) {
        entry(key).complete(data);
    }

    /** The shot under key; its get() waits until the shot has been put. */
    public Future<Object> fetch(String key) {
        return entry(key);
    }
}
