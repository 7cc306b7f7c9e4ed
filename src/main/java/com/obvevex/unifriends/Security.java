/*
 * Hashes a password as SHA-256 over the salt string's UTF-8 bytes followed by the password's UTF-8
 * bytes. The result is a new Password holding the hex hash and the salt. The one-argument form
 * draws a fresh random salt and hands it to the two-argument form.
 */
package com.obvevex.unifriends;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Salted SHA-256 password hashing.
 */
public class Security {

    /**
     * Hashes with a new random salt.
     */
    public static Password hashPassword(Password p) {
        // 16 random bytes become a 32-character hex salt, and that hex text, not the raw bytes, is
        // what gets hashed.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(p, toHex(salt));
    }

    public static Password hashPassword(Password p, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            Password hashed = new Password(p.password);
            hashed.encryptedPassword = toHex(digest.digest(p.password.getBytes(StandardCharsets.UTF_8)));
            hashed.salt = salt;
            return hashed;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // %02x always writes two digits per byte, so 10 gives "0a" and -1 gives "ff"; the
            // 32-byte digest becomes 64 characters.
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
