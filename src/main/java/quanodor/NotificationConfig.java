/*
 * Reads notification settings from "newphoto_notification.prop" through a lazily created,
 * process-wide singleton.
 */
package quanodor;

import android.content.Context;

public class NotificationConfig extends PropFileConfig {
    private static volatile NotificationConfig instance;

    protected NotificationConfig(Context context) {
        super(context, "newphoto_notification.prop");
    }

    /**
     * Uses double-checked locking on a volatile field. Only the context from the first call is
     * used; contexts passed later are ignored.
     */
    public static NotificationConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationConfig.class) {
                if (instance == null) {
                    instance = new NotificationConfig(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        // Any stored value other than 1 disables it, and a missing key counts as enabled.
        return getInt("enable", 1) == 1;
    }

    public long getTimeIntervalMinutes() {
        // Defaults to 120 minutes; the int widens to long on return.
        return getInt("time_interval_minute", 120);
    }
}
