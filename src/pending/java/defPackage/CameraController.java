/*
 * Runs a camera2 device for preview and JPEG still capture, with camera work posted to the looper
 * of the HandlerThread passed in. setPreviewSize must come before setPreviewTexture, which builds
 * a JPEG ImageReader of that size and queues session creation for the preview and reader surfaces.
 * A session needs both the device and the surface list, so it is attempted from configureSurfaces
 * and again from onOpened, and the later of the two succeeds. takePicture arms a capture that
 * fires from the repeating preview callback when focus allows it, or from a handler message 1300
 * ms later. The bytes come back through the reader's listener to the PictureListener. closeCamera
 * blocks its caller until the device reports closed or 2 s pass.
 */
package defPackage;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.fennomex.camera.lite.utils.ScreenUtils2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class CameraController {

    /**
     * These are the two states of the focus check in captureCallback; STATE_LOCKED is the one that
     * leads to a still capture.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_LOCKED = 4;
    private final int cameraState;
    /**
     * This is written into the still request as a byte; 95 fits in a byte unchanged.
     */
    private Integer jpegQuality = 95;

    private CameraCaptureSession captureSession;
    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCharacteristics characteristics;
    private Point previewSize;
    private Surface previewSurface;
    private List<Surface> surfaces;
    private Handler backgroundHandler;
    /**
     * The session-ready callback is posted here so that listeners run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * closeCamera closes this lock and waits on it, and onClosed opens it again.
     */
    private final ConditionVariable closeLock = new ConditionVariable();

    /**
     * The listener is registered with backgroundHandler, so onImageAvailable runs on the camera
     * thread.
     */
    private final ImageReader.OnImageAvailableListener imageListener = this::onImageAvailable;

    private CameraCallbacks.SessionListener callback;

    private CaptureRequest.Builder previewRequestBuilder;
    private Point pictureSize;
    private CameraCallbacks.PictureListener pictureCallback;
    private ImageReader imageReader;
    private boolean flashEnabled;

    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            CameraController.this.cameraDevice = cameraDevice;
            // If no surfaces have been given yet, this returns at once, and the session is created
            // later by configureSurfaces.
            recreateSession();

            // openCamera reads this flag: while it is true but no device is set, an open is
            // retried every 100 ms.
            cameraOpened = true;
            if (callback != null) {
                callback.onCameraOpened();
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            cameraOpened = false;
            // This wakes the thread blocked in closeCamera.
            closeLock.open();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            cameraOpened = false;
            // The device is closed and dropped here, so a later openCamera goes through
            // cameraManager.openCamera again.
            device.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            cameraOpened = false;
            device.close();
            cameraDevice = null;
        }
    };

    private final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(final CameraCaptureSession cameraCaptureSession) {
            captureSession = cameraCaptureSession;
            // Posted to the main thread. The device is checked there again because closeRunnable
            // may have cleared it in between.
            mainHandler.post(() -> notifySessionReady(cameraCaptureSession));
        }

        private void notifySessionReady(final CameraCaptureSession cameraCaptureSession) {
            if (cameraDevice == null) {
                return;
            }

            if (callback != null) {
                callback.onSessionConfigured();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            // A failed configuration drops the device, so the next openCamera opens it anew.
            cameraDevice.close();
            cameraDevice = null;
        }
    };

    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs on the camera thread after any work already queued there. Clearing
            // surfaces means a reopened device gets no session until setPreviewTexture or
            // configureSurfaces supplies them again.
            if (cameraDevice != null) {
                cameraDevice.close();
            }
            cameraDevice = null;
            captureSession = null;
            surfaces = null;
        }
    };

    public CameraController(Context context, HandlerThread handlerThread) {
        cameraState = 0;

        cameraManager = (CameraManager) context.getSystemService( Context.CAMERA_SERVICE );

        // Message 0 is the delayed fallback capture that takePicture schedules.
        backgroundHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 0) {
                    captureStillPicture();
                }
            }
        };
    }

    public void setCallback(CameraCallbacks.SessionListener cb) {
        this.callback = cb;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void takePicture(CameraCallbacks.PictureListener pictureListener) {
        pictureCallback = pictureListener;
        // The flag is read by captureCallback on each completed frame, and the message fires after
        // 1300 ms. captureStillPicture removes the message and clears the flag, so only the first
        // of the two paths captures.
        captureRequested = true;
        backgroundHandler.sendEmptyMessageDelayed(0, 1300);
    }

    private void onImageAvailable(ImageReader reader) {
        Image acquiredImage = reader.acquireNextImage();
        if (acquiredImage == null) {
            return;
        }

        Image.Plane[] planes = acquiredImage.getPlanes();
        // A JPEG image carries the whole encoded file in its single plane.
        Image.Plane plane = planes[0];
        ByteBuffer buffer = plane.getBuffer();

        if (buffer != null) {
            // The buffer's remaining bytes are copied into a new array, so the callback keeps its
            // data after the image is closed below.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            if (pictureCallback != null) {
                pictureCallback.onPictureTaken(bytes);
            }
        }
        // The reader was created with room for 3 images, and each image must be closed before more
        // can be acquired.
        acquiredImage.close();
    }

    public CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException {
        if (cameraDevice == null) {
            // The method returns null instead of throwing when no device is open, and every caller
            // shown checks for that.
            return null;
        }
        return cameraDevice.createCaptureRequest(templateType);
    }

    public void configureSurfaces(final List<Surface> surfaces) {
        // Posting to the camera thread keeps session creation in order with the open and close
        // work queued there.
        backgroundHandler.post(() -> createSession(surfaces));
    }

    private void createSession(List surfaces) {
        // The list is kept even when no device is open yet, so onOpened can build the session from
        // it.
        this.surfaces = surfaces;
        if (cameraDevice == null || this.surfaces == null) {
            return;
        }

        try {
            cameraDevice.createCaptureSession(this.surfaces, sessionStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    private void recreateSession() {
        if (cameraDevice == null || surfaces == null) {
            return;
        }

        try {
            cameraDevice.createCaptureSession(surfaces, sessionStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    public void openCamera(final String cameraId, final CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        // There are three cases. If a device is already open, preview starts and listeners are
        // told straight away. If the flag says a device is open but none is set, the call is
        // retried. Otherwise an asynchronous open is queued, and the open result arrives through
        // cameraStateCallback.
        if (cameraDevice != null) {
            startPreview();
            if (callback != null) {
                callback.onCameraOpened();
            }
        } else if (cameraOpened) {
            // The previous device is still closing; try again shortly.
            backgroundHandler.postDelayed(() -> retryOpenCamera(cameraId, characteristics), 100);
        } else {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A CameraAccessException here is swallowed, which leaves cameraDevice
                        // null and fires no callback.
                        cameraManager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
                    } catch (CameraAccessException ignored) {
                    }
                }
            });
        }
    }

    private void retryOpenCamera(String cameraId, CameraCharacteristics characteristics) {
        openCamera(cameraId, characteristics);
    }

    public void setPreviewTexture(SurfaceTexture previewTexture) {
        previewSurface = new Surface(previewTexture);
        // The reader uses the preview size, not pictureSize, and holds at most 3 images.
        imageReader = ImageReader.newInstance(previewSize.x, previewSize.y, ImageFormat.JPEG, 3);
        imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);

        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(previewSurface);
        surfaces.add(imageReader.getSurface());
        configureSurfaces(surfaces);
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    public void setPictureSize(Point pictureSize) {
        this.pictureSize = pictureSize;
    }

    private int focusState;
    private Integer aeMode = null;
    private boolean focusing;
    private boolean captureRequested;
    /**
     * This is the reset value for frameCounter, which counts down once per completed frame while a
     * capture is requested.
     */
    private int maxSkipFrames = 10;
    private int frameCounter = maxSkipFrames;
    private boolean cameraOpened;

    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            int afState;
            Integer aeState;
            aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Every AF state other than passive scan, such as focused or locked, sets focusing to
            // true.
            if (afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                focusing = true;
            } else {
                focusing = false;
            }
            // Only a frame reached while a capture is requested and the AF state is not a passive
            // scan can reach the capture branch.
            if (focusing && captureRequested) {
                focusState = STATE_LOCKED;
            } else {
                focusState = STATE_PREVIEW;
            }

            switch (focusState) {
                case STATE_PREVIEW:
                    // Without a settled focus, the picture is still taken after a number of frames.
                    if (captureRequested) {
                        // When the counter reaches 0, it is reset to maxSkipFrames; each new frame
                        // then chooses focusState again from focusing and captureRequested.
                        if (frameCounter > 0) {
                            --frameCounter;
                        } else {
                            focusState = STATE_LOCKED;
                            frameCounter = maxSkipFrames;
                        }
                    }
                    break;
                case STATE_LOCKED:
                    // lastFocusTime is 0 by default as a field, so the first locked frame captures
                    // at once, and later ones need 1300 ms since the previous capture.
                    if (lastFocusTime == -1 || System.currentTimeMillis() - lastFocusTime >= 1300) {
                        focusState = STATE_PREVIEW;
                        captureStillPicture();
                        lastFocusTime = System.currentTimeMillis();
                    }
                    break;
            }
        }
    };

    private RectF sensorRect;
    private Matrix focusMatrix;
    private int focusX;
    private int focusY;
    private Rect activeRect;
    private Rect viewRect;
    private Rect cropRegion = null;
    private Rect meteringRect = null;
    private boolean mirrored = false;
    private long lastFocusTime;

    /**
     * This runs on the camera thread, from the handler message or from captureCallback. The
     * request it builds targets only the reader surface, so its image reaches onImageAvailable.
     */
    private void captureStillPicture() {
        if (pictureCallback != null) {
            pictureCallback.onCaptureStarted();
        }

        CaptureRequest.Builder captureRequestBuilder = null;
        try {
            captureRequestBuilder =
                    createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            if (captureRequestBuilder == null) {
                captureRequested = false;
                return;
            }

            captureRequestBuilder.addTarget(imageReader.getSurface());
            captureRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            captureRequestBuilder.set(CaptureRequest.JPEG_QUALITY, jpegQuality.byteValue());

            int flashOn = CaptureRequest.FLASH_MODE_OFF;
            // TORCH is set on this request only when flash is enabled and the characteristics
            // report a flash unit.
            if (flashEnabled && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                flashOn = CaptureRequest.FLASH_MODE_TORCH;
            }
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, flashOn);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // The request is given captureCallback, so its completion runs the focus check once more,
        // with captureRequested by then false.
        CaptureRequest build = captureRequestBuilder.build();
        capture(build, captureCallback);

        // This cancels the pending fallback message, so one takePicture yields one capture.
        backgroundHandler.removeMessages(0);
        captureRequested = false;
        // Preview stops repeating after a capture and stays stopped until startPreview is called
        // again.
        stopRepeating();
    }

    public void capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        // Without a session the request is dropped silently.
        if (captureSession == null) {
            return;
        }
        try {
            captureSession.capture(request, listener, backgroundHandler);
        } catch (Exception ignored) {
        }
    }

    /**
     * The method builds a preview request, applies the focus settings through triggerAutoFocus,
     * and submits it as the repeating request. It is called by openCamera when a device is already
     * open.
     */
    public void startPreview() {
        try {
            previewRequestBuilder = createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (previewRequestBuilder == null) {
                return;
            }

            triggerAutoFocus();

            if (previewSurface != null) {
                previewRequestBuilder.addTarget(previewSurface);
            }



            startRepeating(previewRequestBuilder.build(), captureCallback);

            // The builder is reset only after the repeating request was built from it. The
            // submitted request keeps the START trigger, and later builds from
            // previewRequestBuilder do not.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFocusArea(int x, int y, Rect view, CameraCharacteristics characteristics) {
        this.focusX = x;
        this.focusY = y;

        this.viewRect = view;
        // The view and active rectangles are the same object here. The transform is built from a
        // new RectF, because buildTransform rewrites the rectangle it is given.
        this.activeRect = view;
        updateTransform(characteristics, new RectF(this.activeRect));
    }

    public boolean triggerAutoFocus() {
        if (previewRequestBuilder == null) {
            return false;
        }

        // When the builder has no crop region, the full active array is used instead.
        cropRegion =  previewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        if (cropRegion == null) {
            cropRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        // viewRect and activeRect stay null until setFocusArea is called, so until then focus is
        // continuous and no region or trigger is set.
        if (viewRect == null || activeRect == null || cropRegion == null) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            return false;
        }

        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_AUTO);

        Rect meteringRect = computeMeteringRect();
        previewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_REGIONS,
                new MeteringRectangle[] { new MeteringRectangle(meteringRect,
                        MeteringRectangle.METERING_WEIGHT_MAX) });

        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        return true;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * The metering square has a side of activeRect.width()/5, so it is 200 px for a 1000 px wide
     * view. It starts at (focusX-100, focusY-100), which goes to ScreenUtils2.clamp with the
     * bounds activeRect.left..right-200 and activeRect.top..bottom-200. The result is then mapped
     * into sensor coordinates by focusMatrix.
     */
    private Rect computeMeteringRect() {
        final int focusCircleSize = 5;
        final int meteringAreaSize = activeRect.width() / focusCircleSize;
        final int halfTouchWidth = meteringAreaSize / 2;
        final int halfTouchHeight = meteringAreaSize / 2;

        int centeredLeft = focusX - halfTouchWidth;
        int left = ScreenUtils2.clamp(centeredLeft, activeRect.left,
                activeRect.right - meteringAreaSize);

        int centeredTop = focusY - halfTouchHeight;
        int top = ScreenUtils2.clamp(centeredTop, activeRect.top,
                activeRect.bottom - meteringAreaSize);

        RectF meteringRegion = new RectF(left, top, left + meteringAreaSize,
                top + meteringAreaSize);
        RectF transformedRegion = transformRect(meteringRegion);

        return toRect(transformedRegion);
    }

    public void updateTransform(final CameraCharacteristics characteristics, RectF viewRect) {
        Rect activeArraySize =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation == null) {
            // If the characteristics give no orientation, 90 degrees is assumed.
            sensorOrientation = 90;
        }
        // sensorRect is the target rectangle for buildTransform and must be set before it runs.
        sensorRect = new RectF(activeArraySize);

        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean facingFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;

        focusMatrix = buildTransform(facingFront, sensorOrientation, viewRect);
    }

    // Maps view coordinates onto the sensor's active array.
    private Matrix buildTransform(boolean facingFront, int sensorOrientation,
                                 RectF viewRect) {
        Matrix matrix = new Matrix();

        // The front camera is mirrored horizontally before rotating, so view x grows in the
        // opposite direction on the sensor.
        matrix.setScale(facingFront ? -1 : 1, 1);
        matrix.postRotate(-sensorOrientation);

        // mapRect overwrites viewRect with its rotated bounds. At 90 degrees, a 1080x1920 view
        // becomes x 0..1920 and y -1080..0.
        matrix.mapRect(viewRect);

        Matrix transform = new Matrix();
        transform.setRectToRect(viewRect, sensorRect, Matrix.ScaleToFit.FILL);

        // setConcat(transform, matrix) applies the mirror and rotation first and then the fit onto
        // sensorRect, so one matrix maps view points to sensor points.
        matrix.setConcat(transform, matrix);

        return matrix;
    }

    /**
     * focusMatrix must already be built by updateTransform; the input rectangle is left unchanged.
     */
    public RectF transformRect(RectF rect) {
        RectF mappedRect = new RectF();

        focusMatrix.mapRect(mappedRect, rect);

        return mappedRect;
    }

    private Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        // Each edge is rounded on its own, so 10.5 becomes 11 and 10.4 becomes 10.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);

        return rect;
    }

    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
    }

    public void startRepeating(final CaptureRequest request,
                               final CameraCaptureSession.CaptureCallback listener) {
        // The session is checked when the call is made, but the request is submitted later on the
        // camera thread.
        if (captureSession == null) {
            return;
        }
        backgroundHandler.post(() -> setRepeatingOnHandler(request, listener));
    }

    private void setRepeatingOnHandler(CaptureRequest request,
                               CameraCaptureSession.CaptureCallback listener) {
        try {
            captureSession.setRepeatingRequest(request, listener, backgroundHandler);
        } catch (Exception ignored) {
        }
    }

    public void closeCamera() {
        // The lock is closed before posting, so only the onClosed that follows this call can
        // release the wait. If no device is open, onClosed does not fire and the wait lasts the
        // full 2000 ms.
        closeLock.close();
        backgroundHandler.post(closeRunnable);

        // This must not be called on the camera thread: blocking there would keep closeRunnable
        // from running until the timeout.
        final boolean closeSuccess = closeLock.block(2000);
        if (!closeSuccess) {
            Log.e("Camera2Api", "Timeout closing camera");
        }
    }

    public void stopRepeating() {
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseHandlers() {
        if (backgroundHandler != null) {
            // Both handlers are nulled here, so this must be the last call, because most methods
            // above post to backgroundHandler.
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }
}
