package quanodor;

/**
 * STAND-IN (see com.vie.codec.a): the video strategy builder: a fixed size a(w, h) or the
 * source's size a(), then a(bitrate), a(frame rate), a(key frame interval s), a(scale); b() builds.
 */
public class bry {
    private final int width;
    private final int height;
    private bsc scale;
    private long bitrate;
    private int frameRate = 30;
    private float keyFrameInterval = 1f;

    private bry(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static bry a(int width, int height) {
        return new bry(width, height);
    }

    public static bry a() {
        return new bry(0, 0);
    }

    public bry a(long bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public bry a(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public bry a(float keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
        return this;
    }

    public bry a(bsc scale) {
        this.scale = scale;
        return this;
    }

    public brz b() {
        return new brz(width, height, scale, bitrate, frameRate, keyFrameInterval, 0, 0);
    }
}
