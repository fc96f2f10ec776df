package com.fennomex.camera.lite;

/**
 * Picture addresses for Glide. The app's own server stand-in serves each picture in the form it
 * was stored, so the WebP address is the address itself.
 */
public class UrlUtils {
    public static String toWebpUrl(String url) {
        return url;
    }
}
