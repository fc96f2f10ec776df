package quanodor;

/** STAND-IN (see com.vie.codec.a): the audio strategy builder: a(channels), b(sample rate), b() builds. */
public class brw {
    private int channels = 2;
    private int sampleRate = 44100;

    public static brw a() {
        return new brw();
    }

    public brw a(int channels) {
        this.channels = channels;
        return this;
    }

    public brw b(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public brz b() {
        return new brz(0, 0, null, 0, 0, 0, channels, sampleRate);
    }
}
