package quanodor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** All the bytes of a stream, which is closed after. */
public class StreamUtils {
    public static byte[] readBytes(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
