/*
 * Hands every camera operation to one of two controllers, CameraController for the camera2 API or
 * Camera1Controller, both built on the single "CameraOpsThread" HandlerThread with the same
 * StateCallback. The useCamera2 flag picks the target for each call. It stays false until
 * selectCamera sets it from supportsCamera2Preview for the chosen camera, so calls made earlier go
 * to Camera1Controller. Camera ids and characteristics are read once in the constructor, keeping
 * the first camera found for each lens facing. getPreviewSize and getPictureSize pick an output
 * size through chooseSize.
 */
package defPackage;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.fennomex.camera.lite.utils.ScreenUtils2;

public class CameraController2 {
    private final Context context;
    private HandlerThread cameraThread;
    private final CameraController camera2;
    private String frontCameraId;
    private String backCameraId;
    private String currentCameraId;
    private boolean useCamera2;
    private final CameraHost host;
    private final Camera1Controller camera1;
    private CameraCharacteristics frontCharacteristics;
    private CameraCharacteristics backCharacteristics;
    private final CameraManager cameraManager;
    /**
     * Last requested mirroring, replayed by selectCamera so it reaches whichever controller is
     * chosen.
     */
    private boolean mirrored;

    CameraController2(Context context, CameraHost host, StateCallback callback) {
        this.context = context;
        cameraThread = new HandlerThread("CameraOpsThread");
        cameraThread.start();
        camera2 = new CameraController(context, cameraThread);
        camera2.setCallback(callback);
        camera1 = new Camera1Controller(cameraThread);
        camera1.setCallback(callback);
        cameraManager = camera2.getCameraManager();
        this.host = host;
        // Runs last because it needs cameraManager, which is taken from camera2.
        enumerateCameras();
    }

    public void resume() {
        if (useCamera2) {
            camera2.startPreview();
        } else {
            camera1.startPreview();
        }
    }

    public void pause() {
        if (useCamera2) {
            camera2.closeCamera();
        } else {
            camera1.closeCamera();
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        if (useCamera2) {
            camera2.setFlashEnabled(mirrored);
        } else {
            camera1.setMirrored(mirrored);
        }
    }

    public void selectCamera(boolean back) {
        CameraCharacteristics characteristics;
        if (back) {
            currentCameraId = backCameraId;
            characteristics = backCharacteristics;
        } else {
            currentCameraId = frontCameraId;
            characteristics = frontCharacteristics;
        }
        // Decided per camera, so switching between front and back can change which controller
        // handles every later call.
        useCamera2 = supportsCamera2Preview(characteristics);
        // Replays the stored mirroring now that useCamera2 points at the controller in use.
        setMirrored(mirrored);
        if (useCamera2) {
            camera2.setMirrored(back);
            camera2.openCamera(currentCameraId, characteristics);
        } else {
            try {
                camera1.selectCamera(back);
                // Camera1 ids are integers; any exception here, including Integer.parseInt failing
                // on a null or non-numeric id, is caught and dropped.
                camera1.openCamera(Integer.parseInt(currentCameraId));
            } catch (Exception ignore) {
            }
        }
    }

    public boolean supportsCamera2Preview(CameraCharacteristics characteristics) {
        // Without characteristics the camera1 path is used.
        if (characteristics == null) {
            return false;
        }
        // LEGACY devices always use the camera1 path.
        int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            return false;
        }
        Point size = ScreenUtils2.getScreenSize();
        // target is the screen's long edge, e.g. 2340 on a 1080 x 2340 display.
        int target = size.x > size.y ? size.x : size.y;
        Size[] previewSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
        boolean foundOne = false;
        // Stops at the first size whose long edge reaches target, so the result is true if any
        // size does: with 1920 x 1080 and 4000 x 3000 offered and target 2340, 1920 fails and 4000
        // passes; an empty array gives false.
        for (Size option : previewSizes) {
            int optionSize = option.getHeight() > option.getWidth() ? option.getHeight() : option.getWidth();
            if (target <= optionSize) {
                foundOne = true;
            } else {
                foundOne = false;
            }
            if (foundOne) {
                break;
            }
        }
        return foundOne;
    }

    public String getCurrentCameraId() {
        // Falls back to frontCameraId and stores it when no camera has been selected yet.
        if (TextUtils.isEmpty(currentCameraId)) {
            currentCameraId = frontCameraId;
        }
        return currentCameraId;
    }

