/*
 * Turns a string into lowercase hex MD5 text. It encodes the string as UTF-8, digests the bytes
 * and formats each byte as two hex digits. It keeps no state and is package-private, so only
 * classes in this package call it.
 */
package com.torvovik.borsamnetwork.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lowercase hex MD5 of a string's UTF-8 bytes. It signs every call and hashes the login password.
 */
class HashUtil {
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints negative bytes unsigned, so 0x0a gives "0a"
                // and -1 gives "ff", and every result is 32 characters long.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not an expected path; wrapping the
            // exception unchecked spares callers a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
