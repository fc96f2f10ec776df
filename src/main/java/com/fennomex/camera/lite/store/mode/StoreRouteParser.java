/*
 * Parses a store deep-link Uri and keeps its type, classify and topic query values for the
 * getters. For the /store path it forwards to /store_res when a materialId is given, or to
 * /store_topic when a topic is given, and then returns false. It returns true when the caller
 * should handle the link itself.
 */
package com.fennomex.camera.lite.store.mode;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import quanodor.DeepLinkNavigator;

public class StoreRouteParser {
    /**
     * Fields are never reset, so a parameter missing from a later Uri keeps the value from an
     * earlier parse on the same instance.
     */
    private int type;
    private int classify;
    private int topic;
    private int resourceId;

    public int getType() {
        return type;
    }

    public int getClassify() {
        return classify;
    }

    public int getTopic() {
        return topic;
    }

    public boolean parse(Context context, Uri data, String from) {
        if (data == null) {
            return false;
        }
        String path = data.getPath();
        String typeString;
        String classifyString;
        String topicString;
        String resourceIdString;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        typeString = data.getQueryParameter("type");
        classifyString = data.getQueryParameter("classify");
        topicString = data.getQueryParameter("topic");
        resourceIdString = data.getQueryParameter("materialId");
        // A bad number returns false but leaves the values parsed before it set: type=3&classify=x
        // stores type 3, then fails.
        try {
            if (!TextUtils.isEmpty(typeString)) {
                type = Integer.parseInt(typeString);
            }
            if (!TextUtils.isEmpty(classifyString)) {
                classify = Integer.parseInt(classifyString);
            }
            if (!TextUtils.isEmpty(topicString)) {
                topic = Integer.parseInt(topicString);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        if (!TextUtils.isEmpty(resourceIdString)) {
            try {
                resourceId = Integer.parseInt(resourceIdString);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if ("/store".equals(path)) {
            if (resourceId > 0) {
                DeepLinkNavigator.navigate(data.toString()
                        .replace("/store", "/store_res"), context, from);
                return false;
            } else if (topic > 0) {
                DeepLinkNavigator.navigate(data.toString()
                        .replace("/store", "/store_topic"), context, from);
                return false;
            }
            return true;
        } else if ("/store_topic".equals(path)) {
            return true;
        } else if ("/store_res".equals(path)) {
            return true;
        } else {
            return false;
        }
    }
}
