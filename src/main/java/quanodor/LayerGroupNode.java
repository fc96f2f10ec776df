/*
 * One group history step: layer nodes, plus background data before and after when set.
 */
package quanodor;

import java.util.List;

public class LayerGroupNode {
    public List<LayerNode> layers;
    public CutoutItem backgroundData;
    public CutoutItem newBackgroundData;

    @Override
    public String toString() {
        return super.toString();
    }
}
