package defPackage;

import android.content.Context;

import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import quanodor.AppContext;

/**
 * The watermark of the cutout editor's watermark tab: the one shown when the tab opened
 * (setCurrent), the one being previewed (select), and whether that one is locked. restore() goes
 * back to the first. A locked choice asks the page for an unlock.
 */
public final class WatermarkManager {
    public static final WatermarkManager INSTANCE = new WatermarkManager();

    /** Told each time the previewed watermark changes. */
    public interface Listener {
        void onWatermarkChanged(WatermarkBean bean);
    }

    private WatermarkBean original;
    private WatermarkBean current;
    private Function0<Unit> onUnlockRequest;
    private Listener listener;

    private WatermarkManager() {
    }

    public void setOnUnlockRequest(Function0<Unit> request) {
        onUnlockRequest = request;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void setCurrent(WatermarkBean bean) {
        original = bean;
        current = bean;
    }

    public WatermarkBean getCurrent() {
        return current;
    }

    public void select(WatermarkBean bean) {
        current = bean;
        if (listener != null) {
            listener.onWatermarkChanged(bean);
        }
        if (isLocked() && onUnlockRequest != null) {
            onUnlockRequest.invoke();
        }
    }

    public void restore() {
        current = original;
        if (listener != null) {
            listener.onWatermarkChanged(current);
        }
    }

    /** The previewed watermark needs an ad or a purchase before it can be saved. */
    public boolean isLocked() {
        return current != null && current.getUnlockType() != AdMode.NONE;
    }

    /** The watermark needs an ad or a purchase before it can be saved. */
    public static boolean isLocked(WatermarkBean bean) {
        return bean != null && bean.getUnlockType() != AdMode.NONE;
    }

    /** What the user wrote for a name or social watermark; null while nothing is written. */
    public static String getContent(String key) {
        return AppContext.getContext().getSharedPreferences(CONTENT_PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * The picker's watermarks by group, in WatermarkType's order (the picker's tab of a watermark is
     * its type's ordinal): the custom ones ("0" no watermark, a paid right; "add" the user's picture),
     * the app's own mark, two name styles and the Instagram handle.
     */
    public static Map<String, List<WatermarkBean>> loadGroups() {
        Context context = AppContext.getContext();
        WatermarkBean none = watermark(WatermarkType.CUSTOM_IMAGE, "0", 0, AdMode.SUBSCRIBE);
        none.setPrice(1);
        Map<String, List<WatermarkBean>> groups = new LinkedHashMap<>();
        group(groups, context.getString(R.string.cutout_watermark_custom), none,
                watermark(WatermarkType.CUSTOM_IMAGE, "add", 0, AdMode.NONE));
        group(groups, context.getString(R.string.cutout_watermark_official),
                watermark(WatermarkType.OFFICIAL, "1", R.drawable.a_logo_app_placeholder_icon, AdMode.NONE));
        group(groups, context.getString(R.string.cutout_watermark_name),
                watermark(WatermarkType.NAME, "yourname1", 0, AdMode.NONE),
                watermark(WatermarkType.NAME, "yourname2", 0, AdMode.NONE));
        group(groups, context.getString(R.string.cutout_watermark_social),
                watermark(WatermarkType.SOCIAL, "ins", R.drawable.watermark_social_ins_1, AdMode.NONE));
        return groups;
    }

    private static final String CONTENT_PREFS = "watermark_content";

    private static WatermarkBean watermark(WatermarkType type, String id, int icon, AdMode unlock) {
        WatermarkBean bean = new WatermarkBean(type, icon, icon, unlock);
        bean.setId(id);
        return bean;
    }

    private static void group(Map<String, List<WatermarkBean>> groups, String name, WatermarkBean... beans) {
        for (WatermarkBean bean : beans) {
            bean.setGroup(name);
        }
        groups.put(name, new ArrayList<>(Arrays.asList(beans)));
    }
}
