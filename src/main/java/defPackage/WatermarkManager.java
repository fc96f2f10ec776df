package defPackage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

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
}
