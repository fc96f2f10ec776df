package quanodor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL layer renderer (the renderer library is not part of this build and GL does
 * not run under Robolectric). It keeps the renderer's model: a background slot, the layer slots in
 * drawing order and a watermark slot, each a bitmap placed by an NDC quad. Queued operations are
 * applied in order when a frame is drawn (BaseGLSurfaceView draws on the UI thread when asked);
 * an export composites the slots on a Canvas of the surface's size. Adjust, filter, blur and
 * blend parameters are kept on the operations but not rendered.
 */
public class RenderEngine {

    public interface RenderListener {
        void onRequestRender();

        void onFinished(ArrayList<RenderOperation> operations);
    }

    public interface BitmapExportCallback {
        void onFinish(Bitmap bitmap);
    }

    private final LinkedList<RenderOperation> queue = new LinkedList<>();
    private final LayerBitmap background = new LayerBitmap();
    private final LayerBitmap watermark = new LayerBitmap();
    private final List<LayerBitmap> layers = new ArrayList<>();
    private RenderListener renderListener;
    private BitmapExportCallback exportCallback;
    private float[] backgroundColor = {0f, 0f, 0f, 0f};
    private boolean running = true;
    private int width, height;

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public void setBitmapExportCallback(BitmapExportCallback callback) {
        this.exportCallback = callback;
    }

    public void setBackgroundColor(float[] rgba) {
        if (rgba != null && rgba.length >= 4) {
            backgroundColor = rgba.clone();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void enqueue(RenderOperation operation) {
        if (operation != null) {
            queue.add(operation);
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (running && renderListener != null && !queue.isEmpty()) {
            renderListener.onRequestRender();
        }
    }

    public synchronized void release() {
        queue.clear();
        layers.clear();
        background.setBitmap(null);
        watermark.setBitmap(null);
    }

    public LayerBitmap background() {
        return background;
    }

    public List<LayerBitmap> layers() {
        return layers;
    }

    /** Applies the queued operations in order; the surface calls this for each frame. */
    public void drawFrame() {
        if (!running) {
            return;
        }
        ArrayList<RenderOperation> done = new ArrayList<>();
        synchronized (this) {
            while (!queue.isEmpty()) {
                RenderOperation operation = queue.poll();
                apply(operation);
                done.add(operation);
            }
        }
        if (!done.isEmpty() && renderListener != null) {
            renderListener.onFinished(done);
        }
    }

    private void apply(RenderOperation operation) {
        int index = operation.getLayerIndex();
        RenderLayer layer = operation.layer();
        switch (operation.getType()) {
            case Add: {
                LayerBitmap slot = new LayerBitmap();
                update(slot, layer);
                if (index < 0 || index > layers.size()) {
                    layers.add(slot);
                } else {
                    layers.add(index, slot);
                }
                break;
            }
            case Remove:
                if (index >= 0 && index < layers.size()) {
                    layers.remove(index);
                }
                break;
            case Switch: {
                int other = operation.getSwapIndex();
                if (index >= 0 && other >= 0 && index < layers.size() && other < layers.size()) {
                    LayerBitmap slot = layers.get(index);
                    layers.set(index, layers.get(other));
                    layers.set(other, slot);
                }
                break;
            }
            case RemoveAllCommon:
                layers.clear();
                break;
            case Modify: {
                LayerBitmap slot = slotOf(operation);
                if (slot != null) {
                    update(slot, layer);
                }
                break;
            }
            case ExportAllLayers:
                export(composite(true));
                break;
            case ExportAllLayersWithoutWatermark:
                export(composite(false));
                break;
            case ExportOneLayerWithoutWatermark:
                export(index >= 0 && index < layers.size() ? draw(null, layers.get(index)) : null);
                break;
            default:
                break;
        }
    }

    private LayerBitmap slotOf(RenderOperation operation) {
        switch (operation.getTarget()) {
            case Background:
                return background;
            case Watermark:
                return watermark;
            case Magnifier:
                return null;
            default:
                int index = operation.getLayerIndex();
                return index >= 0 && index < layers.size() ? layers.get(index) : null;
        }
    }

    /** Takes the base channel's bitmap, rect and on/off state where the operation sets them. */
    private static void update(LayerBitmap slot, RenderLayer layer) {
        if (layer == null) {
            return;
        }
        slot.setLayerId(layer.getLayerId());
        RenderParams base = layer.getParams().peek("base");
        RenderParams bitmap = base == null ? null : base.peek("bitmap");
        if (bitmap == null) {
            return;
        }
        if (bitmap.has("bitmap")) {
            slot.setBitmap((Bitmap) bitmap.get("bitmap"));
        }
        if (bitmap.has("rect")) {
            slot.setRect((RectQuad) bitmap.get("rect"));
        }
        if (bitmap.has("enabled")) {
            slot.setEnabled((Boolean) bitmap.get("enabled"));
        }
    }

    private void export(Bitmap bitmap) {
        if (exportCallback != null) {
            exportCallback.onFinish(bitmap);
        }
    }

    /** What the surface shows: the background colour, the background, the layers, the watermark. */
    public Bitmap composite(boolean withWatermark) {
        Bitmap out = draw(null, background);
        if (out == null) {
            return null;
        }
        for (LayerBitmap slot : layers) {
            draw(out, slot);
        }
        if (withWatermark) {
            draw(out, watermark);
        }
        return out;
    }

    private Bitmap draw(Bitmap out, LayerBitmap slot) {
        if (out == null) {
            if (width <= 0 || height <= 0) {
                return null;
            }
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            out.eraseColor(Color.argb(Math.round(backgroundColor[3] * 255), Math.round(backgroundColor[0] * 255),
                    Math.round(backgroundColor[1] * 255), Math.round(backgroundColor[2] * 255)));
        }
        Bitmap bitmap = slot.bitmap();
        if (bitmap == null || bitmap.isRecycled() || !slot.isEnabled()) {
            return out;
        }
        Matrix matrix = new Matrix();
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (slot.rect() != null) {
            RectQuad quad = slot.rect().scale(out.getWidth(), out.getHeight());
            float[] src = {0, 0, w, 0, 0, h, w, h};
            float[] dst = {quad.getLeftTop().getX(), quad.getLeftTop().getY(), quad.getRightTop().getX(),
                    quad.getRightTop().getY(), quad.getLeftBottom().getX(), quad.getLeftBottom().getY(),
                    quad.getRightBottom().getX(), quad.getRightBottom().getY()};
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
        } else {
            float scale = Math.min(out.getWidth() / w, out.getHeight() / h);
            matrix.setScale(scale, scale);
            matrix.postTranslate((out.getWidth() - w * scale) / 2f, (out.getHeight() - h * scale) / 2f);
        }
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
