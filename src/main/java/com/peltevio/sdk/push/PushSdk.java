/*
 * Holds the push component's process-wide configuration and starts its helpers once. init checks
 * the ids, stores them as a config, then starts the helper objects in a fixed order. getConfig
 * returns that config, or a placeholder with -1 ids and an empty key until a valid init has run.
 * Logged events are forwarded to AppContext under the "push" tag, and dispatch passes dispatchers
 * on to CleanupHelper.
 */
package com.peltevio.sdk.push;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import quanodor.AppContext;
import quanodor.PushDispatcher;

public class PushSdk {

    /**
     * Set when the class is first loaded, not when init runs.
     */
    public static long startTime = System.currentTimeMillis();

    private static PushConfig config;

    /**
     * Its -1 values fall outside what isValid accepts, so callers can tell it from a real config.
     */
    private static PushConfig emptyConfig = new PushConfig() {
        @Override
        public int getAppId() {
            return -1;
        }

        @Override
        public int getPlatform() {
            return -1;
        }

        @Override
        public String getKey() {
            return "";
        }

        @Override
        public int getEnv() {
            return -1;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public String toString() {
            return "sEmptyConfig";
        }
    };

    private static IPushAlexLogger alexLogger = new IPushAlexLogger() {
        @Override
        public void log(int eventId, Bundle bundle) {
            AppContext.logEvent("push", eventId, bundle);
        }
    };

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void init(final int appId, final int platform, final int env, final String key) {

        // Only the first call proceeds; invalid arguments allow a later retry
        if (!initialized.compareAndSet(false, true)) {
            return;
        }

        // Resetting the flag lets a later call with valid values proceed; e.g. init(-1, 0, 0, key)
        // returns here and leaves nothing started.
        if (!isValid(appId, platform, env)) {
            initialized.set(false);
            return;
        }

        // The config is stored before the helpers start, so any getConfig call made while they
        // start sees the real values.
        setConfig(appId, platform, key, env);

        CutoutEditPresenter.init();
        cursor.getInstance().start();
        PushComponent.getInstance().start();
        CleanupHelper.getInstance().start();
    }

    private static void setConfig(final int appId, final int platform, final String key, final int env) {
        config = new PushConfig() {
            @Override
            public int getAppId() {
                return appId;
            }

            @Override
            public int getPlatform() {
                return platform;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public int getEnv() {
                return env;
            }

            @Override
            public boolean isDebug() {
                // Configs built by init never report debug.
                return false;
            }
        };
    }

    public static IPushAlexLogger getAlexLogWatcher() {
        return alexLogger;
    }

    public static PushConfig getConfig() {
        // Reads the field once so the null check and the return use the same value.
        PushConfig current = config;
        return current == null ? emptyConfig : current;
    }

    public static void dispatch(PushDispatcher dispatcher) {
        CleanupHelper.getInstance().addDispatcher(dispatcher);
    }

    /**
     * Zero passes for every id; only negative values fail, and the key is not checked.
     */
    private static boolean isValid(int appId, int platform, int env) {
        if (appId < 0) {
            return false;
        }

        if (platform < 0) {
            return false;
        }

        if (env < 0) {
            return false;
        }
        return true;
    }

}
