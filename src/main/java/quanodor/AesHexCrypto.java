/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and writes the ciphertext as hex text.
 * decrypt reverses the same steps. Both the key and the IV come from passing fixed bytes through
 * Rc4Cipher.rc4Crypt, so encrypt and decrypt derive the same pair and can round-trip each other's
 * output. Every failure is reported to the caller as a null result, never as an exception.
 */
package quanodor;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCrypto {
    public static String encrypt(String message) {
        byte[] digest = null;
        try {
            // message.getBytes() uses the platform default charset, and decrypt rebuilds the text
            // with new String, which uses the same default.
            digest = encryptAes(getSecretKey(), message.getBytes());
        } catch (Exception e) {
        }

        // digest is still null only when a step above threw, because the empty catch swallows the
        // exception.
        if (digest != null) {
            return bytesToHex(digest);
        } else {
            return null;
        }
    }


    public static String decrypt(String hexString) {
        try {
            // hexToBytes drops the last character of an odd-length string. A non-hex pair, or
            // ciphertext with bad padding, throws and makes decrypt return null.
            byte[] decrypted = decryptAes(getSecretKey(), hexToBytes(hexString));
            return new String(decrypted);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] getSecretKey() throws Exception {
        final byte[] sec = new byte[16]; // placeholder key material
        // rc4Crypt rewrites the array it is given and returns that same array, so each call builds
        // and transforms a new one.
        return Rc4Cipher.rc4Crypt(sec);
    }

    private static byte[] encryptAes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(getIv()));
        return cipher.doFinal(clear);
    }

    private static byte[] decryptAes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(getIv()));
        return cipher.doFinal(encrypted);
    }


    private static byte[] hexToBytes(String source) {
        int len = source.length() / 2; //两个十六进制的字符为一个字节
        byte dest[] = new byte[len];
        String stmp;
        for (int j = 0; j < dest.length; j++) {
            stmp = source.substring(j * 2, j * 2 + 2);
            // Integer.valueOf yields 0 to 255, and the byte cast wraps values above 127. For
            // example "FF" parses to 255 and is stored as -1.
            dest[j] = (byte) Integer.valueOf(stmp, 16).intValue();
        }
        return dest;
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer hexString = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            AesHexCrypto.byte2hex(hexString, bytes[i]);
        }
        return hexString.toString();
    }

    private static void byte2hex(StringBuffer self, byte b) {
        final char hex_str[] = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};
        // The shift sign-extends a negative byte, so the mask is needed to keep only the high
        // nibble. For example, -1 gives index 15 for both digits.
        self.append(hex_str[(b >> 4) & 0x0F]);
        self.append(hex_str[b & 0x0F]);
    }

    private static byte[] getIv() {
        byte[] iv;
        try {
            String enc = "IUQSvE6r1TfFPdPEjfklLw==";
            byte[] encOrg = enc.getBytes("UTF-8");
            // The decoded bytes are passed through rc4Crypt, which transforms them in place to
            // give the IV.
            iv = Base64.decode(encOrg, Base64.NO_WRAP);
            if (iv != null) {
                return Rc4Cipher.rc4Crypt(iv);
            }
        } catch (Exception e) {
        }
        // Reached only when decoding or rc4Crypt threw or gave null. It falls back to a new
        // 16-byte array, the AES block size that IvParameterSpec needs here.
        return new byte[16];
    }
}
