/*
 * Keeps a single process-wide share configuration in a static field. init creates it once under
 * double-checked locking and initialises StatisticsHelper with it. Callers set the permission
 * checker and statistics service on the returned builder and call build, which throws unless both
 * are present. The getters read through a synchronized accessor.
 */
package com.fennomex.camera.lite.socialshare;

import android.content.Context;

import com.fennomex.camera.lite.statistics.StatisticsService;

/**
 * init must run before getStatistics or getPermissionChecker. Until then getConfig returns null and
 * both throw NullPointerException.
 */
public class ShareManager {
    /**
     * Assigned only by init. init returns this same object, so setter calls on that builder change
     * the shared configuration.
     */
    static ShareConfigBuilder config;

    public static StatisticsService getStatistics() {
        return getConfig().statistics;
    }

    public static StoragePermissionChecker getPermissionChecker() {
        return getConfig().permissionChecker;
    }

    public static void validateConfig() throws Exception {
        if (config == null || config.statistics == null
                || config.permissionChecker == null) {
            throw new Exception("config must not be null");
        }
    }


    private synchronized static ShareConfigBuilder getConfig() {
        return config;
    }

    /**
     * Later calls return the existing builder and ignore the new context; StatisticsHelper is
     * initialised only on the first call.
     */
    public static ShareConfigBuilder init(Context context) {
        if (config == null) {
            synchronized (ShareManager.class) {
                if (config == null) {
                    config = new ShareConfigBuilder(context);
                    StatisticsHelper.init(context);
                }
            }
        }

        return config;
    }

    public static class ShareConfigBuilder {
        Context context;
        StoragePermissionChecker permissionChecker;
        StatisticsService statistics;

        public ShareConfigBuilder(Context context) {
            this.context = context;
        }

        public ShareConfigBuilder setPermissionChecker(StoragePermissionChecker permissionChecker) {
            this.permissionChecker = permissionChecker;
            return this;
        }

        public ShareConfigBuilder setStatistics(StatisticsService statistics) {
            this.statistics = statistics;
            return this;
        }

        /**
         * Validates the shared config rather than this instance, which is the same object when the
         * builder came from init.
         */
        public void build() throws Exception {
            validateConfig();
        }
    }

}
