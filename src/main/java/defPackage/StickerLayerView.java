/*
 * Reports geometry changes from the sticker view to two listeners while it draws. Each onDraw
 * compares the display rectangle and each layer's matrix with the copies kept from the last
 * report. Listeners are called only for what differs, so repeated redraws without edits report
 * nothing. Setting a listener clears its cache, so the next draw gives it a full report.
 */
package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import quanodor.MatrixChangeListener;
import quanodor.RenderOperation;

/**
 * The sticker view of edit mode, drawn over the GL layer surface. It tells the surface (through
 * its OnLayerListener and MatrixChangeListener) where each layer and the image now are, and
 * redraws when the surface has applied operations.
 */
public class StickerLayerView extends StickerView {
    private StickerLayerHelper glDataHelper;
    private OnLayerListener onLayerListener;
    private MatrixChangeListener matrixChangeListener;
    /**
     * An identity map matches layers by instance rather than equals; each value is a copy of the
     * matrix last reported for that layer.
     */
    private final Map<ILayer, Matrix> drawnMatrices = new IdentityHashMap<>();
    private final RectF drawnDisplayRect = new RectF();

    public StickerLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGLDataHelper(StickerLayerHelper helper) {
        this.glDataHelper = helper;
    }

    public StickerLayerHelper getGLDataHelper() {
        return glDataHelper;
    }

    public void setOnLayerListener(OnLayerListener listener) {
        this.onLayerListener = listener;
        // With the cache empty, the next draw reports every present layer to the new listener.
        drawnMatrices.clear();
    }

    public void setOnMatrixChangeListener(MatrixChangeListener listener) {
        this.matrixChangeListener = listener;
        // Emptying the stored rectangle lets the next draw report the current one again.
        drawnDisplayRect.setEmpty();
    }

    /** The surface has applied these operations: redraw the handles over it. */
    public void applyLayerStates(ArrayList<RenderOperation> operations) {
        // postInvalidate works from any thread; the redraw it schedules is what sends the reports.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF displayRect = getDisplayRect();
        if (matrixChangeListener != null && displayRect != null && !displayRect.equals(drawnDisplayRect)) {
            drawnDisplayRect.set(displayRect);
            // The listener gets its own copy, so it cannot alter the stored rectangle.
            matrixChangeListener.onMatrixChanged(new RectF(displayRect));
        }
        if (onLayerListener == null) {
            return;
        }
        // A copy of the list lets the background and watermark be added without changing the base
        // class's list.
        List<ILayer> layers = new ArrayList<>(getLayersList());
        ILayer background = getBackgroundLayerMask();
        if (background != null) {
            layers.add(background);
        }
        ILayer watermark = getWatermarkLayer();
        if (watermark != null) {
            layers.add(watermark);
        }
        // Drops the entries of layers that are no longer present, so a layer that is added back is
        // reported afresh.
        drawnMatrices.keySet().retainAll(layers);
        for (ILayer layer : layers) {
            Matrix matrix = layer.getMatrix();
            Matrix drawn = drawnMatrices.get(layer);
            if (matrix != null && !matrix.equals(drawn)) {
                // Keeping a copy holds the reported values; storing the layer's own object would
                // hide any later in-place change to it.
                drawnMatrices.put(layer, new Matrix(matrix));
                onLayerListener.onLayerMatrixChanged(layer, matrix);
            }
        }
    }
}
