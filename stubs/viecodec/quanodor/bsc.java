package quanodor;

/** STAND-IN (see com.vie.codec.a): output size as a fraction of the source's size. */
public class bsc {
    final float fraction;

    public bsc(float fraction) {
        this.fraction = fraction;
    }
}
