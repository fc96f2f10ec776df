package quanodor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

/**
 * STAND-IN for the phone's camera hardware, which this build has no driver for (a device; GL
 * preview and camera sensors do not run under Robolectric). It opens a front or back camera,
 * keeps flash, zoom and exposure, and takes a picture the way an emulator's virtual camera does:
 * a plain scene (a sky-to-ground gradient, brighter or darker with the exposure; the front camera
 * faces the user, so its scene has a face-like shape in the middle: a skin-toned oval with eyes and
 * a mouth) drawn at the asked size and handed on as JPEG bytes on the main thread. There is no live
 * preview frame.
 */
public class CameraHardware {

    public interface PictureCallback {
        /** jpeg: the picture; orientation: the sensor's rotation in degrees (0 here). */
        void onPictureTaken(byte[] jpeg, int orientation);
    }

    private final boolean front;
    private boolean previewing;
    private boolean released;
    private int flashMode;
    private float zoom = 1f;
    private float exposure;

    private CameraHardware(boolean front) {
        this.front = front;
    }

    public static int getNumberOfCameras() {
        return 2;
    }

    public static CameraHardware open(boolean front) {
        return new CameraHardware(front);
    }

    public boolean isFront() {
        return front;
    }

    public void startPreview() {
        if (!released) previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void release() {
        previewing = false;
        released = true;
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(1f, zoom);
    }

    public float getZoom() {
        return zoom;
    }

    /** -0.5 .. 0.5, 0 is neutral. */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void takePicture(final int width, final int height, final PictureCallback callback) {
        if (released || !previewing) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int shift = (int) (exposure * 160);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, shade(0xFF87CEEB, shift), shade(0xFF3C8D2F, shift),
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        if (front) {
            float cx = width / 2f, cy = height / 2f, rx = width * 0.22f, ry = Math.min(height * 0.3f, rx * 1.35f);
            Paint face = new Paint(Paint.ANTI_ALIAS_FLAG);
            face.setColor(shade(0xFFE0AC89, shift));
            canvas.drawOval(cx - rx, cy - ry, cx + rx, cy + ry, face);
            face.setColor(0xFF3B2A20);
            canvas.drawCircle(cx - rx * 0.4f, cy - ry * 0.2f, rx * 0.1f, face);
            canvas.drawCircle(cx + rx * 0.4f, cy - ry * 0.2f, rx * 0.1f, face);
            face.setColor(0xFFA0404A);
            canvas.drawOval(cx - rx * 0.35f, cy + ry * 0.4f, cx + rx * 0.35f, cy + ry * 0.55f, face);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        final byte[] jpeg = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(() -> callback.onPictureTaken(jpeg, 0));
    }

    private static int shade(int color, int shift) {
        return Color.rgb(clamp(Color.red(color) + shift), clamp(Color.green(color) + shift), clamp(Color.blue(color) + shift));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
