/*
 * Builds a query-style string of device and app attributes and, on request, passes it through a
 * keyed encoding step before returning it. buildParams picks a fixed list of keys,
 * buildParamString appends each as '&name=value' in that order, and adjustAmpersand strips the
 * leading '&'. Package name, signing-certificate hash, installer and screen metrics are read once
 * into instance fields the first time a string is built. Every other value is read fresh on each
 * call, except the product tag, which is cached in a static field shared by all callers.
 */
package quanodor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceParamsBuilder implements Runnable {

    @Deprecated
    private static String emptyValue = "";
    private String installer = "";
    private String signatureHash = "";
    /**
     * Stays empty until initDeviceInfo runs; buildParamString treats an empty value here as the
     * signal to run it.
     */
    private String packageName = "";
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int densityDpi = 0;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    private String versionName = "";
    /**
     * Holds the first product tag from IapConfig once it has been set. It is volatile so that the
     * unlocked check in getProductTag sees a value written under the lock.
     */
    private static volatile String productTag;
    private static DeviceParamsBuilder instance;

    private DeviceParamsBuilder() {
    }

    /**
     * Creates the single instance on the first call; the null check is made outside the lock and
     * is not repeated inside it.
     */
    public static DeviceParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (DeviceParamsBuilder.class) {
                instance = new DeviceParamsBuilder();
            }
        }
        return instance;
    }

    /**
     * Takes the client id from IapConfig and the channel id from AppContext, then returns the same
     * encoded form as buildSignedParams.
     */
    @Deprecated
    public String buildDefaultParams(Context context) {
        return this.buildSignedParams(context, IapConfig.getClientId(context), AppContext.getChannelId());
    }

    /**
     * Names the attributes that buildParamString can emit, and its switch maps each one to a query
     * key. Constants with no case there (mode, sdk, network, sigHash, pkg, width, height,
     * densityDpi, installSource, network_int, localTime) add nothing to the output.
     */
    private enum ParamKey {
        mode,
        sdk,
        network,
        sigHash,
        pkg,
        width,
        height,
        densityDpi,
        installSource,
        network_int,
        localTime,
        timezoneOffset,
        system,
        manufacturer,
        model,
        gaid,
        android_id,
        client_id,
        imei,
        locale,
        country_code,
        shumengId,
        sdkLevel,
        mcc,
        version_code,
        version_name,
        channel_id,
        product_tag,
        os,
        carrier,
        install_time,
        update_time,
        net;
    }

    /**
     * Hashes the first signing certificate with FileHashUtils and records the installer package.
     * An exception from the package manager skips the remaining package reads and keeps their
     * earlier values. Screen width, height and density then come from the default display's
     * metrics, in pixels.
     */
    private void initDeviceInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        packageName = context.getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pi != null && pi.signatures != null && pi.signatures.length > 0) {
                byte[] certByte = pi.signatures[0].toByteArray();
                signatureHash = FileHashUtils.hash(certByte);
            }
            installer = pm.getInstallerPackageName(packageName);
        } catch (Exception ignored) {
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        densityDpi = displayMetrics.densityDpi;
    }

    /**
     * Requests 22 keys, so the output holds that many '&name=value' pairs in the listed order.
     * Values are not URL-encoded because urlEncode is false. The leading '&' of the first pair is
     * then removed, giving for example 'system=1&manufacturer=...'. A null context yields an empty
     * string.
     */
    public String buildParams(Context context, String client_id, String channel_id) {
        String result = buildParamString(context, false, client_id, channel_id
                , ParamKey.system
                , ParamKey.manufacturer
                , ParamKey.model
                , ParamKey.gaid
                , ParamKey.android_id
                , ParamKey.client_id
                , ParamKey.imei
                , ParamKey.locale
                , ParamKey.country_code
                , ParamKey.shumengId
                , ParamKey.sdkLevel
                , ParamKey.mcc
                , ParamKey.version_code
                , ParamKey.version_name
                , ParamKey.channel_id
                , ParamKey.product_tag
                , ParamKey.os
                , ParamKey.carrier
                , ParamKey.install_time
                , ParamKey.update_time
                , ParamKey.net
                , ParamKey.timezoneOffset
        );
        return adjustAmpersand(result, true);
    }

    /**
     * Joins language and country with an underscore and lower-cases the result, so a default
     * locale of en_US gives 'en_us'. A locale with no country leaves a trailing underscore, such
     * as 'fr_'.
     */
    private String getLocale() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale == null) {
            return "";
        }
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        String locale = language + "_" + country;
        try {
            return locale.toLowerCase(Locale.ENGLISH);
        } catch (NoSuchFieldError e) {
            return "";
        }
    }

    /**
     * Returns the stored versionName field; the context argument is not read.
     */
    private String getVersionName(Context context) {
        return this.versionName;
    }

    /**
     * Normalises the leading separator: with removeFirst it drops one leading '&', and otherwise
     * it adds one if absent. Null or empty input is returned unchanged. Only the first character
     * is examined, so '&&a' becomes '&a'.
     */
    private String adjustAmpersand(String source, boolean removeFirst) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        if (removeFirst) {
            if (source.startsWith("&")) {
                return source.substring(1);
            }
        } else {
            if (!source.startsWith("&")) {
                return "&" + source;
            }
        }
        return source;
    }

    /**
     * Returns an empty string when no keys are given or the context is null. Keys are emitted in
     * the order passed, and a key passed twice is emitted twice. Values go through
     * StringBuilder.append, so a null value appears as the text 'null'.
     */
    private String buildParamString(Context context, boolean urlEncode, String client_id, String channel_id, DeviceParamsBuilder.ParamKey... params) {
        if (params == null || params.length == 0) {
            return "";
        }
        if (context == null) {
            return "";
        }
        Context applicationContext = context.getApplicationContext();
        StringBuilder builder = new StringBuilder(256);
        // An empty package name marks that the device info has not been read yet.
        if (TextUtils.isEmpty(packageName)) {
            this.initDeviceInfo(context);
        }
        for (ParamKey config : params) {
            switch (config) {
                case system:
                    builder.append("&system=").append(1);
                    break;
                case manufacturer:
                    builder.append("&manufacturer=").append(Build.MANUFACTURER);
                    break;
                case model:
                    builder.append("&model=").append(Build.MODEL);
                    break;
                case gaid:
                    builder.append("&gaid=").append(GaidStore.gaid);
                    break;
                case android_id:
                    builder.append("&androidId=").append(DeviceIdUtils.getAndroidId(context));
                    break;
                case client_id:
                    builder.append("&clientId=").append(client_id);
                    break;
                case imei:
                    builder.append("&imei=").append(getImei(context));
                    break;
                case locale:
                    builder.append("&locale=").append(getLocale());
                    break;
                case country_code:
                    builder.append("&ccode=").append(TelephonyUtils.getCountryCode(applicationContext));
                    break;
                case shumengId:
                    builder.append("&shumengId=").append(org.shumeng.ShumengSdk.getId(context, channel_id, ""));
                    break;
                case sdkLevel:
                    builder.append("&sdkLevel=").append(Build.VERSION.SDK_INT);
                    break;
                case mcc:
                    builder.append("&mcc=").append(getMcc(context));
                    break;
                case version_code:
                    builder.append("&versionCode=").append(AppContext.getVersionCode());
                    break;
                case version_name:
                    builder.append("&versionName=").append(getVersionName(applicationContext));
                    break;
                case channel_id:
                    // The channel id is the only value that honours the urlEncode flag; every
                    // other value is appended as it is.
                    builder.append("&channelId=").append(urlEncode ? urlEncode(channel_id) : channel_id);
                    break;
                case product_tag:
                    builder.append("&productTag=").append(getProductTag(applicationContext));
                    break;
                case os:
                    builder.append("&os=").append(getOsVersion());
                    break;
                case carrier:
                    builder.append("&carrier=").append(getCarrier(applicationContext));
                    break;
                case install_time:
                    builder.append("&installTime=").append(getInstallTime(applicationContext));
                    break;
                case update_time:
                    builder.append("&updateTime=").append(getUpdateTime(applicationContext));
                    break;
                case net:
                    builder.append("&net=").append(getNetworkType(applicationContext));
                    break;
                case timezoneOffset:
                    // Uses the raw offset, which leaves out daylight saving, and converts it to
                    // whole hours truncated toward zero. For example, +05:30 is 19,800,000 ms and
                    // gives 5, while -03:30 gives -3.
                    int locationZoneMillis = Calendar.getInstance().getTimeZone().getRawOffset();
                    long locationZoneHours = TimeUnit.HOURS.convert(locationZoneMillis, TimeUnit.MILLISECONDS);
                    builder.append("&localZone=").append((int)locationZoneHours);
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    // Maps the connection type to the code expected in the "net" parameter
    private String getNetworkType(Context context) {
        // ObjectUtils codes 2, 3 and 4 become '1', '2' and '3', and 9 stays '9'. Any other value
        // falls back to '0'.
        int networkType = ObjectUtils.getNetworkType(context);
        String netType = "0";
        switch (networkType) {
            case 2:
                netType = "1";
                break;
            case 3:
                netType = "2";
                break;
            case 4:
                netType = "3";
                break;
            case 9:
                netType = "9";
                break;
        }
        return netType;
    }

    /**
     * Returns an empty string unless READ_PHONE_STATE is granted. A SecurityException from the
     * device-id call also yields an empty string, while a granted call can still return null.
     */
    private static String getImei(Context c) {
        TelephonyManager TelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(c, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            return TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Turns the PackageUtils package time into decimal text by concatenating it with an empty
     * string.
     */
    private static String getUpdateTime(Context c) {
        return "" + PackageUtils.getPackageTime(c, c.getPackageName());
    }

    private static String getInstallTime(Context c) {
        return "" + PackageUtils.getPackageTime(c, c.getPackageName());
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the SIM operator code string from the phone service. It returns an empty string if
     * the lookup throws, which includes the case where the service is unavailable and tm is null.
     */
    private String getMcc(Context c) {
        TelephonyManager tm = (TelephonyManager) ServiceUtils.getSystemService(c, "phone");
        String mcc = "";
        try {
            mcc = tm.getSimOperator();
        } catch (Exception ignored) {
        }

        return mcc;
    }

    /**
     * Reads the first entry of IapConfig.getProductTags lazily, checking before and after taking
     * the lock. The lock is a string literal, which Java interns, so any code in the process that
     * locks the same literal contends with it. If the tag list is null, the field stays null, null
     * is returned and the next call tries again. A null context returns an empty string without
     * touching the cache.
     */
    private static String getProductTag(Context context) {
        if (context == null) {
            return "";
        } else {
            if (TextUtils.isEmpty(productTag)) {
                synchronized ("IAP.LOCK_SYNC_TAGS") {
                    if (TextUtils.isEmpty(productTag)) {
                        List<String> tags = IapConfig.getProductTags(context);
                        if (tags != null) {
                            productTag = tags.get(0);
                        }
                    }
                }
            }
            return productTag;
        }
    }

    private static String getCarrier(Context c) {
        return TelephonyUtils.getCarrier(c);
    }

    /**
     * Builds the plain parameter string and encodes it with ParamCodec.encodeWithKey, using the
     * key from FileHashUtils.getKey. The output of that keyed step is then passed through
     * ParamCodec.encode.
     */
    public String buildSignedParams(Context context, String client_id, String channel_id) {
        String params = buildParams(context, client_id, channel_id);
        String key = FileHashUtils.getKey();
        String encoded = ParamCodec.encodeWithKey(params, key);
        return ParamCodec.encode(encoded);
    }

    /**
     * Percent-encodes with UTF-8 using form encoding, so spaces become '+'. The null return
     * happens only if the runtime rejects the UTF-8 charset name.
     */
    public static String urlEncode(String content) {
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Does nothing; the Runnable implementation has no work of its own.
     */
    @Override
    public void run() {
    }
}
