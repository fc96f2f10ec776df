package quanodor;

/** STAND-IN (see com.vie.codec.a): the trim's output file. */
public class brn {
    private final String path;

    public brn(String path) {
        this.path = path;
    }

    public String a() {
        return path;
    }
}
