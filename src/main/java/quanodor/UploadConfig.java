/*
 * A lazily built singleton over the prop file: "enable" (default 1, meaning on) and
 * "interval_seconds" (default 86400).
 */
package quanodor;

import android.content.Context;

/**
 * Whether and how often the gallery statistics are uploaded, from "gallery_upload.prop".
 */
public class UploadConfig extends PropFileConfig {
    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile UploadConfig instance;

    protected UploadConfig(Context context) {
        super(context, "gallery_upload.prop");
    }

    /**
     * Only the first caller's context builds the config. Contexts passed later are ignored.
     */
    public static UploadConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadConfig.class) {
                if (instance == null) {
                    instance = new UploadConfig(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return getInt("enable", 1) == 1;
    }

    /** Defaults to a day. */
    public long getIntervalSeconds() {
        return getInt("interval_seconds", 24 * 3600);
    }
}
