package quanodor;

/**
 * What a story image layer tells its canvas about the user's gestures on the picture.
 */
public interface StoryGestureListener {
    void onImageDragged();

    void onImageZoomed();
}
