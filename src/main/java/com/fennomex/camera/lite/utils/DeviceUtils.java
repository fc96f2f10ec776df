package com.fennomex.camera.lite.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.portrait.database.PortraitBean;
import com.belsaren.quanodor.free.portrait.database.PortraitDatabase;
import com.belsaren.quanodor.free.utils.FaceDetector;
import com.belsaren.quanodor.gallery.model.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's performance level, and the portrait (face) album's scan: face detection on a
 * picture, and the record of scanned pictures in PortraitDatabase so a picture is scanned once.
 */
public class DeviceUtils {
    private static final String PREFS = "portrait";

    private DeviceUtils() {
    }

    /** Whole gigabytes of memory; 6 and above counts as a fast device. */
    public static int getDeviceLevel() {
        Context context = CameraApp.getGlobalContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem >> 30);
    }

    public static List<PortraitBean> getSavedPortraits() {
        try {
            return PortraitDatabase.Companion.getDatabase(CameraApp.getGlobalContext()).portraitDao().getAll();
        } catch (RuntimeException e) {
            Logger.logException(e);
            return new ArrayList<>();
        }
    }

    public static List<PortraitBean> toPortraitBeans(List<Picture> pictures, boolean hasFace) {
        List<PortraitBean> beans = new ArrayList<>(pictures.size());
        for (Picture picture : pictures) {
            beans.add(new PortraitBean(0, picture.getId(), picture.getPath(), hasFace));
        }
        return beans;
    }

    /** The saved record of this picture, matched by MediaStore id or by path, or null. */
    public static PortraitBean findPortraitBean(List<PortraitBean> beans, Picture picture) {
        for (PortraitBean bean : beans) {
            if ((picture.getId() != 0 && bean.getPictureId() == picture.getId())
                    || (picture.getPath() != null && picture.getPath().equals(bean.getPicturePath()))) {
                return bean;
            }
        }
        return null;
    }

    /** Stores the scanned pictures: those kept have a face, the others not. */
    public static void savePortraits(List<Picture> withFace, List<Picture> withoutFace) {
        List<PortraitBean> beans = toPortraitBeans(withFace, true);
        beans.addAll(toPortraitBeans(withoutFace, false));
        PortraitDatabase.Companion.getDatabase(CameraApp.getGlobalContext()).portraitDao().insertAll(beans);
    }

    public static void saveFaceCount(int count) {
        CameraApp.getGlobalContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt("face_count", count).apply();
    }

    public static boolean detectFace(Picture picture) {
        return detectFace(picture, 640);
    }

    /** The same detection on a smaller image, for a device with little memory. */
    public static boolean detectFaceForM2Note(Picture picture) {
        return detectFace(picture, 320);
    }

    private static boolean detectFace(Picture picture, int maxSide) {
        Bitmap bitmap = decodeSampled(picture.getPath(), maxSide);
        if (bitmap == null) {
            return false;
        }
        try {
            SparseArray<?> faces = FaceDetector.detectFaces(bitmap);
            return faces != null && faces.size() > 0;
        } finally {
            bitmap.recycle();
        }
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
