package quanodor;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileHashUtils {
    /**
     * Lower-case hex MD5 of the bytes; "" if no digest is available.
     */
    public static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or null when it cannot be read (MaterialUploader signs
     * each uploaded picture with it).
     */
    public static String calculateMd5(java.io.File file) {
        try {
            return hash(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * A key tied to this device's build, for data that the app keeps encrypted on it.
     */
    public static String getKey() {
        return hash((Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8));
    }
}
