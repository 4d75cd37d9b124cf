/*
 * Logs at info level as "method: message", for example "failed: -1 timeout".
 */
package com.garlevel.zlcp.welvarex.utils;

import android.util.Log;

/**
 * 日志工具类，消息前带方法名
 */
public class LFLog {
    public static void i(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }
}
