package quanodor;

/** Stand-in: where the keep-alive helper reads its long settings (see KeepAliveHelper). */
public interface LongConfigReader {
    long getLong(String key, long defValue);
}
