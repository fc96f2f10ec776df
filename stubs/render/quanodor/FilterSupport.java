package quanodor;

/** Stand-in for the renderer library's GL texture helpers: no GL context exists, so no texture is made. */
public class FilterSupport {
    public static int createTexture() {
        return 0;
    }

    public static void uploadLutTexture(int textureId, byte[] lutData) {
    }
}
