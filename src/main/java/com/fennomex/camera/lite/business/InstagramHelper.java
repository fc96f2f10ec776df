/*
 * Opens Instagram profiles and pulls usernames out of Instagram profile links.
 */
package com.fennomex.camera.lite.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fennomex.camera.lite.business.R;
import com.fennomex.camera.lite.utils.ToastUtils2;

public class InstagramHelper {
    private static final String[] instagramPrefixes = {
            "https://instagram.com/_u/",
            "https://www.instagram.com/_u/",
            "https://instagram.com/",
            "https://www.instagram.com/"
    };

    /**
     * Tries the Instagram app with the _u/ link first, then any handler for the plain web link,
     * and shows a toast if neither can start.
     */
    public static void openInstagramProfile(Context context, String username) {
        Uri uri = Uri.parse("https://instagram.com/_u/" + username);
        try {
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            likeIng.setPackage("com.instagram.android");
            context.startActivity(likeIng);
        } catch (Exception e) {
            // Fall back to the browser when the Instagram app is unavailable
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://instagram.com/" + username)));
            } catch (Exception ex) {
                ToastUtils2.show(context, R.string.no_browser);
            }
        }
    }

    public static String extractUsername(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri urlUri = Uri.parse(url);
        if (urlUri != null) {
            for (String instagramPrefix : instagramPrefixes) {
                if (url.startsWith(instagramPrefix)) {
                    return urlUri.getLastPathSegment();
                }
            }
        }
        return null;
    }
}
