package quanodor;

/**
 * Effects panel host: applies or clears an effect resource on the handled layer and previews its
 * blend params. A locked resource is handed on with the panel, which applies it once unlocked.
 */
public interface EffectsToolCallback extends BaseCallback {
    void onStart();

    void clearEffect();

    BlendParams getOriginalParams();

    void setParams(BlendParams params);

    String getCurrentResourceId();

    void onLockedResourceSelected(String resourceId, BasePanel panel);

    void onResourceSelected(StickerInfo resource);
}
