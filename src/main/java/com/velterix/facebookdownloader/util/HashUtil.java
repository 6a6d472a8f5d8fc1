/*
 * Returns the lowercase 32-character hex MD5 of a string's bytes in the platform charset, or ""
 * for null or empty input.
 */
package com.velterix.facebookdownloader.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF keeps negative bytes from turning into "ffffff.."; toHexString
                // drops the leading zero, so 0x0A gives "a", padded below to "0a".
                String hex = Integer.toHexString(b & 0xFF);
                sb.append(hex.length() == 1 ? "0" + hex : hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
