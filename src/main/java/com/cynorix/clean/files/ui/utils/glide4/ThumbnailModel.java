/*
 * Describes one thumbnail request: a path or package name, a numeric source type read by
 * ThumbnailFetcher, an optional PackageModel, and a duration the fetcher fills in.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import android.text.TextUtils;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import quanodor.PackageModel;

public class ThumbnailModel implements Key {
    public String duration;
    public PackageModel appSource;
    public String path;
    public int type;

    public ThumbnailModel(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return this.path;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        if (!TextUtils.isEmpty(this.path)) {
            messageDigest.update(this.path.getBytes(Key.CHARSET));
        }
    }
}
