/*
 * Signs a string with an RSA private key and returns the signature as Base64.
 */
package quanodor;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    /**
     * Base64-decodes the key as a PKCS#8 structure and signs the text with SHA1withRSA, taking its
     * bytes in the platform default charset. Any failure prints a stack trace and returns null.
     */
    public static String sign(String value, String privateKey) {
        String signedResult = null;
        try {
            byte[] keyBytes = Base64Codec.decode(privateKey);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(pkcs8KeySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(value.getBytes());
            byte[] signed = signature.sign();
            signedResult = Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signedResult;
    }
}
