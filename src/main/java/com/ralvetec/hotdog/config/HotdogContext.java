/*
 * Implemented by HotdogContextImpl, which MainApplication passes to HotdogManager.init at startup.
 */
package com.ralvetec.hotdog.config;

import android.content.Context;

/**
 * 全局Context，提供{@link HotdogProfile}、全局{@link Context}和前后台状态
 */
public interface HotdogContext {
    HotdogProfile getProfile();

    Context getApplicationContext();

    boolean isAppBackground();
}
