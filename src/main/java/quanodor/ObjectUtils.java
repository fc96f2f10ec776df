/*
 * The two availability checks delegate to NetworkUtils, isLoggedIn reads AccountManager2, and
 * getNetworkType maps the active network onto the NETWORK_ codes.
 */
package quanodor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The device's network state, and whether a user is signed in. */
public class ObjectUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_WIFI = 9;

    /** The account's sign-in state (AccountManager2); the context is not needed for it. */
    public static boolean isLoggedIn(Context context) {
        return com.fennomex.camera.account.AccountManager2.INSTANCE.isLoggedIn();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * NETWORK_WIFI, NETWORK_2G/3G/4G for a mobile connection by its generation (5G counts as 4G),
     * else NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null context, a missing service or a network that is not connected gives NETWORK_NONE
        // before the type is read.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than wifi or mobile reports NETWORK_NONE, although
        // isNetworkAvailable returns true for it.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            // Every subtype not listed above ends up here, including the 3G families and
            // NETWORK_TYPE_UNKNOWN, so an unrecognised mobile subtype reports as 3G.
            default:
                return NETWORK_3G;
        }
    }
}
