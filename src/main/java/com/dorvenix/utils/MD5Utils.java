/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns lowercase hex.
 */
package com.dorvenix.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>描述：MD5 摘要</p>
 */
public class MD5Utils {

    /**
     * @return 32 位小写十六进制摘要
     */
    public static String digest(String content) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // & 0xff stops sign extension, so byte -1 prints "ff", and %02x pads 0x0a to "0a";
                // 16 bytes always make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this is wrapped as
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
