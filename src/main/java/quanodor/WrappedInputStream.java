package quanodor;

import java.io.FilterInputStream;
import java.io.InputStream;

/** A response body's stream, read through as it is. */
public class WrappedInputStream extends FilterInputStream {
    public WrappedInputStream(InputStream in) {
        super(in);
    }
}
