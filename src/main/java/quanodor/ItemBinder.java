package quanodor;

/**
 * Run once a menu of the story editor has been bound to the current layer.
 */
public interface ItemBinder {
    void onBind();
}