    public CameraCharacteristics getCurrentCharacteristics() {
        // Unlike getCurrentCameraId, this fallback isn't stored.
        if (TextUtils.isEmpty(currentCameraId)) {
            return frontCharacteristics;
        } else {
            return currentCameraId.equals(backCameraId) ? backCharacteristics : frontCharacteristics;
        }
    }

    public boolean isBackCamera() {
        // null means nothing has been selected yet, which is reported as not back.
        if (currentCameraId == null) {
            return false;
        } else {
            return currentCameraId.equals(backCameraId);
        }
    }

    private void enumerateCameras() {
        if (cameraManager == null) {
            return;
        }
        try {
            String[] idList = cameraManager.getCameraIdList();
            // Only the first id for each facing is kept; later cameras with the same facing are
            // skipped.
            if (idList != null && idList.length > 0) {
                for (String id : idList) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                        if (TextUtils.isEmpty(backCameraId)) {
                            backCameraId = id;
                            backCharacteristics = characteristics;
                        }

                    } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        if (TextUtils.isEmpty(frontCameraId)) {
                            frontCameraId = id;
                            currentCameraId = frontCameraId;
                            frontCharacteristics = characteristics;
                        }
                    }
                }
            }
        } catch (CameraAccessException e) {
            // On access failure the ids stay null, so supportsCamera2Preview receives null and
            // selectCamera takes the camera1 path.
            e.printStackTrace();
        }
    }

    public void setPreviewAndPictureSize(Point previewSize, Point pictureSize) {
        if (useCamera2) {
            camera2.setPreviewSize(pictureSize);
            camera2.setPictureSize(previewSize);
        } else {
            // Camera1 sizes go through a read-modify-write of Camera.Parameters; null parameters
            // leave the sizes unchanged.
            Camera.Parameters params = camera1.getParameters();
            if (params == null) {
                return;
            }
            params.setPreviewSize(previewSize.x, previewSize.y);
            params.setPictureSize(pictureSize.x, pictureSize.y);
            camera1.setParameters(params);
        }
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (useCamera2) {
            camera2.setPreviewTexture(surfaceTexture);
        } else {
            camera1.setPreviewTexture(surfaceTexture);
        }
    }

    public void focusAt(int x, int y, Rect previewSize, Rect sensorSize) {
        if (useCamera2) {
            // The camera2 side maps the point with the sensor rect and the current
            // characteristics; camera1 also gets the preview rect.
            camera2.setFocusArea(x, y, sensorSize, getCurrentCharacteristics());
        } else {
            camera1.focusAt(x, y, sensorSize, previewSize);
        }
    }

    public void takePicture() {
        if (useCamera2) {
            camera2.startPreview();
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Display rotation in degrees, which camera1 combines with the camera id to set the
            // JPEG orientation before capture; the id falls back to frontCameraId if none was
            // selected.
            int rotation = getRotationDegrees(windowManager.getDefaultDisplay().getRotation());
            int jpegRotation = camera1.computeJpegOrientation(rotation, Integer.parseInt(getCurrentCameraId()));
            camera1.setRotation(jpegRotation);
            camera1.takePicture();
        }
    }

    public void setPictureCallback(PictureCallback pictureCallback) {
        if (useCamera2) {
            camera2.takePicture(pictureCallback);
        } else {
            camera1.setPictureCallback(pictureCallback);
        }
    }

    public int getSensorOrientation() {
        // The characteristic is unboxed to int, so this needs non-null current characteristics.
        return getCurrentCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    public Size getPreviewSize(Size target, double aspectRatio) {
        Size[] outputSizes;
        // With forPicture false, chooseSize allows heights up to twice the target's short edge.
        boolean forPicture = false;
        if (useCamera2) {
            outputSizes = getCurrentCharacteristics().get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
        } else {
            outputSizes = camera1.getPreviewSizes();
        }
        return chooseSize(outputSizes, target, aspectRatio, forPicture);
    }

    public Size getPictureSize(Size target, double aspectRatio) {
        Size[] outputSizes;
        // With forPicture true, heights are limited to 1.5 times the short edge.
        boolean forPicture = true;
        if (useCamera2) {
            outputSizes = getCurrentCharacteristics().get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
        } else {
            outputSizes = camera1.getPictureSizes();
        }

        return chooseSize(outputSizes, target, aspectRatio, forPicture);
    }

    // Tries matching aspect ratio within the height range first, then any ratio within the range,
    // then any size at least as tall as the target's short edge.
    private Size chooseSize(Size[] outputSizes, Size targetSize, double targetAspectRatio, boolean forPicture) {
        if (outputSizes == null) {
            return null;
        }
        // For a 1080 x 1920 target the short edge is 1080, so preview heights may range over
        // 1080..2160 and picture heights over 1080..1620.
        int targetShortEdge = Math.min(targetSize.getWidth(), targetSize.getHeight());
        float lowerMultiple = 2.0f;
        if (forPicture) {
            lowerMultiple = 1.5f;
        }
        double bestAspectRatioDistance = Double.MAX_VALUE;
        Size bestSize = null;
        for (Size option : outputSizes) {
            double aspectRatio = (double) option.getWidth() / option.getHeight();
            double aspectRatioDistance = aspectRatio - targetAspectRatio;
            // A 0.01 tolerance: a 16:9 target is about 1.7778, so 1920 x 1080 passes and 4:3
            // (1.3333) is skipped in this pass.
            if (Math.abs(aspectRatioDistance) > 0.01f) {
                continue;
            }
            int height = option.getHeight();
            if (height < targetShortEdge|| height > targetShortEdge * lowerMultiple) {
                continue;
            }
            // At equal distance the taller size wins: for a 16:9 preview offering 1920 x 1080 and
            // 3840 x 2160 (both distance 0), 3840 x 2160 wins because 2160 ≤ 2160; for a picture
            // its height exceeds 1620, so 1920 x 1080 stays.
            if (Math.abs(aspectRatioDistance) < bestAspectRatioDistance) {
                bestAspectRatioDistance = Math.abs(aspectRatioDistance);
                bestSize = option;
            } else if (Math.abs(aspectRatioDistance) == bestAspectRatioDistance && bestSize.getHeight() < option.getHeight()) {
                bestAspectRatioDistance = Math.abs(aspectRatioDistance);
                bestSize = option;
            }
        }
        // The second pass drops the ratio tolerance but keeps the height range, taking the closest
        // ratio.
        if (bestSize == null) {
            bestAspectRatioDistance = Double.MAX_VALUE;
            for (Size option : outputSizes) {
                int height = option.getHeight();
                if (height > targetShortEdge * lowerMultiple || height < targetShortEdge) {
                    continue;
                }
                double aspectRatio = (double) option.getWidth() / option.getHeight();
                double aspectRatioDistance = aspectRatio - targetAspectRatio;
                if (Math.abs(aspectRatioDistance) < bestAspectRatioDistance) {
                    bestAspectRatioDistance = Math.abs(aspectRatioDistance);
                    bestSize = option;
                } else if (Math.abs(aspectRatioDistance) == bestAspectRatioDistance && bestSize.getHeight() < option.getHeight()) {
                    bestAspectRatioDistance = Math.abs(aspectRatioDistance);
                    bestSize = option;
                }
            }
        }
        // The third pass also drops the upper height limit.
        if (bestSize == null) {
            bestAspectRatioDistance = Double.MAX_VALUE;
            for (Size option : outputSizes) {
                if (option.getHeight() < targetShortEdge) {
                    continue;
                }
                double aspectRatio = (double) option.getWidth() / option.getHeight();
                double aspectRatioDistance = aspectRatio - targetAspectRatio;
                if (Math.abs(aspectRatioDistance) < bestAspectRatioDistance) {
                    bestAspectRatioDistance = Math.abs(aspectRatioDistance);
                    bestSize = option;
                } else if (Math.abs(aspectRatioDistance) == bestAspectRatioDistance && bestSize.getHeight() < option.getHeight()) {
                    bestAspectRatioDistance = Math.abs(aspectRatioDistance);
                    bestSize = option;
                }
            }
        }
        // When no size reaches the short edge, the first listed size is returned.
        if (bestSize == null) {
            return outputSizes[0];
        }
        return bestSize;
    }

    public void release() {
        // camera2 releases its handlers and camera1 closes its camera.
        camera2.releaseHandlers();
        camera1.closeCamera();
    }

    public int getRotationDegrees(int rotation) {
        int degrees = 0;
        // Values other than the four Surface rotation constants return 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * Passed to both controllers in the constructor.
     */
    public interface StateCallback {
        void onOpened();

        void onClosed();
    }

    public interface PictureCallback {
        void onCaptureStarted();

        void onPictureTaken(byte[] data);
    }

    /**
     * Held in host; it declares no methods.
     */
    public interface CameraHost {

    }
}
