/*
 * Passes tag and message straight to Log.e at error level.
 */
package com.garlevel.zlcp.utils;

import android.util.Log;

/**
 * Moxie SDK日志工具类
 */
public class MXLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
