/*
 * Keeps per-layer color adjustment parameters and previews them as color filters on each layer's
 * sticker drawable. applyFilter() copies the parameters into one pending bean and sets the
 * matching color filter. commitFilter(true, ...) stores the pending bean for the layer and mirrors
 * its brightness and contrast into the sticker's scaleX and scaleY. commitFilter(false, ...)
 * restores the drawable from the stored bean, or clears it when the layer has none. The one
 * pending bean serves every layer and is cleared on each commit, except a cancel for a layer with
 * no stored parameters.
 */
package quanodor;

import android.graphics.ColorMatrixColorFilter;

import com.ellevan.bean.Layer;
import com.ellevan.edit.ui.sticker.StickerInfo;
import defPackage.AnimationParser;

import java.util.HashMap;
import java.util.Map;

public class FilterManager {
    private Map<Layer, StickerInfo> stickerMap;
    private Map<Layer, EditRendererBean> filterParams;
    private EditRendererBean pendingFilter;

    public FilterManager(Map<Layer, StickerInfo> map) {
        stickerMap = map;
        filterParams = new HashMap<>();
    }

    public EditRendererBean getOrCreateParams(Layer layer) {
        EditRendererBean bean = filterParams.get(layer);
        if (bean == null) {
            bean = new EditRendererBean();
            filterParams.put(layer, bean);
        }
        return bean;
    }

    public void removeParams(Layer layer) {
        if (layer != null) {
            filterParams.remove(layer);
        }
    }

    public void applyFilter(Layer layer, EditRendererBean bean) {
        if (pendingFilter == null) {
            pendingFilter = new EditRendererBean();
        }
        pendingFilter.copyFrom(bean);

        StickerInfo info = stickerMap.get(layer);
        if (bean == null) {
            info.drawable.setColorFilter(null);
        } else {
            ColorMatrixColorFilter filter = ColorFilterFactory.create(pendingFilter);
            info.drawable.setColorFilter(filter);
        }
    }

    public void commitFilter(boolean applyOrCancel, Layer layer) {
        StickerInfo info = stickerMap.get(layer);
        if (applyOrCancel) {
            if (pendingFilter != null) {
                // The pending bean itself is stored and pendingFilter is nulled afterwards, so the
                // next applyFilter() starts a fresh bean instead of overwriting this layer's
                // stored one.
                filterParams.put(layer, pendingFilter);

                info.scaleX = pendingFilter.brightness;
                info.scaleY = pendingFilter.contrast;
            }
        } else {
            EditRendererBean bean = filterParams.get(layer);
            if (bean == null) {
                info.drawable.setColorFilter(null);
                return;
            } else {
                ColorMatrixColorFilter filter = ColorFilterFactory.create(bean);
                info.drawable.setColorFilter(filter);
            }
        }

        pendingFilter = null;
    }


    public void applyFilterTo(Layer layer, EditRendererBean bean, AnimationParser decoder) {
        filterParams.put(layer, bean);
        decoder.setColorFilter(ColorFilterFactory.create(bean));
    }
}
