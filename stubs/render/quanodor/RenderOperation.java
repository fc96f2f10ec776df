package quanodor;

import android.graphics.Matrix;

/**
 * Stand-in for the GL renderer's queued edit: what to do (type), where (a layer index or a target
 * slot), the layer's parameters and the per-channel flags saying which of them changed.
 */
public class RenderOperation {
    private OperationType type = OperationType.Modify;
    private LayerTarget target = LayerTarget.Layer;
    private int layerIndex = -1;
    private int swapIndex = -1;
    private RenderLayer layer;
    private Matrix matrix;
    private final RenderParams flags = new RenderParams();

    public void setType(OperationType type) {
        this.type = type;
    }

    public void setOperationType(OperationType type) {
        this.type = type;
    }

    public OperationType getType() {
        return type;
    }

    public void setTarget(LayerTarget target) {
        this.target = target;
    }

    public LayerTarget getTarget() {
        return target;
    }

    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setSwapIndex(int index) {
        this.swapIndex = index;
    }

    public int getSwapIndex() {
        return swapIndex;
    }

    public void setLayer(RenderLayer layer) {
        this.layer = layer;
    }

    public RenderLayer layer() {
        return layer;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public RenderParams ops() {
        return flags;
    }

    public RenderParams getFlags() {
        return flags;
    }

    public String describe() {
        return type + " " + target + " index=" + layerIndex + " " + layer;
    }
}
