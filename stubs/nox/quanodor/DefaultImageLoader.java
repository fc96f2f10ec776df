package quanodor;

/**
 * Stand-in of the Nox SDK's fallback image loader (AbstractAdProvider.getImageLoader uses it when
 * NoxGlide is absent). The stand-in SDK loads no images.
 */
public class DefaultImageLoader implements com.nox.ImageLoader {
}
