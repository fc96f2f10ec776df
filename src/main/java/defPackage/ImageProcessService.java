/*
 * Post-processes a captured photo in place. It loads the image from its URI at the given size,
 * optionally runs single-frame HDR tone mapping and adds a watermark, writes the result as a JPEG
 * temp file, moves that file over the original path and asks the media scanner to index it. Work
 * arrives either as intents started through IntentService or through LocalBinder.submit, which
 * posts the intent to a handler that runs onHandleIntent as a background task. onHandleIntent is
 * synchronized, so jobs from both routes run one at a time.
 */
package defPackage;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.utils.FeatureFlags;
import com.fennomex.camera.lite.utils.MediaScanner;
import com.fennomex.camera.lite.utils.PhotoFileUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import quanodor.BitmapSaver;
import quanodor.HdrProcessor;
import quanodor.PhotoModuleConstants;

public class ImageProcessService extends IntentService implements MediaScanner.Callback {

    public class LocalBinder extends Binder {
        /**
         * The intent is wrapped in a Message so that it reaches messageHandler, which then runs
         * the job off the calling thread.
         */
        public void submit(Intent intent) {
            Message message = Message.obtain();
            message.obj = intent;
            messageHandler.sendMessage(message);
        }
    }

    LocalBinder binder;
    private MediaScanner mediaScanner = null;
    /**
     * Only messages whose obj is an Intent are acted on, and the UI-thread continuation just
     * returns null.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof Intent) {
                final Intent intent = (Intent) msg.obj;
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        onHandleIntent(intent);
                        return null;
                    }
                }).onSuccess(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

        }
    };

    /**
     * Created once per service instance with the application context and released in onDestroy.
     */
    private final HdrProcessor hdrProcessor;

    public ImageProcessService() {
        super(ImageProcessService.class.getName());
        this.hdrProcessor = new HdrProcessor(CameraApp.getGlobalContext());
        // With redelivery on, a started intent is delivered again if the process is killed before
        // onHandleIntent returns.
        setIntentRedelivery(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, and every binder posts to the same handler.
        binder = new LocalBinder();
        return binder;
    }

    @Override
    public void onFileSaved(String inputPath) {

    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        // Clearing temp files first removes leftovers from an earlier run that stopped before the
        // final cleanup.
        PhotoFileUtils.cleanTempFiles(getApplicationContext());
        String inputPath = intent.getStringExtra("filePath");
        Uri inputUri = Uri.parse(intent.getStringExtra("fileUri"));
        int orientation = intent.getIntExtra("orientation", 0);
        int sourceHeight = intent.getIntExtra("height", 0);
        int sourceWidth = intent.getIntExtra("width", 0);
        boolean doWaterMark = intent.getBooleanExtra("water_mark", false);
        boolean doHdrProcess = intent.getBooleanExtra("hdr_process", false);

        Bitmap bitmap;
        // The raw orientation extra is mapped through ORIENTATION_MAP, and only the watermark step
        // uses the mapped value.
        orientation = PhotoModuleConstants.ORIENTATION_MAP.get(orientation);

        if (null == inputUri) {
            return;
        }
        try {
            // get() loads synchronously at the width and height from the intent, and skipping the
            // memory and disk caches makes it read the current file content.
            Bitmap bitmap2 = Glide.with(getApplicationContext()).asBitmap().load(inputUri).skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.NONE).into(sourceWidth, sourceHeight).get();
            // HDR runs only on API 21 and above. The processed bitmap is read back from index 0 of
            // the list, and if processing throws, the loaded bitmap is kept.
            if (doHdrProcess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                    bitmapList.add(bitmap2);
                    this.hdrProcessor.process(bitmapList, true, null, true, null, 0.3f, 4, HdrProcessor.ToneMapAlgorithm.TONEMAPALGORITHM_REINHARD);
                    bitmap2 = bitmapList.get(0);
                    Log.d("HDR_PROCESS", "hdr single process");
                } catch (Exception e) {
                }
            }

            if (doWaterMark) {
                // The watermark step gets the source size and the mapped orientation and may
                // return a different bitmap object.
                bitmap2 = BitmapSaver.addWatermark(bitmap2, sourceWidth, sourceHeight, orientation, this);
            }

            bitmap = bitmap2;

            if (null == bitmap) {
                return;
            }

            String outputPath = PhotoFileUtils.createTempFilePath(getApplicationContext(), ".jpg");

            FileOutputStream outputStream = new FileOutputStream(outputPath);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);

            // The image is written as JPEG at quality 100 through the buffered stream, which is
            // flushed before both streams close; after that the bitmap is recycled and must not be
            // touched.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            outputStream.flush();
            bos.close();
            outputStream.close();
            bitmap.recycle();

            // The finished file replaces the original at inputPath, and that same path is what the
            // scanner is given.
            PhotoFileUtils.moveFile(getBaseContext(), outputPath, inputPath);

            PhotoFileUtils.cleanTempFiles(this);
            // mediaScanner is set only when the feature flag was on in onCreate, so otherwise no
            // scan happens.
            if (mediaScanner != null) {
                mediaScanner.scan(inputPath);
            }


        } catch (Exception e) {
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The service is its own scan callback, and its onFileSaved does nothing.
        if (FeatureFlags.mediaScanEnabled) {
            mediaScanner = new MediaScanner(this, this);
        }
    }

    @Override
    public void onDestroy() {
        if (mediaScanner != null) {
            mediaScanner.release();
            mediaScanner = null;
        }
        if (this.hdrProcessor != null) {
            this.hdrProcessor.release();
        }
        super.onDestroy();
    }
}
