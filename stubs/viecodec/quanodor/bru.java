package quanodor;

/** STAND-IN (see com.vie.codec.a): the part of a source between two times, in microseconds. */
public class bru {
    private final brv source;
    private final long startUs;
    private final long endUs;

    public bru(brv source, long startUs, long endUs) {
        this.source = source;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public brv a() {
        return source;
    }

    public long b() {
        return startUs;
    }

    public long c() {
        return endUs;
    }
}
