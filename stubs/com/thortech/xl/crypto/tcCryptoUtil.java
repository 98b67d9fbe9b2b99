/*
 * Stand-in for the legacy engine's cipher: the platform's cipher under the named key.
 */
package com.thortech.xl.crypto;

import oracle.iam.platform.utils.crypto.CryptoUtil;

public final class tcCryptoUtil {

    private tcCryptoUtil() {
    }

    public static String encrypt(String text, String keyName, String encoding) throws tcCryptoException {
        try {
            return CryptoUtil.encrypt(text, keyName, encoding);
        } catch (Exception e) {
            throw new tcCryptoException(e.getMessage(), e);
        }
    }

    public static String encrypt(String text, String keyName) throws tcCryptoException {
        return encrypt(text, keyName, "UTF-8");
    }

    public static String decrypt(String text, String keyName) throws tcCryptoException {
        try {
            return CryptoUtil.decrypt(text, keyName, "UTF-8");
        } catch (Exception e) {
            throw new tcCryptoException(e.getMessage(), e);
        }
    }
}
