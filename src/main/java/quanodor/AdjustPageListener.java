package quanodor;

/**
 * Callbacks from an adjust page: finishing and selection changes.
 */
public interface AdjustPageListener extends BaseListener {
    void onFinish();

    void onSelectionChanged(String p, String s);
}
