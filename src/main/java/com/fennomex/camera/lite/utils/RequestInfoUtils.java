/*
 * Adds fixed client fields to a JSON request body: client and channel ids, product id, version
 * code and name, device model, locale, package name and time-zone offset.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belsaren.quanodor.free.CameraApp;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import quanodor.AppVersionUtils;
import quanodor.ClientInfoUtils;

public class RequestInfoUtils {
    public static void putClientInfo(JSONObject jsonObject) throws JSONException {
        Context context = CameraApp.getGlobalContext();
        String packageName = context.getPackageName();
        // A null id becomes an empty string; each getter is called twice.
        jsonObject.put("clientId", ClientInfoUtils.getClientId(context) != null ? ClientInfoUtils.getClientId(context) : "");
        jsonObject.put("pid", 31801);
        jsonObject.put("channelId", ClientInfoUtils.getChannelId(context) != null ? ClientInfoUtils.getChannelId(context) : "");
        jsonObject.put("versionCode", AppVersionUtils.getVersionCode(context, packageName));
        // A fixed literal, unlike versionCode, which is read from the installed package.
        jsonObject.put("versionName", "1.0.4.1010");
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("locale", getLocale() != null ? getLocale() : "");
        jsonObject.put("packageName", packageName);
        // Raw offset in milliseconds, ignoring daylight saving: UTC+8 gives 28800000.
        jsonObject.put("localZone", TimeZone.getDefault().getRawOffset());
    }

    /**
     * Returns language_country, such as en_US, or just the language when the country is empty.
     */
    public static String getLocale() {
        Locale locale = LocaleUtils.getCurrentLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            return language + "_" + country;
        }
        return language;
    }
}
