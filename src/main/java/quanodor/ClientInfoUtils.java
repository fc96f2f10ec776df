package quanodor;

import android.content.Context;

/** The ids the app's server knows this install by. */
public class ClientInfoUtils {
    public static String getClientId(Context context) {
        return AppContext.getDeviceId();
    }

    public static String getChannelId(Context context) {
        return AppContext.getChannel();
    }
}
