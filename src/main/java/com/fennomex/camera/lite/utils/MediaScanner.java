/*
 * Holds the application context and a callback; scan passes one path to MediaScannerConnection,
 * whose completion listener forwards the scanned path to the callback. After release both fields
 * are null, so later scans return at once and a pending completion finds no callback.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Hands a rewritten photo to the system media scanner and reports each scanned file. */
public class MediaScanner {
    public interface Callback {
        void onFileSaved(String path);
    }

    private Context context;
    private Callback callback;

    public MediaScanner(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void scan(String path) {
        if (context == null || path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (scanned, uri) -> {
            // The callback is read once into a local, so a release between the null check and the
            // call cannot null it.
            Callback cb = callback;
            if (cb != null) {
                cb.onFileSaved(scanned);
            }
        });
    }

    public void release() {
        context = null;
        callback = null;
    }
}
