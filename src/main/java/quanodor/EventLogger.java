package quanodor;

import android.os.Bundle;

/**
 * The app's analytics events by id or by name, handed on to the analytics log (AppContext.logEvent).
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(int eventId, Bundle bundle) {
        AppContext.logEvent(TAG, eventId, bundle);
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        if (value != null) {
            bundle.putString("value_s", value);
        }
        AppContext.logEvent(TAG, 0, bundle);
    }

    public static void logEventValue(String eventName, String value) {
        logEvent(eventName, value);
    }
}
