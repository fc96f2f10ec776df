package quanodor;

import android.os.Bundle;

/** One named analytics logger; the loggers call these to send an event. */
public interface AnalyticsClient {
    void log(int event, Bundle bundle);

    void log(String event, String par1, String par2);

    void log(String event, int par1, int par2);

    void logFlags(String event, boolean par1, boolean par2);

    void logSimpleEvent(String event);

    void logEvent(int event, Bundle bundle);

    void logBoolEvent(String event, boolean par1, boolean par2);
}
