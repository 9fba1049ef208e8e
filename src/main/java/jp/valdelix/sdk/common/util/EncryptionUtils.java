package jp.valdelix.sdk.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of strings. It is deterministic (ECB), because encrypted strings serve as preference
 * keys; the 128-bit key is the MD5 of the key string, and the output is Base64.
 */
public class EncryptionUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptAES128(String key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            // NO_WRAP keeps the Base64 on one line so it can serve as a preference key; decryption
            // must decode with the same flag.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * @return the plain text, or null when the text was not encrypted with this key
     */
    public static String decryptAES128(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Base64 or padding failures end here, and unlike encryption they are not logged.
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // MD5 always gives 16 bytes, so the AES key is 128-bit whatever the key string's length.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
