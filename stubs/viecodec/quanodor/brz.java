package quanodor;

/** STAND-IN (see com.vie.codec.a): an audio or video output strategy, as the builders set it. */
public class brz {
    final int width;
    final int height;
    final bsc scale;
    final long bitrate;
    final int frameRate;
    final float keyFrameInterval;
    final int channels;
    final int sampleRate;

    brz(int width, int height, bsc scale, long bitrate, int frameRate, float keyFrameInterval, int channels, int sampleRate) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.keyFrameInterval = keyFrameInterval;
        this.channels = channels;
        this.sampleRate = sampleRate;
    }
}
