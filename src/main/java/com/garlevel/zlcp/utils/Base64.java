/*
 * Delegates to android.util.Base64 with standard padding; for example, the bytes 1, 2, 3 encode to
 * "AQID".
 */
package com.garlevel.zlcp.utils;

/**
 * Base64编码，不换行
 */
public class Base64 {
    /**
     * null时返回null
     */
    public static String encode(byte[] data) {
        return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
