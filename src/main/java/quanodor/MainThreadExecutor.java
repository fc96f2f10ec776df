/*
 * Runs work on the Android main thread, directly when the caller is already there and otherwise by
 * posting to a Handler on the main looper. A single shared instance is created lazily.
 */
package quanodor;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    private Handler handler;
    private static volatile MainThreadExecutor sInstance;

    private MainThreadExecutor() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadExecutor getInstance() {
        if (sInstance == null) {
            synchronized (MainThreadExecutor.class) {
                if (sInstance == null) {
                    sInstance = new MainThreadExecutor();
                }
            }
        }
        return sInstance;
    }

    /**
     * On the main thread the runnable finishes before post returns; from any other thread it runs
     * later.
     */
    public void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            this.handler.post(r);
        }
    }
}
