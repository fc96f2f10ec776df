/*
 * Holds one sticker entry for display, including its title, thumbnail, position and visibility,
 * the sticker data built from community content, and the conditions that decide whether it is
 * unlocked.
 */
package quanodor;

import android.graphics.Bitmap;

import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.reuse.StickerProp;

import java.util.List;

public class StickerItem {
    public boolean visible = false;
    public String title;
    public Bitmap thumbnail;
    public StickerInfo sticker;
    public CommunityContent communityContent;
    public EditSnapshot unlockCondition;
    public List<StickerProp> props;
    public String extraId;
    public int position = 0;
    /** The local template the item was saved as, and its picture without the watermark (for publishing). */
    public LocalTemplateBean template;
    public String noWatermarkImagePath;

    /**
     * Locked if an unlock condition is set and invalid, or if any prop is invalid; a null
     * condition and a null or empty prop list leave it unlocked.
     */
    public boolean isUnlocked() {
        if (unlockCondition != null && !unlockCondition.isValid()) {
            return false;
        }
        if (props != null) {
            for (StickerProp prop : props) {
                if (!prop.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public java.lang.String toString() {
        return super.toString();
    }

    /**
     * A null content is ignored and leaves the current content and sticker in place; otherwise the
     * sticker is rebuilt from the new content.
     */
    public void setContent(CommunityContent content) {
        if (content == null) {
            return;
        }
        this.communityContent = content;
        this.sticker = buildSticker(content);
    }

    /**
     * Maps the resource id, data type, origin description and zip URL into a NORMAL sticker; every
     * other field gets a zero, empty or false value.
     */
    private StickerInfo buildSticker(CommunityContent content) {
        String sticker = content.getResourceId();
        int stickerType = content.getDataType();
        String displayName = content.getOriginDesc();
        String downloadUrl = content.getMomentZipUrl();
        return new StickerInfo(sticker, 0, "", stickerType, "", "", displayName, downloadUrl, "", false, "",MaterialType.NORMAL,0);
    }
}
