/*
 * Only the Uri is kept, and the Factory drops its data source factory, which ExoPlayer's reads the
 * media through.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/** STAND-IN (see SimpleExoPlayer): a media file read from its Uri. */
public final class ProgressiveMediaSource implements MediaSource {
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }

    private final Uri uri;

    private ProgressiveMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
