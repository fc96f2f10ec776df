/*
 * Reads the country and carrier from the TelephonyManager, falling back when it is missing or its
 * values are empty; neither method returns null.
 */
package quanodor;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class TelephonyUtils {
    /**
     * The SIM's country code, else the network's, else the locale's, in upper case.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) ServiceUtils.getSystemService(context, Context.TELEPHONY_SERVICE);
        String code = null;
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (code == null || code.isEmpty()) {
                code = tm.getNetworkCountryIso();
            }
        }
        // A device with no SIM or network falls back to the locale's country, which can itself be
        // empty, giving an empty result.
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the default locale.
        return code.toUpperCase(Locale.US);
    }

    /**
     * The mobile network operator's name, or "".
     */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) ServiceUtils.getSystemService(context, Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
