package quanodor;

/**
 * Told when the handled layer gains or loses its mask.
 */
public interface MaskLayerListener {
    void onMaskLayerChange(boolean hasMask);
}
