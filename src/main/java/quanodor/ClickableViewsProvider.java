/*
 * Picks which views of a native ad layout become clickable, based on a per-placement click type
 * read from PickAdConfig. The placement is held as shared singleton state, so setPlacementId must
 * be called before getClickableViews for the intended slot. The last value set applies to every
 * later caller.
 */
package quanodor;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.avengers.bridge.openapi.widget.AvengersNativeMediaView;

/**
 * Get rules
 */
public class ClickableViewsProvider {

    private static volatile ClickableViewsProvider instance;

    /**
     * Stays 0 until setPlacementId runs, so the click type is then looked up under the
     * 0_NATIVE_BANNER_CLICK_TYPE key.
     */
    private int placementId;

    public static ClickableViewsProvider getInstance() {
        if (instance == null) {
            synchronized (ClickableViewsProvider.class) {
                if (instance == null) {
                    instance = new ClickableViewsProvider();
                }
            }
        }
        return instance;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    /**
     * 点击类型，取值 0-4，超出范围时为 0
     * @return clickType
     */
    public int getClickType() {
        int clickType = PickAdConfig.getInstance().getNativeBannerClickType(placementId, 0);
        if (clickType < 0 || clickType > 4) {
            clickType = 0;
        }
        return clickType;
    }

    /**
     * The media view comes first when it is non-null, and the click type then adds views in a
     * fixed order. For example, type 2 gives [media, title, cta] and type 0 gives [media, icon,
     * title, cta, desc]. Null views are skipped, so the list can be empty.
     */
    public List<View> getClickableViews(AvengersNativeMediaView mediaView, View icon, View title, View cta, View desc) {
        int clickType = getClickType();
        ArrayList<View> list = new ArrayList<>();
        addIfNotNull(list, mediaView);
        switch (clickType) {
            case 1:
                addIfNotNull(list, desc);
                break;
            case 2:
                addIfNotNull(list, title);
                addIfNotNull(list, cta);
                break;
            case 3:
                addIfNotNull(list, icon);
                break;
            case 4:
                addIfNotNull(list, icon);
                addIfNotNull(list, desc);
                break;
            default:
                addIfNotNull(list, icon);
                addIfNotNull(list, title);
                addIfNotNull(list, cta);
                addIfNotNull(list, desc);
        }
        return list;
    }

    private void addIfNotNull(ArrayList<View> list, View view) {
        if (view != null) {
            list.add(view);
        }
    }

}
