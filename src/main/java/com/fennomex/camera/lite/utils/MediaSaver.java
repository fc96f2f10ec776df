/*
 * Registers saved JPEG and PNG files with the MediaStore and notifies a FragmentListener context.
 * JPEGs that need watermarking or HDR processing are also handed to ImageProcessService. One
 * static ServiceConnection and binder are shared across calls. Intents created before the binder
 * arrives wait in pendingIntents, which is also the lock guarding mediaBinder and the queue.
 */
package com.fennomex.camera.lite.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.MediaStore;

import defPackage.ImageProcessService;
import defPackage.ShootMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quanodor.CameraSettings;
import quanodor.FragmentListener;

public class MediaSaver {


    private static ServiceConnection serviceConnection = null;
    private static ImageProcessService.LocalBinder mediaBinder = null;
    private static final List<Intent> pendingIntents = new ArrayList<>();


    /**
     * Insert failures, including getCanonicalPath errors, are swallowed, and the service step
     * below still runs.
     */
    public static void saveJpeg(File file, Context context, int width, int height, int orientation, boolean hasMask) {
        try {
            String data = file.getCanonicalPath();
            ContentResolver cr = context.getContentResolver();
            // The 9 is only an initial capacity. Width and height are added by
            // FileUtils2.putImageSize.
            ContentValues values = new ContentValues(9);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
            values.put(MediaStore.Images.ImageColumns.DATA, data);
            FileUtils2.putImageSize(values, width, height);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The listener fires only after a successful insert, since an earlier exception skips
            // it.
            if (context instanceof FragmentListener) {
                ((FragmentListener) context).onImageSaved(data, width, height);
            }
        } catch (Exception ignore) {
        }
        // Either condition alone triggers a submit. The extras hdr_process and water_mark tell the
        // service which steps to run.
        if (hasMask || CameraSettings.shootMode == ShootMode.HDR) {
            final Intent intent = new Intent(context, ImageProcessService.class);
            intent.putExtra("filePath", file.getAbsolutePath());
            intent.putExtra("fileUri", FileUtils2.getFileUri(file.getAbsolutePath()).toString());
            intent.putExtra("orientation", orientation);
            intent.putExtra("height", height);
            intent.putExtra("width", width);
            intent.putExtra("hdr_process", (CameraSettings.shootMode == ShootMode.HDR));
            intent.putExtra("water_mark", hasMask);
            // Created once and reused for every later bind, so the same callbacks serve all saves.
            if (serviceConnection == null) {
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        if (iBinder != null && iBinder instanceof ImageProcessService.LocalBinder) {
                            // The binder assignment and the drain share this lock with the enqueue
                            // below. So an intent is either drained here or sees the binder and is
                            // submitted directly.
                            synchronized (pendingIntents) {
                                mediaBinder = (ImageProcessService.LocalBinder) iBinder;
                                for (Intent pending : pendingIntents) {
                                    mediaBinder.submit(pending);
                                }
                                pendingIntents.clear();
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        mediaBinder = null;
                    }
                };
            }
            // Queues and binds until a binder is held, then submits directly. onServiceDisconnected
            // clears the binder, so the next save rebinds.
            synchronized (pendingIntents) {
                if (mediaBinder == null) {
                    pendingIntents.add(intent);
                    // The same intent names ImageProcessService as the bind target and sits in the
                    // queue. Each queued save issues its own bindService call.
                    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    mediaBinder.submit(intent);
                }
            }
        }
    }

    /**
     * Same MediaStore registration as saveJpeg with a PNG MIME type, but no service processing
     * follows.
     */
    public static void savePng(File file, Context context, int width, int height, int orientation) {
        try {
            String data = file.getCanonicalPath();
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues(9);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
            values.put(MediaStore.Images.ImageColumns.DATA, data);
            FileUtils2.putImageSize(values, width, height);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (context instanceof FragmentListener) {
                ((FragmentListener) context).onImageSaved(data, width, height);
            }
        } catch (Exception ignore) {
        }
    }
}
