package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** STAND-IN (see SimpleExoPlayer): local files and content Uris; nothing is fetched. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
