/*
 * Answers callbacks from the libraries it implements. a(boolean) starts the keep-alive helper and
 * onEvent reacts to one specific entry of a map event; both act only in the main process. onValue
 * forwards every updated key to several listeners, in any process.
 */
package com.fennomex.camera.lite;

import android.text.TextUtils;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.EmptyCallback;
import com.fennomex.camera.common.ExecutorProvider;
import com.fennomex.camera.lite.utils.GamelyPlayHelper;

import defPackage.SettingsStore;

import java.util.Map;

import quanodor.AppContext;
import quanodor.ConfigManager;
import quanodor.GlobalPropHandler;
import quanodor.KeepAliveHelper;
import quanodor.LongConfigReader;

/**
 * 这里是本地事件处理的地方，对引用的库本地事件进行相应的处理
 */
public class AppEventHandler implements SettingsStore.StringCallback, SettingsStore.MapCallback, org.adoto.xrg.c_2 {

    private final EmptyCallback cameraSession = new EmptyCallback();

    /**
     * Starts the keep-alive helper only in the main process. Its long settings come from
     * SettingsStore, with the caller's default used as the fallback.
     */
    @Override
    public void a(boolean foreground) {
        if (AppContext.isMainProcess()) {
            // Id, icon and config reader are all set on the helper before start, which gets the
            // app context and the caller's foreground flag.
            KeepAliveHelper.getInstance().setId(31801).setIcon(R.mipmap.ic_launcher_pu).setConfigReader(new LongConfigReader() {
                @Override
                public long getLong(String key, long defValue) {
                    return SettingsStore.Companion.getLong(key, defValue);
                }
            }).start(AppContext.getContext(), foreground);
        }

    }

    @Override
    public void onEvent(String key, Map<String, String> json) {
        // A null or empty map is ignored, and each entry is checked on its own; an exception on
        // one entry is swallowed, so later entries are still examined.
        if (json != null && !json.isEmpty()) {
            for (Map.Entry<String, String> map : json.entrySet()) {
                try {
                    // The event key is matched ignoring case by lowercasing both sides; a null
                    // event key throws inside the try and is swallowed.
                    if (AppContext.isMainProcess() && key.toLowerCase().equals("mainfunction".toLowerCase()) && !TextUtils.isEmpty(map.getKey())) {
                        // Only an exact, case-sensitive match on the entry's key triggers the two
                        // calls below; the entry's value is never read.
                        if (TextUtils.equals(map.getKey(), "ZGpEn2H")) {
                            com.lachesis.daemon.a.b(AppContext.getContext());
                            CameraApp.initKeepAlive();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

    @Override
    public void onValue(String key) {

        // A null key throws here before anything is forwarded. The update runs on the shared
        // single-thread executor, and this method does not wait for it.
        if (key.equals("a_global.prop")) {
            ExecutorProvider.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalPropHandler.handleUpdate(AppContext.getContext());
                }
            });
        }

        // Every key, including the one handled above, then goes to these three listeners in this
        // order.
        ConfigManager.getInstance().notifyFileUpdated(key);
        cameraSession.onValue(key);
        GamelyPlayHelper.INSTANCE.onFileUpdated(key);
    }
}
