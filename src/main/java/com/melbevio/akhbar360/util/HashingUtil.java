package com.melbevio.akhbar360.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashingUtil {
    /**
     * Lower-case hex MD5 of the UTF-8 text, e.g. 32 characters for any input. Null on failure.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
