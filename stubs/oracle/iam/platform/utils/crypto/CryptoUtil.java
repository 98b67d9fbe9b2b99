/*
 * Stand-in for the platform's cipher: AES under a named key. The key is the SHA-256 digest of the
 * system property "crypto.<key name>" (the key name itself when unset); the same text under the
 * same key always gives the same cipher text, Base64-encoded.
 */
package oracle.iam.platform.utils.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    private CryptoUtil() {
    }

    private static Cipher cipher(int mode, String keyName) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(System.getProperty("crypto." + keyName, keyName).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }

    public static String encrypt(String text, String keyName, String encoding) throws Exception {
        return Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE, keyName).doFinal(text.getBytes(Charset.forName(encoding))));
    }

    public static String encrypt(String text, String keyName) throws Exception {
        return encrypt(text, keyName, "UTF-8");
    }

    /** The password that text holds encrypted under the key, DBSecretKey when keyName is null; null for null. */
    public static char[] getDecryptedPassword(String text, String keyName) throws CryptoException {
        if (text == null) {
            return null;
        }
        try {
            return decrypt(text, keyName == null ? "DBSecretKey" : keyName, "UTF-8").toCharArray();
        } catch (Exception e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /** The password encrypted under DBSecretKey, for the user of the key (the stand-in keeps one key for all). */
    public static String getEncryptedPassword(char[] password, String userKey) throws CryptoException {
        try {
            return encrypt(new String(password), "DBSecretKey", "UTF-8");
        } catch (Exception e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public static String decrypt(String text, String keyName, String encoding) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, keyName).doFinal(Base64.getDecoder().decode(text)),
                Charset.forName(encoding));
    }
}
