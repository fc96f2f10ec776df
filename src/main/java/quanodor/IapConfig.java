/*
 * Lazily created singleton over the vega_iap_config.prop settings, read as UTF-8 through
 * BaseConfig's typed getters with a default for each key. The numeric getters clamp out-of-range
 * values back to their defaults, and the two static helpers resolve the singleton from any Context
 * before reading.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class IapConfig extends BaseConfig {
    private static volatile IapConfig sInstance;

    public static IapConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IapConfig.class) {
                if (sInstance == null) {
                    // Keeps the application context rather than the caller's, since the singleton
                    // lives longer than any activity passed in.
                    sInstance = new IapConfig(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private IapConfig(Context context) {
        super(context, "vega_iap_config.prop", "utf-8");
    }

    public boolean isLocalVerifyEnabled() {
        return getInt("local_verify_enable", 0) == 1;
    }

    public long getRequestTimeoutSec() {
        long value = getLong("request_timeout_sec", 30L);
        // Zero or a negative value falls back to 30; for example, -5 gives 30.
        return value > 0 ? value : 30;
    }

    public int getRequestRetryTimes() {
        int value = getInt("request_retry_times", 3);
        // Only negatives fall back to 3; a configured 0 passes through unchanged.
        return value < 0 ? 3 : value;
    }

    public String getBillingServerUrl() {
        String url = getString("billing_server_url", ServerUrls.testServerUrl);
        return url;
    }

    /**
     * The id of this client at the IAP server: the configured one, else the device's ANDROID_ID.
     */
    public static String getClientId(Context context) {
        return getInstance(context).getString("client_id", DeviceIdUtils.getAndroidId(context));
    }

    /**
     * The configured product tags (comma separated), or null when none is set.
     */
    public static List<String> getProductTags(Context context) {
        String tags = getInstance(context).getString("product_tags", "");
        // For example, "a,b" gives [a, b]. split keeps any surrounding spaces, and Arrays.asList
        // returns a fixed-size list.
        return TextUtils.isEmpty(tags) ? null : Arrays.asList(tags.split(","));
    }
}
