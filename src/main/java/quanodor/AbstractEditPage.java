/*
 * Serves as the base for edit pages that share an EditSnapshot and a cache of StickerInfo keyed by
 * id, and decides whether the current edit uses paid content that is still locked. cacheResource
 * fills resourceCache, and isResourceLocked reads it for the background and for each layer group.
 * isFilterLocked checks the snapshot's filter and each layer's filter against FilterManager or
 * EffectFactory. The other helpers sort layers into statistics categories, pass events to
 * EventReporter, save a bitmap and open the share page with it, and delay showing an ItemView
 * until its container has a real size. Subclasses provide isCutoutPage and getStickerView2.
 */
package quanodor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.base.camera.lite.business.view.EffectFactory;
import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;

import defPackage.CutoutEditCanvasView;
import defPackage.SnsShareActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEditPage<T> extends BasePanel<T> {
    /**
     * isResourceLocked reads this snapshot: a set visible flag alone makes the edit count as
     * locked, and its filter is checked for payment.
     */
    public EditSnapshot editState = new EditSnapshot();
    /**
     * Filled only through cacheResource, so every key is a non-empty sticker id; caching a second
     * sticker with the same id replaces the first.
     */
    protected Map<String, StickerInfo> resourceCache = new HashMap<>();

    /**
     * Checks if a watermark layer exists and is not selected
     *
     * @param stickerView The sticker canvas view containing the watermark layer
     * @return true if watermark exists and is not selected
     */
    protected boolean isWatermarkLocked(CutoutEditCanvasView stickerView) {
        // A missing watermark layer gives false, and so does a selected one.
        ILayer watermarkLayer = stickerView.getStickerView().getWatermarkLayer();
        return watermarkLayer != null && !watermarkLayer.selected;
    }

    /**
     * Saves the bitmap and launches the next page with it
     */
    protected void openCutoutPage(Bitmap bitmap, Activity activity, int galleryStyle) {
        // The third argument is the negation of isCutoutPage, so cutout pages and other pages save
        // differently; the returned path is what the share page opens.
        String imagePath = ImageSaver.saveTempBitmap(activity, bitmap, !isCutoutPage());
        // extraArg2 falls back to an empty string when there is no statistic, and the statistic
        // itself is forwarded only when galleryStyle is 6, otherwise null.
        SnsShareActivity.Builder.create("cutout_edit_page")
                .setShareStyle(1)
                .setShareAppNum(3)
                .setAddWatermark(false)
                .setUiStyle(1)
                .setExtraArg2(statistic == null ? "" : statistic.extraArg2)
                .setStatistic(galleryStyle == 6 ? statistic : null)
                .setImagePath(imagePath)
                .startActivity(activity);
    }

    /**
     * Matches layer type to statistics category string for event tracking
     *
     * @param layer The layer to categorize
     * @return Category string (sticker, text, watermark, status, forground,
     * null)
     */
    protected String getLayerStatType(ILayer layer) {
        // A null layer gives null rather than a category string.
        if (layer == null) {
            return null;
        }
        BackgroundLayerElement layerTarget = layer.getTarget();
        // "forground" is the fallback for a layer without a target and for any target type not
        // listed below, for example type 1.
        String type = "forground";
        if (layerTarget != null) {
            switch (layerTarget.type) {
                case 0:
                    type = "sticker";
                    break;
                case 2:
                    type = "status";
                    break;
                case 3:
                    type = "text";
                    break;
                case 8:
                    type = "watermark";
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Reports a simple event to the statistics system
     */
    protected void reportEvent(String category, String tab, String eventId, String al) {
        // Differs from reportEventWithExtra only in passing null as the final label.
        EventReporter.reportCategoryId(category, tab, eventId, al, null);
    }

    /**
     * Reports event with extra label
     */
    protected void reportEventWithExtra(String category, String tab, String eventId, String al, String extraLabel) {
        EventReporter.reportCategoryId(category, tab, eventId, al, extraLabel);
    }

    /**
     * Reports event with multiple parameters
     */
    protected void reportDetailEvent(String category, String tab, String eventId, String al,
                                    String value, String imageId, String ct) {
        // value and imageId fill the seventh and eighth slots of reportCategoryFlag and ct the
        // last one; the remaining slots stay null.
        EventReporter.reportCategoryFlag(category, tab, eventId, al, null, null, value, imageId, null, ct);
    }

    /**
     * Reports full event with all parameters
     */
    protected void reportFullEvent(String category, String tab, String eventId, String al,
                                  String imageId, String ct, String f, String value, String sourcePage) {
        // The slot order differs from reportDetailEvent: value goes fifth, imageId and ct seventh
        // and eighth, sourcePage ninth and f last.
        EventReporter.reportCategoryFlag(category, tab, eventId, al, value, null, imageId, ct, sourcePage, f);
    }

    /**
     * Checks if any resource used in the edit is locked
     */
    protected boolean isResourceLocked(List<ILayer> layers, String backgroundId, StickerInfo backgroundSticker) {
        // A user with the right, or a set save flag, skips every later check, so nothing counts as
        // locked.
        if (UserRightsManager.hasRight()) {
            return false;
        }
        if (SaveFlags.Companion.getSaveFlag()) {
            return false;
        }
        // The passed backgroundSticker is consulted only when the cache has no entry for
        // backgroundId or that entry is unlocked.
        StickerInfo item = resourceCache.get(backgroundId);
        if (item != null && !item.isUnlocked()) {
            return true;
        } else if (backgroundSticker != null && !backgroundSticker.isUnlocked()
                && !ResourceLockHelperKt.isResourceLocked(backgroundSticker.getId())) {
            return true;
        }
        // A visible snapshot counts as locked even if no resource is paid.
        if (editState.visible) {
            return true;
        }
        if (isFilterLocked(editState.filter)) {
            return true;
        }
        // Only LayerGroup layers with a target are examined, and the first locked cache entry,
        // paid filter or customized target ends the search with true; an empty list falls through
        // to false.
        for (ILayer layer : layers) {
            if (!(layer instanceof LayerGroup)) {
                continue;
            }
            BackgroundLayerElement layerTarget = layer.getTarget();
            if (layerTarget == null) {
                continue;
            }
            StickerInfo info = resourceCache.get(layerTarget.id);
            if (info != null && !info.isUnlocked()) {
                return true;
            }
            if (layerTarget.filterItem != null && isFilterLocked(layerTarget.filterItem)) {
                return true;
            }
            if (layerTarget.isCustomized) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 is looked up as a filter in FilterManager, and every other type is resolved as an
     * effect through EffectFactory; a null item or a failed lookup gives false.
     */
    private boolean isFilterLocked(FilterItem filterItem) {
        if (filterItem == null) {
            return false;
        }
        int resourceId = filterItem.id;
        if (filterItem.type == 0) {
            Filter filter = FilterManager.INSTANCE.findFilter(resourceId);
            if (filter != null && filter.isPayed) {
                return true;
            }
        } else {
            EffectBean effect = EffectFactory.getEffect(CameraApp.getGlobalContext(), resourceId);
            return effect != null && effect.isPayed;
        }
        return false;
    }

    public void reportPageShow() {
        // A "gallery_page" source is reported as "cutout_cut_page", any other source is passed
        // through, and every statistic field becomes null when statistic is null.
        EventReporter.recordDetailed(
                "cutout_edit_page",
                "gallery_page".equals(statistic == null ? null : statistic.source)
                        ? "cutout_cut_page" : (statistic == null ? null : statistic.source),
                statistic == null ? null : statistic.category,
                null, null, null,
                statistic == null ? null : statistic.extraArg,
                statistic == null ? null : statistic.extraArg2,
                0L, 0L);
        TemplateTrackHelper.track("template_edit_page_show");
    }

    public void cacheResource(StickerInfo stickerInfo) {
        // Null stickers and stickers with an empty id are skipped, so a cached entry can always be
        // found by its id.
        if (stickerInfo != null && !TextUtils.isEmpty(stickerInfo.getId())) {
            resourceCache.put(stickerInfo.getId(), stickerInfo);
        }
    }

    protected void waitForLayout(final View container, final ItemView view) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires many times; the listener waits until both sides are
                // positive, then removes itself so view.show runs only once.
                if (container.getWidth() <= 0 || container.getHeight() <= 0) {
                    return;
                }
                ViewHelper.removeOnGlobalLayoutListener(container, this);
                view.show();
            }
        });
    }

    /**
     * Decides the third argument that openCutoutPage passes to ImageSaver.saveTempBitmap.
     */
    public abstract boolean isCutoutPage();

    public abstract CutoutEditCanvasView getStickerView2();

    /**
     * An empty hook that subclasses may override.
     */
    public void onPositionChanged(int from) {
    }

    protected void onOptionChanged(String option, boolean b, int value) {}
}
