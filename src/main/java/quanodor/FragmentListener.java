package quanodor;

/** The camera screen (EditActivity) told that a photo file is ready, with its width and height. */
public interface FragmentListener {
    void onImageCaptured(String imagePath, int width, int height);

    default void onImageSaved(String imagePath, int width, int height) {
        onImageCaptured(imagePath, width, height);
    }
}
