package quanodor;

/**
 * Mask panel host: sets, clears or picks from the gallery the mask of the handled layer, and takes
 * the mask strength.
 */
public interface MaskToolCallback extends BaseCallback {
    void onStart();

    void setMaskLayerListener(MaskLayerListener listener);

    void clearMask();

    String getMaskId();

    int getMaskType();

    void applyMask(StickerInfo resource, String path);

    void setProgress(int progress);

    void pickImage();
}
