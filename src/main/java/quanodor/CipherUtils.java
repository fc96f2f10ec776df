package quanodor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption under a key derived from a text key (its SHA-256, first 16 bytes).
 */
public class CipherUtils {
    public static byte[] encrypt(String text, String key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * The plain bytes, or none when the data was not encrypted under this key.
     */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
