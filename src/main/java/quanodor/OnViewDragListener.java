package quanodor;

/**
 * Told when a drag on the image starts and of each step it moves the image by.
 */
public interface OnViewDragListener {
    void onViewDrag(float dx, float dy);

    void onViewDragStart(float startX, float startY);
}
