/*
 * Snapshot of the background color kept by the edit history, built through create(); its layer id
 * is always -1.
 */
package quanodor;

public class BackgroundLayer extends LayerBase{
    public int color;

    public BackgroundLayer() {
        super(-1);
    }

    public static BackgroundLayer create(int color) {
        BackgroundLayer layer = new BackgroundLayer();
        layer.color = color;
        return layer;
    }

    @Override
    public String toString() {
        return "(background: color=" + color + ")";
    }
}
