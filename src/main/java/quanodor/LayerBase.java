/*
 * Common base for layer snapshots, carrying an immutable layer id.
 */
package quanodor;

public abstract class LayerBase {

    public final int layerId;

    protected LayerBase(int layerId) {
        this.layerId = layerId;
    }
}
