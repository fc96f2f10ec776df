/*
 * Builds looping ExoPlayer media sources for a video url, sending HTTP urls through a shared disk
 * cache and reading local paths directly. A single SimpleCache is created lazily by getCache on
 * the first HTTP call and then reused. release closes that cache and clears the field, so the next
 * HTTP call builds a new one in the same preview_video folder.
 */
package quanodor

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File

object VideoCacheSource {
    /**
     * Null until the first HTTP source is built, and again after release.
     */
    private var cache:SimpleCache? = null
    public fun createMediaSource(
        context: Context,
        url: String,
        isHttpUrl: Boolean
    ): MediaSource {
        val mediaSource: MediaSource
        // When isHttpUrl is true the url is parsed as a URI and read over HTTP through the cache;
        // otherwise it is treated as a local file path.
        val uri = if (isHttpUrl) {
            Uri.parse(url)
        } else {
            Uri.fromFile(File(url))
        }
        val dataSourceFactory = if (isHttpUrl){
            val c = getCache(context)
            // Reads check the cache first and fall back to HTTP. With FLAG_IGNORE_CACHE_ON_ERROR,
            // a cache read error makes the source bypass the cache for the rest of that request.
            CacheDataSourceFactory(
                c,
                DefaultHttpDataSourceFactory(
                    Util.getUserAgent(
                        context,
                        "quanoDor"
                    )
                ), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
            )
        } else {
            // Local files need no cache, so a plain data source reads them directly.
            DefaultDataSourceFactory(context, "quanoDor")
        }
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)

        // The LoopingMediaSource wrapper repeats the clip without end, so playback restarts when
        // it reaches the end.
        return LoopingMediaSource(mediaSource)
    }
    private fun getCache(context: Context):SimpleCache{
        if(cache == null) {
            // LRU eviction keeps the cache at or under 200 MiB (209,715,200 bytes), dropping the
            // least recently used data first.
            var evictor = LeastRecentlyUsedCacheEvictor(200 * 1024 * 1024)
            var databaseProvider = ExoDatabaseProvider(context)
            cache = SimpleCache(File(context.cacheDir,"preview_video"),
                evictor, databaseProvider
            )
        }
        return cache!!
    }
    public fun release(){
        cache?.release()
        cache = null
    }
}
