package com.google.android.exoplayer2.upstream;

/** STAND-IN (see SimpleExoPlayer): http(s) sources named by their user agent; nothing is fetched. */
public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
