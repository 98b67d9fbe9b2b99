/*
 * Hashes a password with SHA-256, salted by feeding the user key first, and Base64-encodes the
 * result, so the same key and password always give the same text.
 */
package oracle.iam.passwordmgmt.domain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * One-way hashes of passwords, salted with the user's key, for the password history.
 */
public class PasswordHasher {

    public String hash(String password, String userKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The key's UTF-8 bytes go into the digest before the password's, so swapping the two
            // arguments gives a different hash.
            digest.update(userKey.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
