package com.fennomex.camera.lite.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the storage the camera saves to while the camera screen is shown: a card mounted or
 * removed changes the save path, which the callback is told. It also keeps the photos taken in
 * this session.
 */
public class StorageHelper {

    public interface Callback {
        void onPathChanged(String path);
    }

    private final Activity activity;
    private final Callback callback;
    private final List<String> files = new ArrayList<>();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPaths.refresh(context);
            if (callback != null) {
                callback.onPathChanged(SettingsManager.getInstance().isExternalSdCardEnabled()
                        ? AppPaths.externalDir : AppPaths.internalDir);
            }
        }
    };

    public StorageHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        activity.registerReceiver(receiver, filter);
    }

    /** A photo of this session, saved at path. */
    public void addFile(String path) {
        if (path != null && !files.contains(path)) {
            files.add(path);
        }
    }

    public void release() {
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignore) {
            }
            receiver = null;
        }
    }
}
