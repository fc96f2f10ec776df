/*
 * One template-switch history step: the sticker resource, background config and layer snapshots
 * before and after.
 */
package quanodor;

import java.util.List;

public class TemplateNode {
    public StickerInfo oldResource, newResource;
    public CutoutItem oldData;
    public CutoutItem newData;
    public List<LayerState> oldLayers, newLayers;

    @Override
    public String toString() {
        // Resources are printed by id only when present; the data and layer lists print through
        // their own toString, or as null when unset.
        StringBuffer sb = new StringBuffer();
        sb.append("\nTemplateNode:");
        if (oldResource != null) {
            sb.append("\n oldResource:");
            sb.append(oldResource.getId());
        }
        if (newResource != null) {
            sb.append("\n newResource:");
            sb.append(newResource.getId());
        }

        sb.append("\n oldData=").append(oldData)
                .append("\n newData=").append(newData)
                .append("\n\n oldLayers=").append(oldLayers)
                .append("\n\n newLayers=").append(newLayers);

        return sb.toString();
    }
}
