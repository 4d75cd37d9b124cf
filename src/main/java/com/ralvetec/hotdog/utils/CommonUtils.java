/*
 * Both helpers pass any exception to ErrorHandle.handle and return "" instead, so an empty string
 * signals failure.
 */
package com.ralvetec.hotdog.utils;

import android.content.Context;

import com.ralvetec.hotdog.HotdogManager;

import java.security.MessageDigest;

/**
 * 通用工具类
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 应用的versionName，取不到时为""
     */
    public static String getAppVersion() {
        try {
            // Needs HotdogManager.init to have run; before that, this line throws inside the try
            // and the method returns "".
            Context context = HotdogManager.get().getApplicationContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }
        return "";
    }

    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String md5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, so the same text gives the same digest on every device; a
            // null content throws and yields "".
            return FileUtils.bytesToHexString(digest.digest(content.getBytes("UTF-8")));
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }
        return "";
    }
}
