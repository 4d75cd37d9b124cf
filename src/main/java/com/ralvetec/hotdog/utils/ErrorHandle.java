package com.ralvetec.hotdog.utils;

import com.ralvetec.hotdog.proguard.NotProguard;

/**
 * 错误处理
 */
@NotProguard
public class ErrorHandle {
    /**
     * A null throwable logs nothing. Only the message is logged, not the stack trace.
     */
    public static void handle(String str, Throwable thr) {
        if (thr != null) {
            LogUtils.e(str, "Exception:  " + thr.getMessage());
        }
    }
}
