/*
 * Hashes a string with MD5 and formats the 16 digest bytes as 32 lower-case hex characters.
 */
package com.zy.timetoolsgp.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text; it signs the server requests.
     */
    public static String md5(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform ships MD5
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xf after the shift removes the sign extension of negative bytes: 0xAB
            // gives the nibbles 10 and 11, which are written as "ab".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
