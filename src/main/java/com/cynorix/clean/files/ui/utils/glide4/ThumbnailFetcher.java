/*
 * Produces thumbnail image bytes for Glide from a ThumbnailModel, picking the source by the
 * model's type: an embedded picture or a frame from a media file, an APK file's icon, a PDF's
 * first page, an installed app's icon, or an app icon together with its label. Decoded bitmaps are
 * PNG-encoded into an in-memory stream and handed to the DataCallback, and failures are reported
 * through onLoadFailed. All work runs synchronously inside loadData. Type-6 loads also store app
 * labels in the static labelCache, which getCachedLabel reads under the same lock.
 */
package com.cynorix.clean.files.ui.utils.glide4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import quanodor.AppContext;
import quanodor.DrawableUtils;

public class ThumbnailFetcher implements DataFetcher<InputStream> {
    /**
     * Maps PackageModel cache keys to app labels; it is filled by type-6 loads and accessed inside
     * synchronized (labelCache), since Glide may run several loads on different threads.
     */
    public static HashMap<String, String> labelCache = new HashMap<>();
    public ThumbnailModel model;

    public ThumbnailFetcher(ThumbnailModel model) {
        this.model = model;
    }

    /**
     * Reads package metadata from an APK file without installing it, using flags 0. Returns null
     * for an empty path or when the call throws anything.
     */
    public static PackageInfo getArchivePackageInfo(PackageManager pm, String apkPath) {
        try {
            if (TextUtils.isEmpty(apkPath)) {
                return null;
            }
            return pm.getPackageArchiveInfo(apkPath, 0);
        } catch (Exception e) {
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    // Builds Resources for an apk file that is not installed
    public static Resources loadResourcesFromApk(Context context, String apkPath) {
        Resources superRes = null;
        try {
            // AssetManager's no-argument constructor and addAssetPath are reached by reflection.
            // The resulting Resources reuse the app's display metrics and configuration, so
            // drawables resolve for the current screen. Any throwable before construction
            // completes returns null.
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.newInstance();
            Method addAssetPathMtd = assetMagCls.getMethod("addAssetPath", String.class);
            addAssetPathMtd.invoke(assetMag, apkPath);
            Resources mResources = context.getResources();
            superRes = new Resources((AssetManager) assetMag, mResources.getDisplayMetrics(), mResources.getConfiguration());
            return superRes;
        } catch (Throwable t) {
            return superRes;
        }
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> dataCallback) {
        ThumbnailModel thumbnailModel = this.model;
        Bitmap bitmap = null;
        // A missing model or an empty path fails at once. A type outside 1 to 6 matches no branch,
        // so the callback is never invoked.
        if (thumbnailModel == null || TextUtils.isEmpty(thumbnailModel.path)) {
            dataCallback.onLoadFailed(new Exception("data null"));
        } else if (this.model.getType() == 1) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(this.model.path);
                byte[] cover = media.getEmbeddedPicture();
                this.model.duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (cover == null) {
                    dataCallback.onLoadFailed(new Exception("parse fail"));
                } else {
                    dataCallback.onDataReady(new ByteArrayInputStream(cover));
                }
            } catch (IllegalArgumentException e) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
            } catch (RuntimeException e) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
            } finally {
                // release() runs whether or not parsing succeeded, and its own failures are
                // swallowed so they cannot replace the result already sent.
                try {
                    media.release();
                } catch (RuntimeException e) {
                } catch (Exception e) {
                    // release() declares IOException on newer SDKs
                }
            }
        } else if (this.model.getType() == 2) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(this.model.path);
                bitmap = media.getFrameAtTime();
                this.model.duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (IllegalArgumentException e) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
                return;
            } catch (Exception e) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
                return;
            } finally {
                try {
                    media.release();
                } catch (Exception e) {
                }
            }
            if (bitmap == null) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
            } else {
                dataCallback.onDataReady(bitmapToStream(bitmap));
            }
        } else if (this.model.getType() == 3) {
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            PackageInfo packageInfo = getArchivePackageInfo(AppContext.getContext().getPackageManager(), this.model.path);
            if (packageInfo == null) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
                return;
            }
            Drawable drawable = null;
            if (packageInfo.applicationInfo.labelRes == 0) {
                drawable = packageInfo.applicationInfo.loadIcon(packageManager);
            } else {
                Resources res = loadResourcesFromApk(AppContext.getContext(), this.model.path);
                if (res != null) {
                    try {
                        drawable = res.getDrawable(packageInfo.applicationInfo.icon);
                    } catch (Throwable t) {
                    }
                }
            }
            if (drawable != null) {
                Bitmap iconBitmap = DrawableUtils.toBitmap(drawable, AppContext.getContext());
                if (iconBitmap != null) {
                    dataCallback.onDataReady(bitmapToStream(iconBitmap));
                } else {
                    dataCallback.onLoadFailed(new Exception("parse fail"));
                }
            } else {
                dataCallback.onLoadFailed(new Exception("parse fail"));
            }
        } else if (this.model.getType() == 4) {
            File file = new File(this.model.path);
            if (!file.exists()) {
                dataCallback.onLoadFailed(new Exception(": " + this.model.path + "文件有问题"));
                return;
            }
            if (file.length() < 1024) {
                dataCallback.onLoadFailed(new Exception(": " + this.model.path + "文件太小"));
                return;
            }
            try {
                // 268435456 = ParcelFileDescriptor.MODE_READ_ONLY
                ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(new File(this.model.path), 268435456);
                if (mFileDescriptor != null) {
                    PdfRenderer mPdfRenderer = new PdfRenderer(mFileDescriptor);
                    PdfRenderer.Page mCurrentPage = mPdfRenderer.openPage(0);
                    bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
                    mCurrentPage.render(bitmap, null, null, 1);
                    mCurrentPage.close();
                    mPdfRenderer.close();
                    mFileDescriptor.close();
                }
                if (bitmap != null) {
                    dataCallback.onDataReady(bitmapToStream(bitmap));
                } else {
                    dataCallback.onLoadFailed(new Exception("bitmap: " + bitmap));
                }
            } catch (Exception e) {
                dataCallback.onLoadFailed(new Exception("parse fail"));
            }
        } else if (this.model.getType() == 5) {
            try {
                PackageManager pm = AppContext.getContext().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.model.path, 0);
                Drawable icon = info.loadIcon(pm);
                if (icon != null) {
                    Bitmap iconBitmap = DrawableUtils.toBitmap(icon, AppContext.getContext());
                    if (iconBitmap != null) {
                        dataCallback.onDataReady(bitmapToStream(iconBitmap));
                    } else {
                        dataCallback.onLoadFailed(new Exception("parse fail"));
                    }
                } else {
                    dataCallback.onLoadFailed(new Exception("parse fail"));
                }
            } catch (Throwable e) {
                dataCallback.onLoadFailed(new Exception(e.getMessage()));
            }
        } else if (this.model.getType() == 6) {
            if (this.model.appSource == null) {
                dataCallback.onLoadFailed(new Exception("model null"));
                return;
            }
            try {
                PackageManager pm = AppContext.getContext().getPackageManager();
                Drawable icon = null;
                if (this.model.appSource.isInstalled()) {
                    ApplicationInfo info = pm.getApplicationInfo(this.model.appSource.getPackageName(), 0);
                    Drawable loadedIcon = info.loadIcon(pm);
                    synchronized (labelCache) {
                        labelCache.put(this.model.appSource.getCacheKey(), (String) info.loadLabel(pm));
                    }
                    icon = loadedIcon;
                } else {
                    PackageInfo packageInfo = getArchivePackageInfo(pm, this.model.appSource.getApkPath());
                    if (packageInfo.applicationInfo.labelRes == 0) {
                        icon = packageInfo.applicationInfo.loadIcon(pm);
                        synchronized (labelCache) {
                            labelCache.put(this.model.appSource.getCacheKey(), String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo)));
                        }
                    } else {
                        Resources res = loadResourcesFromApk(AppContext.getContext(), this.model.appSource.getApkPath());
                        if (res != null) {
                            try {
                                synchronized (labelCache) {
                                    labelCache.put(this.model.appSource.getCacheKey(), res.getString(packageInfo.applicationInfo.labelRes));
                                }
                                icon = res.getDrawable(packageInfo.applicationInfo.icon);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
                if (icon != null) {
                    Bitmap iconBitmap = DrawableUtils.toBitmap(icon, AppContext.getContext());
                    if (iconBitmap != null) {
                        dataCallback.onDataReady(bitmapToStream(iconBitmap));
                    } else {
                        dataCallback.onLoadFailed(new Exception("parse fail"));
                    }
                } else {
                    dataCallback.onLoadFailed(new Exception("parse fail"));
                }
            } catch (Throwable e) {
                dataCallback.onLoadFailed(new Exception(e.getMessage()));
            }
        }
    }

    /**
     * loadData does all its work synchronously before returning, so there is nothing to release or
     * interrupt here.
     */
    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Reporting REMOTE lets Glide's default AUTOMATIC disk strategy cache the raw stream under the
     * model's key.
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Encodes the whole bitmap as lossless PNG in memory; the quality value 100 has no effect for
     * PNG, and toByteArray briefly holds a second copy of the bytes.
     */
    public static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /**
     * The key must be a PackageModel cache key; the result is null until a type-6 load has cached
     * a label under that key.
     */
    public static String getCachedLabel(String pkgName) {
        String label;
        synchronized (labelCache) {
            label = labelCache.get(pkgName);
        }
        return label;
    }
}
