/*
 * Base for an ad source: subclasses must supply a type, a name and a downloader factory, and may
 * override the other hooks. By default those hooks deny permission and preloading, report nothing
 * as blocked, limited, skipped or invalid, allow showing, and create no ads. Timing defaults are
 * four hours of cache, one hour between retries, 48 hours to expiry and up to four cached entries.
 * The image loader and downloader are built on first request and then reused, each under a lock on
 * the provider instance.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public abstract class AbstractAdProvider {
    private com.nox.ImageLoader imageLoader;
    private Downloader downloader;

    public abstract int getType();
    public abstract String getName();
    public boolean checkPermission(Context context, String adUnitId) {
        return false;
    }
    public boolean isEnabled(Context context) {
        return true;
    }
    public Drawable getIcon(Context context) {
        return null;
    }
    public boolean isBlocked(Context context) {
        return false;
    }
    public boolean isFrequencyLimited(Context context, ProviderConfig configuration) {
        return false;
    }
    public boolean isPreloadEnabled(Context context) {
        return false;
    }
    public boolean shouldSkipAd(Context context, ProviderConfig configuration) {
        return false;
    }
    public boolean canPreload(Context context, ProviderConfig configuration) {
        return false;
    }
    public boolean isInvalidAd(Context context, ProviderConfig configuration) {
        return false;
    }
    public long getCacheDuration() {
        return TimeUnit.HOURS.toMillis(4);
    }
    public long getRetryInterval() {
        return TimeUnit.HOURS.toMillis(1);
    }
    public long getExpireDuration() {
        return TimeUnit.HOURS.toMillis(48);
    }
    public int getMaxCacheCount() {
        return 4;
    }
    public boolean canShow(Context context, AdEntry.Wrapper wrapper) {
        return true;
    }
    /**
     * Loads the named class, opens its no-argument constructor even if it is not public, and
     * returns a new instance cast to the caller's type. Any failure, such as a missing class or
     * constructor, yields null instead of an exception.
     */
    public <T> T createInstance(String className) {
        T instance = null;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            instance = (T) c.newInstance();
        } catch (Exception e) {
        }
        return instance;
    }
    public com.nox.StreamAd createStreamAd() {
        return null;
    }
    public com.nox.AdView createAdView(Activity activity, ProviderConfig configuration) {
        return null;
    }

    public com.nox.NativeAd createNativeAd(AdEntry.Wrapper wrapper) {
        return null;
    }
    public com.nox.AdView createFallbackAd(Context context, ProviderConfig configuration) {
        return null;
    }
    protected abstract Downloader createDownloader();
    /**
     * Looks up a static getInstance method on the named class by reflection and calls it. If the
     * class or method is absent or the call throws, the built-in DefaultImageLoader is used
     * instead. The check-lock-check pattern lets concurrent first callers end up with one stored
     * result.
     */
    public com.nox.ImageLoader getImageLoader() {
        if (imageLoader == null) {
            synchronized (this) {
                if (imageLoader == null) {
                    try {
                        Class<?> clazz = Class.forName("com.nox.glide.NoxGlide");
                        Method m = clazz.getDeclaredMethod("getInstance");
                        imageLoader = (com.nox.ImageLoader) m.invoke(null);
                    } catch (Exception e) {
                        imageLoader = new DefaultImageLoader();
                    }
                }
            }
        }
        return imageLoader;
    }

    /**
     * Prefers the subclass's createDownloader and tries reflective construction of the named class
     * only when that returns null. If both give null, the field stays null, so every later call
     * tries both steps again.
     */
    public Downloader getDownloader() {
        if (downloader == null) {
            synchronized (this) {
                if (downloader == null) {
                    downloader = createDownloader();
                    if (downloader == null) {
                        downloader = createInstance("org.neptune.ext.download.ApolloDownloader");
                    }
                }
            }
        }
        return downloader;
    }
}
