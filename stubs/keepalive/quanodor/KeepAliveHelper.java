package quanodor;

import android.content.Context;

/**
 * Stand-in for the keep-alive SDK's helper (not served): it keeps the notification id, icon and
 * settings reader the app gives it; start marks it started (foreground or not). There is no
 * keep-alive service on this host.
 */
public final class KeepAliveHelper {
    private static final KeepAliveHelper INSTANCE = new KeepAliveHelper();
    private int id;
    private int icon;
    private LongConfigReader configReader;
    private volatile boolean started;
    private volatile boolean foreground;

    public static KeepAliveHelper getInstance() {
        return INSTANCE;
    }

    public KeepAliveHelper setId(int id) {
        this.id = id;
        return this;
    }

    public KeepAliveHelper setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public KeepAliveHelper setConfigReader(LongConfigReader reader) {
        this.configReader = reader;
        return this;
    }

    public void start(Context context, boolean foreground) {
        this.foreground = foreground;
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
