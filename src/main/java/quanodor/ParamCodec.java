package quanodor;

import java.net.URLEncoder;

/**
 * Encodes the device parameters sent to the IAP server: encrypted under a key and Base64, then
 * URL-encoded.
 */
public class ParamCodec {
    public static String encodeWithKey(String params, String key) {
        return Base64Codec.encode(CipherUtils.encrypt(params, key));
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
